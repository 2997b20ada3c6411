/*
 * Shows the tag list as RecyclerView rows in one of two modes. In scan mode a row tap highlights
 * that tag and passes it to the item listener. In manage mode an ordinary row can slide open
 * rename and delete controls. getItemViewType picks one of four holder kinds from the tag's
 * position marker (all, no-tag, removed or ordinary), and onBindViewHolder sends each holder to
 * its own bind method. The adapter is the click listener for every holder: onClick sets the gtid
 * state fields and calls notifyDataSetChanged, and the next bind reads them and clears the
 * one-shot ones. Create, rename, delete and clear go to the RecyclerItemHelper, so
 * setRecyclerListener must run before any click.
 */
package com.nortator.record.common;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.nortator.foundation.adapter.FasterAdapter;
import com.nortator.foundation.listener.RecyclerItemHelper;
import com.nortator.foundation.listener.RecyclerItemListener;
import com.nortator.record.ConstantFunpin;
import com.nortator.record.R;
import com.nortator.record.database.models.Tag;

public class CommonTagsAdapter extends FasterAdapter<Tag, RecyclerView.ViewHolder> implements View.OnClickListener{
    /**管理标签*/
    public static final int ACTION_CREATE = 10;
    public static final int ACTION_RENAME = 20;
    public static final int ACTION_DELETE = 30;
    public static final int ACTION_CLEAR = 40;
    public static final int MODE_SCAN = 16;
    public static final int MODE_MANAGE = 17;
    private int mMode = MODE_SCAN;
    /**anim tags*/
    private TranslateAnimation mTranslateAnimation;
    /**
     * Manage-mode row state, keyed by gtid. mDisappearGtid is the row to slide closed on its next
     * bind, mCurrentGtid the row to slide open on its next bind, and mOperateGtid the row that
     * stays open. The first two are cleared once their animation starts, so each plays only once.
     * mSelectGtid is the highlighted row in scan mode.
     */
    private String mDisappearGtid;
    private String mCurrentGtid;
    private String mOperateGtid;
    private String mSelectGtid;
    /**item recycler*/
    private RecyclerItemHelper mRecyclerItemHelper;
    private RecyclerItemListener<Tag> mRecyclerItemListener;
    private String mNameTip = "#%s";
    private String mCountTip;
    private int mTranslateDistance;
    /**
     * type
     */
    private static final int TYPE_ALL = 10;
    private static final int TYPE_NOTAG = 11;
    private static final int TYPE_REMOVED = 12;

    public CommonTagsAdapter(Context mContext) {
        super(mContext);
        // The offset is doubled, so if the dimension is 40px the controls slide over 80px. The
        // same distance is the start x for sliding in and the end x for sliding out.
        mTranslateDistance = 2 * mContext.getResources().getDimensionPixelOffset(R.dimen.manage_tags_operate_length);
        mCountTip = mContext.getString(R.string.home_tags_count);
        // One shared animation slides both the left and center controls in from the right (x from
        // the distance to 0). Each slide-in therefore uses the same instance rather than
        // allocating a new one.
        mTranslateAnimation = new TranslateAnimation(mTranslateDistance, 0, 0, 0);
        mTranslateAnimation.setDuration(ConstantFunpin.ANIMATION_DURATION);
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Rebinds only on a real change. The rebind switches the All row's text and style and sets the
     * manage controls on ordinary rows.
     */
    public void setMode(int mode) {
        if(mMode != mode){
            this.mMode = mode;
            notifyDataSetChanged();
        }
    }

    /**
     * Closes the open row by marking it to slide shut on the next bind. It does nothing in scan
     * mode or when no row is open.
     */
    public void resetManage() {
        if(mMode == MODE_MANAGE &&
                mOperateGtid != null){
            mDisappearGtid = mOperateGtid;
            mCurrentGtid = null;
            mOperateGtid = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeItem(Tag tag) {
        super.removeItem(tag);
        // onBindingRemoved shows its divider only when there are more than three rows. When a
        // removal leaves exactly three, the full rebind lets the Removed row hide its divider.
        if(getAdapterData().size() == 3){
            notifyDataSetChanged();
        }
    }

    public void setRecyclerListener(RecyclerItemListener<Tag> listener, RecyclerItemHelper helper){
        this.mRecyclerItemListener = listener;
        this.mRecyclerItemHelper = helper;
    }

    @Override
    public void onClick(View v) {
        // A tap on a row body closes any open row in manage mode and selects the tag in scan mode.
        // The scan branch needs mRecyclerItemListener to be set already.
        int vid = v.getId();
        if(R.id.app_line == vid){
            if(mMode == MODE_MANAGE){
                resetManage();
            }else {
                Tag tag = (Tag) v.getTag();
                if (tag != null && mMode == MODE_SCAN) {
                    this.mSelectGtid = tag.getGtid();
                    notifyDataSetChanged();
                    mRecyclerItemListener.onItemClick(tag,v);
                }
            }
        }
        // The ids checked here differ from app_line, so one tap never runs both blocks. The
        // position is always passed as 0, because the helper reads the Tag from the view's tag
        // instead.
        if(mMode == MODE_MANAGE) {
            if (R.id.app_image == vid) {
                mRecyclerItemHelper.onItemAction(ACTION_CREATE, 0, v);
            } else if (R.id.app_poster == vid) {
                mRecyclerItemHelper.onItemAction(ACTION_CLEAR, 0, v);
            } else if (R.id.app_right == vid) {
                // Opening a row marks the previously open one to close, so at most one row stays
                // open. Example: with A open, tapping B's right control gives disappear=A and
                // current=operate=B. The next bind slides A shut and B open.
                Tag tag = (Tag) v.getTag();
                if (tag != null) {
                    this.mDisappearGtid = mOperateGtid;
                    this.mCurrentGtid = tag.getGtid();
                    this.mOperateGtid = tag.getGtid();
                    notifyDataSetChanged();
                }
            } else if (R.id.app_left == vid) {
                mRecyclerItemHelper.onItemAction(ACTION_RENAME, 0, v);
            } else if (R.id.app_center == vid) {
                mRecyclerItemHelper.onItemAction(ACTION_DELETE, 0, v);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Tag tag = getItem(position);
        if(tag.getPosition() == ConstantFunpin.POSITION_ALL){
            return TYPE_ALL;
        }else if(tag.getPosition() == ConstantFunpin.POSITION_NOTAG){
            return TYPE_NOTAG;
        }else if(tag.getPosition() == ConstantFunpin.POSITION_REMOVED){
            return TYPE_REMOVED;
        }else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the three special ones is inflated as an ordinary tag row.
        if(viewType == TYPE_ALL){
            View contentView = inflate(R.layout.adapter_common_tags_all, parent, false);
            return new DefaultAllHolder(contentView, this);
        }else if(viewType == TYPE_NOTAG){
            View contentView = inflate(R.layout.adapter_common_tags_notag, parent, false);
            return new DefaultNotagHolder(contentView, this);
        }else if(viewType == TYPE_REMOVED){
            View contentView = inflate(R.layout.adapter_common_tags_removed, parent, false);
            return new DefaultRemovedHolder(contentView, this);
        }else {
            View contentView = inflate(R.layout.adapter_common_tags, parent, false);
            return new CommonTagsHolder(contentView, this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type. Each kind of holder gets its
        // own bind method.
        if(holder instanceof CommonTagsHolder){
            Tag tag = getItem(position);
            onBindingCommon((CommonTagsHolder) holder, tag);
        }else if(holder instanceof DefaultAllHolder){
            Tag tag = getItem(position);
            onBindingAll((DefaultAllHolder) holder, tag);
        }else if(holder instanceof DefaultNotagHolder){
            Tag tag = getItem(position);
            onBindingNotag((DefaultNotagHolder) holder, tag);
        }else if(holder instanceof DefaultRemovedHolder){
            Tag tag = getItem(position);
            onBindingRemoved((DefaultRemovedHolder) holder, tag);
        }
    }

    /**
     * Highlighted only in scan mode and only when its gtid matches mSelectGtid. Unlike the other
     * rows, its name is shown without the "#" prefix.
     */
    private void onBindingRemoved(DefaultRemovedHolder holder, Tag tag) {
        holder.mLinear.setTag(tag);
        holder.mLinear.setSelected(mMode == MODE_SCAN && tag.getGtid().equals(mSelectGtid));
        holder.mNoteCount.setText(String.format(mCountTip, tag.getNotesNums()));
        holder.mTagName.setText(tag.getTname());
        // The divider shows only when the list has more than three rows. The visibility checks
        // skip redundant set calls.
        if(getAdapterData().size() > 3){
            if(holder.divider.getVisibility() != View.VISIBLE){
                holder.divider.setVisibility(View.VISIBLE);
            }
        }else{
            if(holder.divider.getVisibility() != View.GONE){
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The name goes through mNameTip, so a tag named "work" shows as "#work". The count is
     * formatted with the mCountTip resource string.
     */
    private void onBindingNotag(DefaultNotagHolder holder, Tag tag) {   //NoTag
        holder.mLinear.setTag(tag);
        holder.mLinear.setSelected(mMode == MODE_SCAN && tag.getGtid().equals(mSelectGtid));
        holder.mNoteCount.setText(String.format(mCountTip, tag.getNotesNums()));
        holder.mTagName.setText(String.format(mNameTip, tag.getTname()));
    }

    /**
     * Holders are reused across mode changes, so both branches set the selection, text and
     * typeface. In manage mode the row shows fixed bold labels and is never highlighted.
     */
    private void onBindingAll(DefaultAllHolder holder, Tag tag) {   //All
        holder.mLinear.setTag(tag);
        if(mMode == MODE_SCAN){
            holder.mLinear.setSelected(tag.getGtid().equals(mSelectGtid));
            holder.mTagName.setText(String.format(mNameTip, tag.getTname()));
            holder.mTagName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.mNoteCount.setText(String.format(mCountTip, tag.getNotesNums()));
        }else {
            holder.mLinear.setSelected(false);
            holder.mTagName.setText(R.string.manage_tags_all);
            holder.mTagName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.mNoteCount.setText(R.string.manage_tags_rename_delete);
        }
    }

    /**
     * Selection, name and count are set in both modes. The controls' tags and visibility are set
     * only in manage mode, and the three cases are checked in order: closing, opening, open.
     */
    private void onBindingCommon(CommonTagsHolder holder, Tag tag) {     //Common
        holder.mLinear.setTag(tag);
        holder.mLinear.setSelected(mMode == MODE_SCAN && tag.getGtid().equals(mSelectGtid));
        holder.mTagName.setText(String.format(mNameTip, tag.getTname()));
        holder.mNoteCount.setText(String.format(mCountTip, tag.getNotesNums()));
        if(mMode == MODE_MANAGE){
            holder.mLeft.setTag(tag);
            holder.mRight.setTag(tag);
            holder.mCenter.setTag(tag);
            // Slide-shut: the left and center controls stay visible while they move from 0 to the
            // distance. Their listeners hide them and reveal the right control when the animation
            // ends. Clearing mDisappearGtid stops a later rebind from replaying the animation.
            if(mDisappearGtid != null && mDisappearGtid.equals(tag.getGtid())){ // 回滑
                //setVisible
                holder.mLeft.setVisibility(View.VISIBLE);
                holder.mCenter.setVisibility(View.VISIBLE);
                holder.mRight.setVisibility(View.GONE);
                //left
                TranslateAnimation translate_left = new TranslateAnimation(0, mTranslateDistance, 0, 0);
                translate_left.setDuration(ConstantFunpin.ANIMATION_DURATION);
                translate_left.setAnimationListener(new ManageAnimationListener(holder.mLeft, holder.mRight));
                holder.mLeft.startAnimation(translate_left);
                //right
                TranslateAnimation translate_right = new TranslateAnimation(0, mTranslateDistance, 0, 0);
                translate_right.setDuration(ConstantFunpin.ANIMATION_DURATION);
                translate_right.setAnimationListener(new ManageAnimationListener(holder.mCenter, holder.mRight));
                holder.mCenter.startAnimation(translate_right);
                mDisappearGtid = null;
            }else if(mCurrentGtid != null && mCurrentGtid.equals(tag.getGtid())){   // 滑出
                // Slide-open: the right control is hidden at once while the left and center
                // controls move in. mCurrentGtid is cleared so this plays only once.
                holder.mLeft.setVisibility(View.VISIBLE);
                holder.mLeft.startAnimation(mTranslateAnimation);
                holder.mCenter.setVisibility(View.VISIBLE);
                holder.mCenter.startAnimation(mTranslateAnimation);
                holder.mRight.setVisibility(View.GONE);
                mCurrentGtid = null;
            }else if(mOperateGtid !=null && mOperateGtid.equals(tag.getGtid())){    //正在操作
                // An already-open row, for example one scrolled back into view, is shown open with
                // no animation.
                holder.mLeft.setVisibility(View.VISIBLE);
                holder.mCenter.setVisibility(View.VISIBLE);
                holder.mRight.setVisibility(View.GONE);
            }else {
                // Every other row is closed: only the right control is shown.
                holder.mLeft.setVisibility(View.GONE);
                holder.mCenter.setVisibility(View.GONE);
                holder.mRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When an animation ends, hides the first view and shows the second. In the slide-shut case
     * both listeners target the same right view, so the visibility check skips the second set.
     */
    public static class ManageAnimationListener implements Animation.AnimationListener {

        private View mViewGone;
        private View mViewVisible;

        public ManageAnimationListener(View go, View vi) {
            this.mViewGone = go;
            this.mViewVisible = vi;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mViewGone.setVisibility(View.GONE);
            if(mViewVisible.getVisibility() != View.VISIBLE){
                mViewVisible.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Row body and all three controls report to the adapter's onClick, which tells them apart by
     * view id. The controls' tags carry the Tag for rename, delete and open.
     */
    public static class CommonTagsHolder extends RecyclerView.ViewHolder{

        public View mLinear;
        public View mLeft;
        public View mCenter;
        public View mRight;
        public TextView mTagName;
        public TextView mNoteCount;

        public CommonTagsHolder(final View itemView, View.OnClickListener listener) {
            super(itemView);
            /**
             * init
             */
            mLinear = itemView.findViewById(R.id.app_line);
            mLinear.setOnClickListener(listener);
            mLeft = itemView.findViewById(R.id.app_left);
            mLeft.setOnClickListener(listener);
            mCenter = itemView.findViewById(R.id.app_center);
            mCenter.setOnClickListener(listener);
            mRight = itemView.findViewById(R.id.app_right);
            mRight.setOnClickListener(listener);
            mTagName = ((TextView) itemView.findViewById(R.id.slide_title));
            mNoteCount= ((TextView) itemView.findViewById(R.id.slide_summary));
        }
    }

    /**
     * The app_image view is the button that onClick turns into ACTION_CREATE in manage mode.
     */
    public static class DefaultAllHolder extends RecyclerView.ViewHolder{

        public View mCreate;
        public View mLinear;
        public TextView mTagName;
        public TextView mNoteCount;

        public DefaultAllHolder(final View itemView, View.OnClickListener listener) {
            super(itemView);
            /**
             * init
             */
            mLinear = itemView.findViewById(R.id.app_line);
            mLinear.setOnClickListener(listener);
            mCreate = itemView.findViewById(R.id.app_image);
            mCreate.setOnClickListener(listener);
            mTagName = ((TextView) itemView.findViewById(R.id.slide_title));
            mNoteCount= ((TextView) itemView.findViewById(R.id.slide_summary));
        }
    }

    public static class DefaultNotagHolder extends RecyclerView.ViewHolder{

        public View mLinear;
        public TextView mTagName;
        public TextView mNoteCount;

        public DefaultNotagHolder(final View itemView, View.OnClickListener listener) {
            super(itemView);
            /**
             * init
             */
            mLinear = itemView.findViewById(R.id.app_line);
            mLinear.setOnClickListener(listener);
            mTagName = ((TextView) itemView.findViewById(R.id.slide_title));
            mNoteCount= ((TextView) itemView.findViewById(R.id.slide_summary));
        }
    }

    /**
     * The app_poster view triggers ACTION_CLEAR in manage mode. slide_top is the divider toggled
     * by the row count.
     */
    public static class DefaultRemovedHolder extends RecyclerView.ViewHolder{

        public View divider;
        public View mClear;
        public View mLinear;
        public TextView mTagName;
        public TextView mNoteCount;

        public DefaultRemovedHolder(final View itemView, View.OnClickListener listener) {
            super(itemView);
            /**
             * init
             */
            mLinear = itemView.findViewById(R.id.app_line);
            mLinear.setOnClickListener(listener);
            mClear = itemView.findViewById(R.id.app_poster);
            mClear.setOnClickListener(listener);
            divider = itemView.findViewById(R.id.slide_top);
            mTagName = ((TextView) itemView.findViewById(R.id.slide_title));
            mNoteCount= ((TextView) itemView.findViewById(R.id.slide_summary));
        }
    }
}
