/*
 * Backs a tag grid where tags can be toggled as selected, moved and added, with one trailing "add"
 * cell after the tags. The selection lives in mSelectMap, keyed by gtid with the tag name as
 * value; setTaglist seeds it from a note's JSON tag list and getSelectList serializes it back.
 * Every change is reported to the RecyclerItemHelper through onItemAction codes: ACTION_COUNT
 * carries the new size, ACTION_CHANGE marks a selection change, ACTION_MOVE follows a move, and
 * ACTION_INSERT means the add cell was tapped. When collapsed, at most six rows show.
 */
package com.nortator.record.activity.tags;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortator.foundation.adapter.FasterAdapter;
import com.nortator.foundation.adapter.FasterHolder;
import com.nortator.foundation.listener.RecyclerItemHelper;
import com.nortator.record.R;
import com.nortator.record.database.models.Tag;
import com.nortator.record.database.values.ValueTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateTagsAdapter extends FasterAdapter<Tag, RecyclerView.ViewHolder> implements View.OnClickListener {
    public static final int ACTION_MOVE = 16;    //更改标签位置
    public static final int ACTION_CHANGE = 17;  //标签发生改变
    public static final int ACTION_INSERT = 18;  //新增标签

    public static final int ACTION_COUNT = 32;  //更新item数量

    /**
     * View type of the trailing add cell, picked in getItemViewType when the position equals the
     * data size; it only shares the value 32 with ACTION_COUNT, which is an action code, not a
     * view type.
     */
    private static final int TYPE_INSERT = 32;

    /**
     * mIsExpanding is true while the collapse/expand animation runs; either flag makes
     * getItemCount list every tag.
     */
    private boolean mIsExpand = false;  //是否展开
    private boolean mIsExpanding = false;

    /**
     * Selected tags, gtid to name; a HashMap, so getSelectList output does not follow display
     * order.
     */
    private Map<String, String> mSelectMap = new HashMap<>();
    private RecyclerItemHelper mRecyclerItemHelper;

    public CreateTagsAdapter(Context context, RecyclerItemHelper helper) {
        super(context);
        mRecyclerItemHelper = helper;
    }

    @Override
    public void setupData(List<Tag> datas) {
        super.setupData(datas);
        mRecyclerItemHelper.onItemAction(ACTION_COUNT, getAdapterData().size(), null);
    }

    @Override
    public void insertItem(Tag tag) {
        // A newly inserted tag is selected at once; ACTION_CHANGE fires before the row is added
        // and ACTION_COUNT after, with the grown size.
        mSelectMap.put(tag.getGtid(), tag.getTname());
        mRecyclerItemHelper.onItemAction(ACTION_CHANGE, 0, null);
        super.insertItem(tag);
        mRecyclerItemHelper.onItemAction(ACTION_COUNT, getAdapterData().size(), null);
    }

    public void setTaglist(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Only gtid and name of each parsed tag are kept, and entries merge into the existing
            // selection without clearing it.
            List<Tag> list = JSON.parseArray(data, Tag.class);
            for (Tag tag : list) {
                mSelectMap.put(tag.getGtid(), tag.getTname());
            }
        }
    }

    public String getSelectList() {
        // An empty selection serializes as the literal "[]".
        if (mSelectMap.isEmpty()) return "[]";

        List<ValueTag> list = new ArrayList<>();
        Set<String> labels = mSelectMap.keySet();
        for (String gtid : labels) {
            ValueTag label = new ValueTag();
            label.gtid = gtid;
            label.tname = mSelectMap.get(gtid);
            list.add(label);
        }
        return JSON.toJSONString(list);
    }

    /**
     * Stored position for the next new tag: the last row's position plus one, so a last tag at 7
     * gives 8; an empty list gives 0.
     */
    public int getLastPosition() {
        List<Tag> labels = getAdapterData();
        if (labels.isEmpty()) {
            return 0;
        } else {
            Tag label = labels.get(labels.size() - 1);
            return label.getPosition() + 1;
        }
    }

    /**
     * 是否收起/展开缩放动画中
     *
     * @param expand true 收起或展开缩放动画中
     */
    public void setExpanding(boolean expand) {
        if (mIsExpanding != expand) {
            mIsExpanding = expand;
            notifyDataSetChanged();
        }
    }

    /**
     * The refresh condition reduces to !mIsExpanding, so no refresh happens while an animation is
     * marked as running; the flag is then cleared without a further refresh.
     */
    public void setExpand(boolean expand) {
        if (mIsExpand != expand) {
            mIsExpand = expand;
        }
        if (mIsExpand && !mIsExpanding || (!mIsExpand && !mIsExpanding)) {
            notifyDataSetChanged();
        }
        mIsExpanding = false;
    }

    public boolean isExpanded() {
        return mIsExpand;
    }

    @Override
    public int getItemViewType(int position) {
        // With six or more tags while collapsed, getItemCount stops before this position, so the
        // add cell is never created.
        return getAdapterData().size() == position ? TYPE_INSERT : super.getItemViewType(position);
    }

    @Override
    @SuppressWarnings("all")
    public int getItemCount() {
        int count = getAdapterData().size();
        if (mIsExpanding || mIsExpand) {
            return (count) + 1; //+1插入位置
        } else {
            // Collapsed example: 4 tags give 5 rows (4 tags plus the add cell), 5 tags give 6
            // rows, and 9 tags give 6 rows that are all tags with no add cell.
            return count < 6 ? (count) + 1 : 6; //+1插入位置
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_INSERT == viewType) {
            View view = inflate(R.layout.adapter_create_tags_insert, parent, false);
            return new InsertHolder(view, this);
        } else {
            View view = inflate(R.layout.adapter_create_tags, parent, false);
            return new TagsHolder(view, this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add cell needs no binding; the Tag is stored on the text view so onClick can read it
        // back.
        if (holder instanceof TagsHolder) {
            TagsHolder hold = (TagsHolder) holder;
            Tag tag = getItem(position);
            hold.mText.setTag(tag);
            hold.mText.setText(tag.getTname());
            hold.mText.setSelected(mSelectMap.containsKey(tag.getGtid()));
        }
    }

    @Override
    public void moveItem(int originPos, int targetPos) {
        super.moveItem(originPos, targetPos);
        if (mRecyclerItemHelper != null) {
            mRecyclerItemHelper.onItemAction(ACTION_MOVE, 0, null);
        }
    }

    @Override
    @SuppressWarnings("all")
    public void onClick(View v) {
        int id = v.getId();
        // Both holder types use this adapter as their click listener, told apart by view id.
        if (R.id.app_menu == id) {  //点击添加标签创建按钮
            mRecyclerItemHelper.onItemAction(ACTION_INSERT, 0, null);
        } else if (R.id.slide_title == id) {//点击标签条目，切换选中状态
            Tag tag = (Tag) v.getTag();
            if (tag != null) {
                if (mSelectMap.containsKey(tag.getGtid())) {
                    mSelectMap.remove(tag.getGtid());
                    v.setSelected(false);
                } else {
                    mSelectMap.put(tag.getGtid(), tag.getTname());
                    v.setSelected(true);
                }
            }
            // ACTION_CHANGE is sent even when the view carries no Tag.
            mRecyclerItemHelper.onItemAction(ACTION_CHANGE, 0, null);
        }
    }

    public static class TagsHolder extends FasterHolder {
        public TextView mText;

        public TagsHolder(View itemView, View.OnClickListener click) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.slide_title);
            mText.setOnClickListener(click);
        }

        @Override
        public void onItemSelected(boolean isItemSelected) {
            // The text is disabled while the holder is in its selected state and re-enabled when
            // it leaves it.
            mText.setEnabled(!isItemSelected);
        }
    }

    public static class InsertHolder extends RecyclerView.ViewHolder {
        public InsertHolder(View itemView, View.OnClickListener click) {
            super(itemView);
            itemView.findViewById(R.id.app_menu).setOnClickListener(click);
        }
    }
}
