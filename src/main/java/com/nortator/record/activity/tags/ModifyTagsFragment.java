/*
 * Shows a name field that renames an existing tag when the TAG argument holds that tag's JSON, or
 * creates a new tag when it holds ACTION_CREATE. Submit runs isInputNameValid, which checks the
 * name, writes through TagsRealmHelper and posts a CODE_NEWTAG event; the activity finishes only
 * when it returns true. Tapping the empty area finishes without saving.
 */
package com.nortator.record.activity.tags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;
import com.nortator.record.database.helper.TagsRealmHelper;
import com.nortator.record.database.models.Tag;
import com.nortator.record.event.NoteEvent;
import com.nortator.utils.CharUtils;
import com.nortator.utils.EventUtils;
import com.nortator.utils.SoftinputUtils;

import java.util.List;

/**
 * 创建或重命名标签的Fragment
 */

public class ModifyTagsFragment extends BaseFragment implements View.OnClickListener {
    private TagsRealmHelper mTagsRealmHelper;
    private Tag mRenameTag;
    private EditText mInputView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String data = bundle.getString("com.argument.Funpin.TAG");
        // With the ACTION_CREATE marker, mRenameTag stays null and the fragment works in create
        // mode.
        if (!TextUtils.isEmpty(data) && !CreateTagsActivity.ACTION_CREATE.equals(data)) {
            mRenameTag = JSON.parseObject(data, Tag.class);
        }
        mTagsRealmHelper = new TagsRealmHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tags_modify, container, false);
        v.findViewById(R.id.base_empty).setOnClickListener(this);
        v.findViewById(R.id.app_summit).setOnClickListener(this);
        onInitializeView(v);
        return v;
    }

    private void onInitializeView(View view) {
        mInputView = (EditText) view.findViewById(R.id.app_input_name);
        mInputView.setOnClickListener(this);
        // In rename mode the current name is filled in with the cursor placed at its end.
        if (null != mRenameTag) {
            mInputView.setText(mRenameTag.getTname());
            mInputView.setSelection(mInputView.getText().length());
        }
        view.findViewById(R.id.app_summit).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_empty:
                getActivity().finish();
                break;

            case R.id.app_summit:
                String name = mInputView.getText().toString().trim();
                if (isInputNameValid(name)) {
                    getActivity().finish();
                }
                break;

            case R.id.app_input_name:
                // Tapping the field focuses it and forces the soft keyboard open.
                mInputView.requestFocus();
                SoftinputUtils.forceShowInput(getContext(), mInputView);
                break;
        }
    }

    /**
     * 验证输入的标签名字是否合规
     *
     * @param name 输入的笔记标签
     * @return true:无需处理，或合规并创建或重命名成功
     */
    public boolean isInputNameValid(String name) {
        // An empty name, or a rename to the same name, counts as success, so submit just closes
        // without writing anything.
        if (TextUtils.isEmpty(name)) {
            return true;
        } else if (mRenameTag != null && name.equals(mRenameTag.getTname())) {
            return true;
        } else if (!name.matches("[0-9a-zA-Z\u4e00-\u9fbf_-]+")) {
            onToastShort(R.string.create_tags_support);
        } else if (CharUtils.getAsciiLength(name) > 14) {
            onToastShort(R.string.create_tags_length_max);
        } else if (mTagsRealmHelper.getTagByName(name) != null) {
            onToastShort(R.string.create_tags_exist);
        } else if (mRenameTag == null){ //创建标签
            List<Tag> tagLabels = mTagsRealmHelper.onQueryAllTags();
            int position = 0;
            // With more than three tags, the new tag goes after the second-to-last tag. For five
            // tags at positions 0 to 4, index 3 holds position 3, giving 4. With three or fewer
            // tags the position is 0.
            if (tagLabels.size() > 3) {
                Tag tagLabel = tagLabels.get(tagLabels.size()-2);
                position = tagLabel.getPosition() + 1;
            }

            mTagsRealmHelper.onCreateTag(name, position);

            onToastShort(R.string.create_tags_success);

            //发送刷新事件
            NoteEvent event = new NoteEvent(NoteEvent.CODE_NEWTAG);
            EventUtils.instance().delivery(event);

            return true;
        } else { //重命名
            mTagsRealmHelper.onModifyTag(mRenameTag, name);

            onToastShort(R.string.manage_tags_rename_success);

            //发送刷新事件
            NoteEvent event = new NoteEvent(NoteEvent.CODE_NEWTAG);
            EventUtils.instance().delivery(event);

            return true;
        }
        // Any failed check has already shown its toast; returning false keeps the form open.
        return false;
    }
}
