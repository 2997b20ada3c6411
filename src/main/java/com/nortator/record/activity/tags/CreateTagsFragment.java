/*
 * Lets the user pick tags for one note and create new ones, in a TagsFrameLayout whose adapter is
 * seeded with the note's current tags as the selection and all stored tags as rows. The layout
 * calls back through CreateTagsListener: onEnsureInputTag validates and stores a typed name,
 * onTagsPosition saves a new order, and onTagsSelect writes the chosen tags to the note. Leaving,
 * by back or by selecting, first plays the layout's exit animation; the activity finishes when the
 * animation ends, and NoteEvents are posted so note and tag lists refresh.
 */
package com.nortator.record.activity.tags;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.alibaba.fastjson.JSON;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.helper.TagsRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;
import com.nortator.record.event.NoteEvent;
import com.nortator.utils.CharUtils;
import com.nortator.utils.EventUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 为笔记创建标签或选择标签的Fragment
 */

public class CreateTagsFragment extends BaseFragment implements TagsFrameLayout.CreateTagsListener {
    private TagsFrameLayout mCreateTagsLayout;
    private Note note;
    private String gnid;
    private TagsRealmHelper mTagsRealmHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // CreateTagsActivity only creates this fragment when both NOTE and GNID are non-empty.
        String data = bundle.getString("com.argument.Funpin.NOTE");
        gnid = bundle.getString("com.argument.Funpin.GNID");
        note = JSON.parseObject(data, Note.class);
        mTagsRealmHelper = new TagsRealmHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tags_create, container, false);
        mCreateTagsLayout = (TagsFrameLayout) v.findViewById(R.id.app_content);
        mCreateTagsLayout.setCreateTagsListener(this);
        CreateTagsAdapter adapter = mCreateTagsLayout.getAdapter();
        // The selection is filled before setupData loads the rows, so rows are bound with their
        // selected state.
        adapter.setTaglist(note.getTaglist());
        adapter.setupData(mTagsRealmHelper.onQueryTags());
        return v;
    }

    @Override
    public boolean onPerformBackPressed() {
        // Back only starts the exit animation; the activity finishes from the animation callback.
        onCancel();
        return false;
    }

    @Override
    public void onCancel() {
        // Once the layout reports its view destroyed, further cancels do nothing, so the exit
        // animation is not restarted.
        if (mCreateTagsLayout == null || mCreateTagsLayout.isViewDestroy()) return;
        mCreateTagsLayout.onDestroyView(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //更新笔记列表
                EventUtils.instance().delivery(new NoteEvent(NoteEvent.CODE_NEWTAG));
                getActivity().finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onTagsSelect(String data) {
        // The tag refresh is posted at once and the note is saved with the selection JSON before
        // any animation; the updated note, if one is returned, is posted only when the exit
        // animation ends.
        EventUtils.instance().delivery(new NoteEvent(NoteEvent.CODE_NEWTAG));
        NoteRealmHelper helper = new NoteRealmHelper(getActivity());
        Note dest = helper.onModifyTaglist(note, gnid, data);
        onToastShort(R.string.create_tags_complete);
        // If the layout is already gone, the tags are saved but this method neither finishes the
        // activity nor sets a result.
        if (mCreateTagsLayout == null || mCreateTagsLayout.isViewDestroy()) return;
        mCreateTagsLayout.onDestroyView(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //更新笔记条目
                if (dest != null) {
                    NoteEvent event = new NoteEvent(NoteEvent.CODE_TAGLIST);
                    event.setNote(dest);
                    EventUtils.instance().delivery(event);
                }
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onTagsPosition(List<Tag> list) {
        List<String> gtids = new ArrayList<>();
        // Gtids are collected in the list's order; an empty list writes nothing.
        for (int i = 0; i < list.size(); i++) {
            gtids.add(list.get(i).getGtid());
        }
        if (!gtids.isEmpty()) {
            mTagsRealmHelper.onPositionTag(gtids);
        }
    }

    @Override
    public boolean onEnsureInputTag(String data) {
        // Empty input returns true with no toast or insert; each rejected name shows its own toast
        // and returns false.
        if (!TextUtils.isEmpty(data)) {
            // Allows only ASCII letters and digits, underscore, hyphen and characters from U+4E00
            // to U+9FBF, so "work-1" passes and "a b" fails on the space.
            if (!data.matches("[0-9a-zA-Z\u4e00-\u9fbf_-]+")) {
                onToastShort(R.string.create_tags_support);
                return false;
            } else if (CharUtils.getAsciiLength(data) > 14) {
                onToastShort(R.string.create_tags_length_max);
                return false;
            } else if (mTagsRealmHelper.getTagByName(data) != null) {
                onToastShort(R.string.create_tags_exist);
                return false;
            } else {
                // The new tag takes the position after the adapter's last row; insertItem also
                // selects it.
                int position = mCreateTagsLayout.getAdapter().getLastPosition();
                Tag tag = mTagsRealmHelper.onCreateTag(data, position);
                mCreateTagsLayout.getAdapter().insertItem(tag);
                onToastShort(R.string.create_tags_success);
            }
        }
        return true;
    }
}
