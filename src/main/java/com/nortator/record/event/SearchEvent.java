package com.nortator.record.event;

import com.nortator.record.database.models.Note;

/**
 * Posted when a note opened from the search screen changes: code 48 deletes it, 32 changes whether
 * it is public, 256 replaces its content.
 */
public class SearchEvent
{
    public int              code;
    private int             publyc;
    private Note            note;

    public SearchEvent(int code)
    {
        this.code = code;
    }

    public int getPublyc()
    {
        return publyc;
    }

    public void setPublyc(int publyc)
    {
        this.publyc = publyc;
    }

    public Note getNote()
    {
        return note;
    }

    public void setNote(Note note)
    {
        this.note = note;
    }
}
