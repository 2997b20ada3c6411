/*
 * Binds one note and its list position to a MenuActionListener, and turns a menu action code from
 * onPerform into the matching listener call. The four negative ACTION constants select tags,
 * editor, share and delete. The code -10000 is ignored, and any other code is passed on as the new
 * visibility state.
 */
package com.nortator.record.common;

import com.nortator.foundation.listener.PerformListener;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.models.Note;

public class CommonMenuHelper implements PerformListener {

    /**
     * Codes are compared by value, so a publyc state equal to one of these would be taken as that
     * action instead.
     */
    public static final int ACTION_DELETE = -80;
    public static final int ACTION_EDITOR = -48;
    public static final int ACTION_SHARE = -32;
    public static final int ACTION_TAGS = -16;

    public interface MenuActionListener {

        void onPerformTags(int position);

        void onPerformEditor(int position);

        void onPerformShare(Note note);

        void onPerformPublyc(int position, int state);

        void onPerformDelete(int position);
    }

    private int position;
    private Note note;
    private MenuActionListener listener;


    public CommonMenuHelper(MenuActionListener listener, Note note, int position) {
        this.listener = listener;
        this.position = position;
        this.note = note;
    }


    public Note getNote() {
        return note;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Private means publyc == PUBLYC_PRIVACY. The note must be non-null.
     */
    public boolean isNotePrivate() {
        return note.getPublyc() == FunpinColumn.PUBLYC_PRIVACY;
    }


    @Override
    public void onPerform(int action) {
        // -10000 means no action was chosen
        if (-10000 != action) {

            if (ACTION_SHARE == action) {

                // Share receives the note itself; the other actions receive the position.
                listener.onPerformShare(note);

            } else if (ACTION_TAGS == action) {

                listener.onPerformTags(position);

            } else if (ACTION_EDITOR == action) {

                listener.onPerformEditor(position);

            } else if (ACTION_DELETE == action) {

                listener.onPerformDelete(position);

            } else {

                // For example, onPerform(0) calls onPerformPublyc(position, 0).
                listener.onPerformPublyc(position, action);
            }
        }
    }

}
