/*
 * Note list adapter for search results. It highlights the current search key in each row's title
 * and summary. While loading is not marked finished and the list holds notes, it adds one trailing
 * "search more" footer row. Tapping that footer reports ACTION_SEARCH_MORE through mItemHelper,
 * and the fragment answers by asking for another page. picksNotes and getSortby feed that paging:
 * the first drops notes already shown, the second gives the offset for the next request.
 */
package com.nortator.record.activity.search;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.foundation.adapter.LoadingAdapter;
import com.nortator.record.R;
import com.nortator.record.common.CommonNoteAdapter;
import com.nortator.record.database.models.Note;
import com.nortator.utils.CharUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends CommonNoteAdapter {

    public static final int ACTION_SEARCH_MORE = 100;

    private String mSearchKey = "";

    public SearchAdapter(Activity context) {
        super(context);
        // Marks loading finished from the start; getItemCount and getItemViewType add the footer
        // only while mIsLoadingFinish is false.
        setLoadingFinish(true);
    }

    public void setSearchKey(String key) {
        // A null or empty key is stored as "", so later isEmpty checks never see null.
        if (!TextUtils.isEmpty(key)) {
            mSearchKey = key;
        } else {
            mSearchKey = "";
        }
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    /**
     * Requires at least one note: on an empty list get(-1) throws. The footer only exists when the
     * list is non-empty, so the footer path meets this.
     */
    public int getSortby() {
        List<Note> list = getAdapterData();
        Note note = list.get(list.size() - 1);
        return note.getSortby();
    }

    @Override
    public int getItemViewType(int position) {
        // With no header rows, the footer sits at index size(); e.g. 5 notes gives 6 items and
        // position 5 gets the footer type.
        if (!mIsLoadingFinish && !isAdapterEmpty() && position == getAdapterData().size()) {
            // view type of the "search more" footer
            return -1000;
        }
        return 0;
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        int count = getAdapterData().size();
        if (!mIsLoadingFinish && count > 0) {
            count += 1;
        }
        return count;
    }

    public List<Note> picksNotes(List<Note> list) {
        List<Note> notes = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Note note : list) {
                // indexOf relies on Note equality; a note equal to one already in the adapter is
                // skipped, but duplicates inside the input list are both kept.
                if (getAdapterData().indexOf(note) < 0) {
                    notes.add(note);
                }
            }
        }
        return notes;
    }

    @Override
    protected void onBindingText(NotesHolder holder, Note item) {
        // Only a non-empty key is highlighted; otherwise plain title and summary are shown.
        if (!TextUtils.isEmpty(mSearchKey)) {
            holder.mTitle.setText(CharUtils.getHighLight(mSearchKey, item.getTitle()));
            holder.mSummary.setText(CharUtils.getHighLight(mSearchKey, item.getSummary()));
        } else {
            holder.mTitle.setText(item.getTitle());
            holder.mSummary.setText(item.getSummary());
        }
    }

    @Override
    protected LoadingAdapter.LoadingHolder onCreateLoadingHolder(ViewGroup parent) {
        View content = inflate(R.layout.fragment_search_more, parent, false);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is always 0 here; the handler reads the offset from the last note
                // instead.
                mItemHelper.onItemAction(ACTION_SEARCH_MORE, 0, v);
            }
        });

        return new LoadingHolder(content);
    }
}
