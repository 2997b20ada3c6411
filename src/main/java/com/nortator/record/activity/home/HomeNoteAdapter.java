/*
 * Extends the common note list with an optional search header row at position 0. The header is
 * shown once the first note has been inserted, either as remembered in preferences or after
 * onInsertFirst. It reports taps on its search button through mItemHelper with ACTION_NOTE_SEARCH
 * and shows the current tag filter. Every other row is created, bound and clicked by
 * CommonNoteAdapter.
 */
package com.nortator.record.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.record.R;
import com.nortator.record.common.CommonNoteAdapter;
import com.nortator.record.database.models.Note;
import com.nortator.utils.PreferenceUtils;

public class HomeNoteAdapter extends CommonNoteAdapter {

    public static final int ACTION_NOTE_SEARCH = 100;
    private static final int TYPE_SEARCH = 256;
    /**
     * Whether the header row is shown; this class only ever turns it from false to true.
     */
    private boolean mInsert = false;

    public HomeNoteAdapter(Context context) {
        super(context);
        mInsert = PreferenceUtils.isFirstInserted(context);
    }

    public void onInsertFirst(Note note) {
        mInsert = true;
        setupItem(note);
    }

    public boolean isFirstInserted() {
        return mInsert;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the header gets TYPE_SEARCH; all note rows report type 0, which is what the
        // superclass's onCreateViewHolder receives.
        return mInsert && position == 0 ? TYPE_SEARCH : 0;
    }

    @Override
    public int getHeaderCount() {
        return mInsert ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // With the header shown and three notes, the count is 4: position 0 is the header and
        // positions 1 to 3 are notes.
        return getHeaderCount() + getAdapterData().size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_ensure) {
            // The header always sits at position 0, and no note is sent with the action.
            mItemHelper.onItemAction(ACTION_NOTE_SEARCH, 0, null);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_SEARCH) {
            View content = inflate(R.layout.adapter_home_note_search, parent, false);
            holder = new SearchHolder(content, this);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SearchHolder) {
            SearchHolder holder = (SearchHolder) viewHolder;

            // Every branch sets text, colour, typeface, icon visibility and gravity, since a
            // recycled header may still carry the previous state.
            if (!TextUtils.isEmpty(mTagName)) {
                // With tag name work and gtid remove, the header reads work; an empty gtid shows
                // the search hint, as when there is no tag name; any other gtid shows #work.
                if ("remove".equals(mTagGtid)) { // 未分组状态
                    holder.mTag.setTextColor(Color.parseColor("#BBBBBB"));
                    holder.mTag.setText(mTagName);
                    holder.mTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.mLinear.setGravity(Gravity.LEFT);
                    holder.mIcon.setVisibility(View.GONE);
                } else if ("".equals(mTagGtid)) { // 默认状态
                    holder.mTag.setTextColor(Color.parseColor("#E0E0E0"));
                    holder.mTag.setText(R.string.home_note_search);
                    holder.mTag.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.mIcon.setVisibility(View.VISIBLE);
                    holder.mLinear.setGravity(Gravity.CENTER);
                } else { // 分组状态
                    String mName = "#" + mTagName;
                    holder.mTag.setText(mName);
                    holder.mTag.setTextColor(Color.parseColor("#BBBBBB"));
                    holder.mTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.mIcon.setVisibility(View.GONE);
                    holder.mLinear.setGravity(Gravity.NO_GRAVITY);
                }
            } else { // 默认状态
                holder.mTag.setTextColor(Color.parseColor("#E0E0E0"));
                holder.mTag.setText(R.string.home_note_search);
                holder.mTag.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mLinear.setGravity(Gravity.CENTER);
            }
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    public static class SearchHolder extends RecyclerView.ViewHolder {
        public TextView mTag;
        public ImageView mIcon;
        public LinearLayout mLinear;

        public SearchHolder(View itemView, View.OnClickListener click) {
            super(itemView);
            // The layout root must be a LinearLayout for this cast, and its share_ensure child
            // sends clicks to the adapter's onClick.
            mLinear = (LinearLayout) itemView;
            mTag = (TextView) itemView.findViewById(R.id.app_title);
            mIcon = (ImageView) itemView.findViewById(R.id.app_poster);
            itemView.findViewById(R.id.share_ensure).setOnClickListener(click);
        }
    }
}
