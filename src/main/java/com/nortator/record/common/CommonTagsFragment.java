/*
 * Hosts the tag list inside a slide drawer and keeps the most recently chosen tag. onCreate builds
 * the TagsRealmHelper, getDrawerMenu creates CommonTagsHelper and fills its adapter, and
 * onCreateSlide makes this fragment the drawer's listener. Drawer callbacks use both helper and
 * layout, so these steps must run before any drawer event. A state change reloads the tags unless
 * the state is 3, and switches the adapter to manage mode only for state 2. Helper callbacks
 * record the selection and delete tags from the database.
 */
package com.nortator.record.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.nortator.foundation.fragment.RecyclerFragment;
import com.nortator.record.ConstantFunpin;
import com.nortator.record.R;
import com.nortator.record.database.helper.TagsRealmHelper;
import com.nortator.record.database.models.Tag;
import com.yinghuanhang.slide.SlideDrawerBaseLayout;

public class CommonTagsFragment extends RecyclerFragment implements CommonTagsHelper.OnTagsActionListener,
        SlideDrawerBaseLayout.SlideDrawerListener{

    private TagsRealmHelper mTagsRealmHelper;
    private CommonTagsHelper mCommonTagsHelper;
    private SlideDrawerLayout mDrawerLayout;
    /**select */
    private Tag mSelectTag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mTagsRealmHelper = new TagsRealmHelper(getActivity());
    }

    @Override
    public void onSlideStateChange(int state) {
        if(state != 3){
            mCommonTagsHelper.getAdapter().setupData(getTagsRealmHelper().onQueryAllTags());
        }
        int mode = CommonTagsAdapter.MODE_SCAN;
        if(state == 2){
            mode = CommonTagsAdapter.MODE_MANAGE;
        }
        mCommonTagsHelper.getAdapter().setMode(mode);
    }

    @Override
    public void onDragStart() {
        // Reloads the tags when a drag begins from state 3, since onSlideStateChange skips
        // reloading on entering that state.
        if(mDrawerLayout.getState() == 3){
            mCommonTagsHelper.getAdapter().setupData(getTagsRealmHelper().onQueryAllTags());
        }
    }

    public CommonTagsHelper getCommonTagsHelper() {
        return mCommonTagsHelper;
    }

    @Override
    public void onClearRemoved() {
    }

    @Override
    public void onSelectTag(Tag tag) {
        this.mSelectTag = tag;
    }

    @Override
    public void onDeleteTag(String gtid) {
        mTagsRealmHelper.onRemoveById(gtid);
        onToastShort(R.string.manage_tags_delete_success);
    }

    public String getSelectJsonTag() {
        // Returns an empty string when nothing is selected or the position is negative, otherwise
        // the tag as JSON.
        if(mSelectTag == null ||
                mSelectTag.getPosition() < 0){
            return "";
        }
        return JSON.toJSONString(mSelectTag);
    }

    public String getSelectGtid(){
        // Returns "" for no selection or All, "no" for the no-tag row, "remove" for the removed
        // row, and otherwise the tag's own gtid.
        if(mSelectTag == null || mSelectTag.getPosition() == ConstantFunpin.POSITION_ALL){
            return "";
        } else if(mSelectTag.getPosition() == ConstantFunpin.POSITION_NOTAG){
            return "no";
        } else if(mSelectTag.getPosition() == ConstantFunpin.POSITION_REMOVED){
            return "remove";
        }else{
            return mSelectTag.getGtid();
        }
    }

    public TagsRealmHelper getTagsRealmHelper() {
        return mTagsRealmHelper;
    }

    protected SlideDrawerLayout onCreateSlide(LayoutInflater inflater, ViewGroup container) {
        mDrawerLayout = (SlideDrawerLayout) inflater.inflate(R.layout.fragment_tags_drawer, container,false);
        mDrawerLayout.setSlideDrawerListener(this);
        return mDrawerLayout;
    }

    protected SlideDrawerLayout getDrawerLayout(){
        return mDrawerLayout;
    }

    protected View getDrawerMenu(LayoutInflater inflater) {
        // Creates the helper only once, but every call inflates a new menu view and reloads the
        // tags.
        if(mCommonTagsHelper == null){
            mCommonTagsHelper = new CommonTagsHelper(this, this);
        }
        View view = mCommonTagsHelper.onCreateMenuView(inflater);
        mCommonTagsHelper.getAdapter().setupData(getTagsRealmHelper().onQueryAllTags());
        return view;
    }
}
