/*
 * Shows one animated asset image, chosen by the advance_index argument that AdvanceFragment sets
 * for each page.
 */
package com.nortator.record.activity.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;

public class AdvanceVideoFragment extends BaseFragment {

    public static final int INDEX_GREAT = 0;
    public static final int INDEX_UPDATE = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing advance_index falls back to INDEX_GREAT, and any value other than INDEX_GREAT
        // selects the second image, so index 1 picks ad02.gif.
        int index = getArguments().getInt("advance_index", INDEX_GREAT);
        View content = inflater.inflate(R.layout.fragment_advacne_video, container, false);

        Uri mUri;
        if (index == INDEX_GREAT) { // 资源好评
            mUri = Uri.parse("asset:///ad01.gif");
        } else {
            mUri = Uri.parse("asset:///ad02.gif");
        }

        // With auto-play set, Fresco starts the animated image as soon as it is loaded, with no
        // extra call.
        DraweeController mController = Fresco.newDraweeControllerBuilder()
                .setUri(mUri)
                .setAutoPlayAnimations(true)
                .build();
        SimpleDraweeView displayer = (SimpleDraweeView) content.findViewById(R.id.base_image);
        displayer.setController(mController);
        return content;
    }
}
