/*
 * Builds the tag menu's RecyclerView with its adapter and carries out the actions the adapter
 * reports. onCreateMenuView creates the adapter, so getAdapter returns null until it has run. A
 * row tap goes to OnTagsActionListener.onSelectTag. Create and rename start CreateTagsActivity
 * with the extra "create" or the tag's JSON. Delete and clear show a TagsDeleteDialog and act only
 * when its callback reports -20000.
 */
package com.nortator.record.common;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.nortator.foundation.listener.PerformItemListener;
import com.nortator.foundation.listener.PerformListener;
import com.nortator.foundation.listener.RecyclerItemHelper;
import com.nortator.foundation.listener.RecyclerItemListener;
import com.nortator.record.R;
import com.nortator.record.activity.launch.LaunchCompat;
import com.nortator.record.activity.tags.CreateTagsActivity;
import com.nortator.record.database.models.Tag;
import com.nortator.record.dialog.TagsDeleteDialog;

public class CommonTagsHelper implements RecyclerItemHelper{

    private OnTagsActionListener mTagsActionListener;
    private CommonTagsAdapter adapter;
    private CommonTagsFragment context;

    public CommonTagsHelper(CommonTagsFragment context, OnTagsActionListener mTagsActionListener) {
        this.mTagsActionListener = mTagsActionListener;
        this.context = context;
    }

    public View onCreateMenuView(LayoutInflater inflater) {
        LinearLayoutManager manager = new LinearLayoutManager(inflater.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new CommonTagsAdapter(inflater.getContext());
        adapter.setRecyclerListener(new RecyclerItemListener<Tag>() {
            @Override
            public void onItemClick(Tag item, View v) {
                mTagsActionListener.onSelectTag(item);
            }
        }, this);
        View content = inflater.inflate(R.layout.fragment_home_menu_tags,null);
        RecyclerView recycler = (RecyclerView) content.findViewById(R.id.slide_content);
        // Any scroll that leaves the idle state closes the open manage row, so its controls don't
        // stay open while the rows scroll.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState != RecyclerView.SCROLL_STATE_IDLE){
                    adapter.resetManage();
                }
            }
        });
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);
        return content;
    }

    @Override
    public void onItemAction(int action, int position, View v) {
        if(CommonTagsAdapter.ACTION_CREATE == action){
            // Only the create path checks LaunchCompat.isLaunchAvalid first. Rename starts the
            // activity directly.
            if(LaunchCompat.isLaunchAvalid(context.getActivity())){
                Intent intent = new Intent(context.getActivity(), CreateTagsActivity.class);
                intent.putExtra("com.nortator.Funpin.TAG", "create");
                context.startActivity(intent);
            }
        }else if(CommonTagsAdapter.ACTION_RENAME == action){
            // Rename and delete read the Tag that onBindingCommon stored on the tapped control. A
            // missing tag does nothing.
            Tag tag = (Tag) v.getTag();
            if(tag != null){
                Intent intent = new Intent(context.getActivity(), CreateTagsActivity.class);
                intent.putExtra("com.nortator.Funpin.TAG", JSON.toJSONString(tag));
                context.startActivity(intent);
            }
        }else if(CommonTagsAdapter.ACTION_DELETE == action){
            Tag tag = (Tag) v.getTag();
            if(tag != null){
                onActionDelete(tag);
            }
        } else if(CommonTagsAdapter.ACTION_CLEAR == action){
            PerformListener listener = new PerformListener() {
                @Override
                public void onPerform(int action) {
                    // The clear path only forwards to onClearRemoved. The adapter's rows are not
                    // changed here.
                    if(-20000 == action){
                        mTagsActionListener.onClearRemoved();
                    }
                }
            };
            TagsDeleteDialog dialogFragment = new TagsDeleteDialog();
            dialogFragment.setDeleteMode(TagsDeleteDialog.MODE_CLEAR);
            dialogFragment.setPerformListener(listener);
            context.onDialogShow(dialogFragment);
        }
    }

    private void onActionDelete(Tag tag) {
        PerformItemListener<Tag> listener = new PerformItemListener<Tag>() {
            @Override
            public void onPerform(int action, Tag obj) {
                // The database delete runs first, through the listener, and then the row is
                // removed from the adapter. The tag comes back as obj from the listener.set call
                // below.
                if(-20000 == action){
                    mTagsActionListener.onDeleteTag(obj.getGtid());
                    adapter.removeItem(obj);
                }
            }
        };
        listener.set(tag);
        TagsDeleteDialog dialogFragment = new TagsDeleteDialog();
        dialogFragment.setPerformListener(listener);
        context.onDialogShow(dialogFragment);
    }

    public CommonTagsAdapter getAdapter() {
        return adapter;
    }

    public interface OnTagsActionListener {
        void onSelectTag(Tag tag);
        void onDeleteTag(String tid);
        void onClearRemoved();
    }
}
