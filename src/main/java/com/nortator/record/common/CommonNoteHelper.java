/*
 * Abstract base that ties a note adapter, supplied by subclasses together with a layout manager,
 * to the note store from BaseNoteHelper. It keeps the list and the store in step when notes are
 * added, removed or change visibility. It turns a recording into a stored note by converting its
 * PCM file to MP3 and building the media HTML. It also clears the list on logout and works out the
 * smallest sort key for a tag's list.
 */
package com.nortator.record.common;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.nortator.record.ConstantFunpin;
import com.nortator.record.R;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.helper.BaseNoteHelper;
import com.nortator.record.database.helper.TagsRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;
import com.nortator.sound.LameUtils;
import com.nortator.utils.CharUtils;

import java.text.DecimalFormat;

public abstract class CommonNoteHelper extends BaseNoteHelper {

    /**
     * The activity passed in, kept as a Context for string lookups and for the tags store.
     */
    private Context context;

    public CommonNoteHelper(Activity activity) {
        super(activity);
        this.context = activity;
    }

    public Context getContext() {
        return context;
    }

    public abstract CommonNoteAdapter getAdapter();

    public abstract LinearLayoutManager getLayoutManager();

    @Override
    public void onMemberLogin(boolean isLogin) {
        // On logout the list is emptied and loading is marked unfinished before the base class
        // handles the change.
        if (!isLogin) {
            getAdapter().setupData(null);
            getAdapter().setLoadingFinish(false, false);
        }
        super.onMemberLogin(isLogin);
    }

    public Note onInsert(String path, String split, String tag, float duration) {
        // Only the extension is swapped, so "/rec/a.pcm" becomes "/rec/a.mp3"; LameUtils is given
        // both paths, and the HTML points at the MP3 path.
        String mp3 = path.replace(".pcm", ".mp3");
        LameUtils lameUtils = new LameUtils(path, mp3);
        lameUtils.execute();

        // The trailing double quote in these patterns is kept literally: a duration of 7.25 gives
        // 7.25 " for data-duration and 7 " for the label.
        DecimalFormat format = new DecimalFormat("#0.00 \"");
        DecimalFormat durationFormat = new DecimalFormat("#0 \"");
        String html;
        // A non-empty split marks the audio as translated and shows it after the media block;
        // otherwise the block carries the translate-error text and a retry link.
        if(!TextUtils.isEmpty(split)) {
            html = String.format("<div contenteditable=\"false\" class=\"media\"><a href=\"#\" data-translated=\"1\" data-media=\"%s\" data-type=\"audio/mp3\" data-duration=\"%s\"><span>%s</span></a><div class=\"res\">%s</div></div>%s",
                    mp3, format.format(duration), durationFormat.format(duration)
                    , context.getString(R.string.home_note_translate), split);
        } else {
            html = String.format("<div contenteditable=\"false\" class=\"media\"><a href=\"#\" data-translated=\"0\" data-media=\"%s\" data-type=\"audio/mp3\" data-duration=\"%s\"><span>%s</span></a><div class=\"res\">%s<a href=\"#\">%s</a></div></div>%s",
                    mp3, format.format(duration),
                    durationFormat.format(duration), context.getString(R.string.home_note_translate_error),
                    context.getString(R.string.home_note_translate_try), split);
        }
        // The title is derived from the record label followed by the split text.
        String title = CharUtils.getTitle(context.getString(R.string.home_note_function_record) + split);
        // Recordings are stored private and not added to the adapter; the caller must show
        // the returned note.
        return getNoteRealm().onInsert(title, html, MemberManager.getNickName(), tag, FunpinColumn.PUBLYC_PRIVACY);
    }

    public void onInsert(String title, String html, String tag, int publyc) {
        Note note = getNoteRealm().onInsert(title, html, MemberManager.getNickName(), tag, publyc);
        // A new note goes to the top of the list, at position 0.
        getAdapter().insertItem(0, note);
    }

    public void onModifyPublyc(int position, int publyc) {
        Note note = getAdapter().getItem(position);
        getNoteRealm().onModifyPublyc(note, publyc);
        // The store is updated before the row is redrawn.
        getAdapter().notifyItemChanged(position);
    }

    public void onRemove(int position) {
        // Proceeds only when the list is non-empty and the adapter's mapped position for this
        // index lies within the data size; otherwise nothing is removed.
        if(getAdapter().getAdapterData().size() > 0 &&
                getAdapter().getAdapterData().size() > getAdapter().getItemPosition(position)) {
            Note note = getAdapter().removeItem(position);
            // The note is removed from the adapter first, then from the store, using the note the
            // adapter returned.
            getNoteRealm().onRemove(note);
        }
    }

    public int generateMinSortby(String tagID) {
        // A new TagsRealmHelper is created on each call.
        TagsRealmHelper tagsRealmHelper = new TagsRealmHelper(getContext());
        int sortby;
        // "" is the untagged list, "no" the unsynced list, "remove" the trash
        if ("".equals(tagID)) {
            Tag tag = tagsRealmHelper.getTagByPosition(ConstantFunpin.POSITION_ALL);
            sortby = tag.getMinSortby();
            // For the all-notes and untagged lists, a non-positive minimum falls back to a freshly
            // generated sort key from the note store.
            if (sortby <= 0) {
                sortby = getNoteRealm().generateSortby();
            }
        } else if ("no".equals(tagID)) {
            Tag tag = tagsRealmHelper.getTagByPosition(ConstantFunpin.POSITION_NOTAG);
            sortby = tag.getMinSortby();
            if (sortby <= 0) {
                sortby = getNoteRealm().generateSortby();
            }
        } else if("remove".equals(tagID)) {
            sortby = 0;
        } else {
            Tag tag = tagsRealmHelper.getTagByID(tagID);
            if (tag != null) {
                sortby = tag.getMinSortby();
                // For a specific tag, a non-positive minimum gives 0, as does a tag that is not
                // found, or the trash.
                if (sortby <= 0) {
                    sortby = 0;
                }
            } else {
                sortby = 0;
            }
        }
        return sortby;
    }

}
