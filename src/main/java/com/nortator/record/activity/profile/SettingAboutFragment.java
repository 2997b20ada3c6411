/*
 * Shows the about screen with the app's version name. Each contact row copies a fixed string
 * resource to the clipboard and confirms with a toast.
 */
package com.nortator.record.activity.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;
import com.nortator.utils.PackageUtils;
import com.nortator.utils.SoftinputUtils;

public class SettingAboutFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_setting_about, container, false);
        content.findViewById(R.id.base_cancel).setOnClickListener(this);
        content.findViewById(R.id.app_title).setOnClickListener(this);
        content.findViewById(R.id.app_text).setOnClickListener(this);
        content.findViewById(R.id.app_tip).setOnClickListener(this);

        // The same view is both the version label and a clickable row. Its text is the version
        // resource followed by the package's version name, while tapping it copies the web-address
        // resource instead.
        TextView mTips = (TextView) content.findViewById(R.id.app_tip);
        PackageUtils pack = new PackageUtils();
        String version = getString(R.string.setting_about_version) + pack.getVersionName(getActivity());
        mTips.setText(version);

        return content;
    }

    @Override
    public void onClick(View v) {
        String copys;
        switch (v.getId()) {
            case R.id.base_cancel:
                getActivity().finish();
                break;
            case R.id.app_title:
                copys = getString(R.string.setting_about_wechat_number);
                // Uses the application context, not the activity, for the clipboard call; the next
                // two cases follow the same copy-then-toast pattern.
                SoftinputUtils.onSendClipboard(getActivity().getApplicationContext(), copys);
                onToastShort(R.string.detail_share_clipboard);
                break;
            case R.id.app_text:
                copys = getString(R.string.setting_about_email_address);
                SoftinputUtils.onSendClipboard(getActivity().getApplicationContext(), copys);
                onToastShort(R.string.detail_share_clipboard);
                break;
            case R.id.app_tip:
                copys = getString(R.string.setting_about_company_web);
                SoftinputUtils.onSendClipboard(getActivity().getApplicationContext(), copys);
                onToastShort(R.string.detail_share_clipboard);
                break;
        }
    }
}
