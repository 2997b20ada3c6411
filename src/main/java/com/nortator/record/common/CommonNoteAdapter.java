/*
 * Shows notes in a RecyclerView on top of LoadingAdapter, which supplies the data list, the header
 * count and the loading item of type VIEW_TYPE_MORE. Each note row shows a title, a summary, a
 * public or private menu icon and a source tip, plus either no media, an audio duration or a
 * Fresco poster. Taps on the menu icon and the source tip come back through onClick and are
 * reported to the RecyclerItemHelper with the note's adapter position. Taps on the row itself go
 * to the RecyclerItemListener. After each data load or insert, the helper also receives the new
 * note count.
 */
package com.nortator.record.common;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nortator.foundation.adapter.LoadingAdapter;
import com.nortator.foundation.listener.RecyclerItemHelper;
import com.nortator.foundation.listener.RecyclerItemListener;
import com.nortator.record.R;
import com.nortator.record.activity.home.HomeNoteFromLayout;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.models.Image;
import com.nortator.record.database.models.Note;
import com.nortator.utils.CharUtils;
import com.nortator.widget.FunpinImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class CommonNoteAdapter extends LoadingAdapter<Note> implements View.OnClickListener {

    /**
     * Action code sent with the note count as its second argument and no view.
     */
    public static final int ACTION_NOTE_COUNT = 20;

    /**
     * Reported with the adapter position when the menu icon is tapped; ACTION_NOTE_FROM is
     * reported for the source tip.
     */
    public static final int ACTION_NOTE_MENU = 10;
    public static final int ACTION_NOTE_FROM = 11;

    protected String mTagName;
    /**
     * A gtid of "remove" grays the row and poster backgrounds and disables the source tip.
     */
    protected String mTagGtid;

    protected RecyclerItemListener mItemListener;
    protected RecyclerItemHelper mItemHelper;

    /**
     * When false, rows get a plain white background and the source tip a transparent one, instead
     * of the pressed-state selectors.
     */
    private boolean mIsClickEnable;

    /**
     * Pattern "#0" prints no decimals, so a duration of "12.6" is shown as 13".
     */
    private DecimalFormat format;

    public CommonNoteAdapter(Context context) {
        super(context);

        format = new DecimalFormat("#0");
        mIsClickEnable = true;
    }

    public void setClickEnable(boolean enable) {
        // Only a real change of state redraws, since every visible row's background depends on it.
        if (mIsClickEnable != enable) {
            mIsClickEnable = enable;
            notifyDataSetChanged();
        }
    }

    public void setTagName(String name, String gtid) {
        mTagName = name;
        mTagGtid = gtid;
        // Only adapter position 0 is rebound.
        notifyItemChanged(0);
    }

    public void setListener(RecyclerItemListener listener, RecyclerItemHelper helper) {
        mItemListener = listener;
        mItemHelper = helper;
    }

    /**
     * Returns the last loaded note, or null when the list is empty.
     */
    public Note getLaster() {
        List<Note> data = getAdapterData();
        return data.isEmpty() ? null : data.get(data.size() - 1);
    }

    @Override
    public void setupData(List<Note> data) {
        super.setupData(data);
        if (mItemHelper != null) {
            // The count is the size of the note list, without header or loading items.
            mItemHelper.onItemAction(ACTION_NOTE_COUNT, getAdapterData().size(), null);
        }
    }

    @Override
    public void insertData(List<Note> array) {
        super.insertData(array);
        if (mItemHelper != null) {
            mItemHelper.onItemAction(ACTION_NOTE_COUNT, getAdapterData().size(), null);
        }
    }

    @Override
    public void insertItem(int position, Note item) {
        super.insertItem(position, item);
        if (mItemHelper != null) {
            mItemHelper.onItemAction(ACTION_NOTE_COUNT, getAdapterData().size(), null);
        }
    }

    @Override
    public void insertItem(Note item) {
        super.insertItem(item);
        if (mItemHelper != null) {
            mItemHelper.onItemAction(ACTION_NOTE_COUNT, getAdapterData().size(), null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.base_bottom: {
                Note note = (Note) view.getTag();
                // The tag set in onBindViewHolder gives back the note, and indexOf finds its data
                // index, or -1 if it is gone. The header count turns that index into an adapter
                // position: index 2 with one header reports 3. mItemHelper must have been set
                // through setListener before any tap.
                int position = getAdapterData().indexOf(note);
                if (position > -1) {
                    mItemHelper.onItemAction(ACTION_NOTE_FROM, getHeaderCount() + position, view);
                }
            }
            break;

            case R.id.base_image: {
                Note note = (Note) view.getTag();
                int position = getAdapterData().indexOf(note);
                if (position > -1) {
                    mItemHelper.onItemAction(ACTION_NOTE_MENU, getHeaderCount() + position, view);
                }
            }

            break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // VIEW_TYPE_MORE is the loading item type handled by the base adapter
        if (viewType != VIEW_TYPE_MORE) {
            // Note rows use this adapter as the click listener for the menu icon and the source
            // tip, while taps on the whole row go to mItemListener.
            View content = inflate(R.layout.adapter_common_note, parent, false);

            NotesHolder target = new NotesHolder(content, this);
            target.itemView.setOnClickListener(mItemListener);
            holder = target;

        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof NotesHolder) {

            NotesHolder notesHolder = (NotesHolder) holder;

            // Background order: the removed list always grays, otherwise the clickable selector or
            // plain white is used.
            if ("remove".equals(mTagGtid)) {

                notesHolder.itemView.setBackgroundResource(R.color.app_select_gray);

            } else if (mIsClickEnable) {

                notesHolder.itemView.setBackgroundResource(R.drawable.selector_home_note);

            } else {
                notesHolder.itemView.setBackgroundColor(Color.WHITE);
            }

            Note note = getItem(position);
            // The same note is tagged on the row, the menu icon and the source tip, so onClick can
            // find it.
            notesHolder.itemView.setTag(note);
            ((NotesHolder) holder).mMenu.setTag(note);
            ((NotesHolder) holder).mFromTip.setTag(note);

            onBindingViewHolder(notesHolder, note);

        } else {

            super.onBindViewHolder(holder, position);

        }
    }

    private void onBindingViewHolder(NotesHolder holder, Note note) {

        if (!TextUtils.isEmpty(note.getTitle())) {
            holder.mTitle.setText(note.getTitle());
        } else {
            holder.mTitle.setText(R.string.app_title_empty);
        }

        if (note.getPublyc() == FunpinColumn.PUBLYC_PRIVACY) {
            holder.mMenu.onSetImageResource(R.drawable.ic_home_note_menu_private);
        } else {
            holder.mMenu.onSetImageResource(R.drawable.ic_home_note_menu_public);
        }

        holder.mFromTip.onBindingFrom(note.getSource());
        // Keeps the enabled state the tip has after onBindingFrom, but never enables it in the
        // removed list.
        holder.mFromTip.setEnabled(holder.mFromTip.isEnabled() && !"remove".equals(mTagGtid));
        if (mIsClickEnable) {
            holder.mFromTip.setBackgroundResource(R.drawable.selector_home_note_source);
        } else {
            holder.mFromTip.setBackgroundColor(0);
        }

        Image image = note.getImages();
        // Rows are recycled, so every branch sets the audio label visibility, the poster
        // visibility and the summary line limit: five lines without media, two with it.
        if (image == null || TextUtils.isEmpty(note.getImages().getUrl())) {

            holder.mSummary.setMaxLines(5);
            if (holder.mPoster.getVisibility() == View.VISIBLE) {
                holder.mPoster.setVisibility(View.GONE);
            }

            if (holder.mAudio.getVisibility() == View.VISIBLE) {
                holder.mAudio.setVisibility(View.GONE);
            }

            onBindingText(holder, note);

        } else {

            holder.mSummary.setMaxLines(2);
            // An image whose type starts with "audio" shows its duration instead of a poster.
            if (image.getType() != null && image.getType().startsWith("audio")) {

                String duration = onFormatting(image.getDuration());

                if (holder.mAudio.getVisibility() == View.GONE) {
                    holder.mAudio.setVisibility(View.VISIBLE);
                }
                if (holder.mPoster.getVisibility() == View.VISIBLE) {
                    holder.mPoster.setVisibility(View.GONE);
                }
                holder.mAudio.setText(duration);

                onBindingText(holder, note);

            } else {

                if (holder.mAudio.getVisibility() == View.VISIBLE) {
                    holder.mAudio.setVisibility(View.GONE);
                }

                if (holder.mPoster.getVisibility() == View.GONE) {
                    holder.mPoster.setVisibility(View.VISIBLE);
                }

                if ("remove".equals(mTagGtid)) {
                    holder.mPoster.setBackgroundResource(R.color.app_select_gray);
                } else {
                    holder.mPoster.setBackgroundResource(R.color.app_high_white);
                }

                // The URL may be remote or a local path; animated images start playing on their
                // own.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(generateUri(image.getUrl()))
                        .setAutoPlayAnimations(true)
                        .build();
                holder.mPoster.setController(controller);

                onBindingText(holder, note);
            }
        }
    }

    protected void onBindingText(NotesHolder holder, Note note) {
        // An empty or null summary hides the view, leaving only the title.
        String summary = note.getSummary();
        if (!TextUtils.isEmpty(summary)) {
            holder.mSummary.setVisibility(View.VISIBLE);
            holder.mSummary.setText(summary);
        } else {
            holder.mSummary.setVisibility(View.GONE);
        }
    }

    protected String onFormatting(String duration) {
        // Falls back to 0" when the duration is null or not a number, because Float.valueOf then
        // throws.
        String string = "0\"";

        try {

            float t = Float.valueOf(duration);
            string = format.format(t) + "\"";

        } catch (Exception e) { //formate exception
        }

        return string;
    }

    protected Uri generateUri(String url) {

        Uri uri;
        // A string that CharUtils.isUrlfirst accepts is parsed as a URI; anything else is taken as
        // a file path.
        if (CharUtils.isUrlfirst(url)) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.fromFile(new File(url));
        }

        return uri;
    }

    /**
     * Looks up the row's views once. base_empty serves as the audio label and base_bottom as the
     * source tip, which is set up through onBindingView here rather than on every bind.
     */
    public static class NotesHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public TextView mSummary;

        public TextView mAudio;

        public FunpinImageView mMenu;
        public HomeNoteFromLayout mFromTip;
        public SimpleDraweeView mPoster;

        public NotesHolder(View holder, View.OnClickListener listener) {
            super(holder);

            mTitle = (TextView) holder.findViewById(R.id.base_title);
            mSummary = (TextView) holder.findViewById(R.id.base_content);

            mFromTip = (HomeNoteFromLayout) holder.findViewById(R.id.base_bottom);
            mFromTip.onBindingView();

            mAudio = (TextView) holder.findViewById(R.id.base_empty);
            mMenu = (FunpinImageView) holder.findViewById(R.id.base_image);
            mPoster = (SimpleDraweeView) holder.findViewById(R.id.base_poster);

            mFromTip.setOnClickListener(listener);
            mMenu.setOnClickListener(listener);
        }
    }
}
