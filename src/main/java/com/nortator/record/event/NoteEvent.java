/*
 * Describes a note change that is broadcast as an event. The public code names the kind of change,
 * and the sender fills the optional position, publyc value and note through setters as it needs
 * them.
 */
package com.nortator.record.event;

import com.nortator.record.database.models.Note;

public class NoteEvent
{
    /**
     * Receivers compare code against these values by equality; nothing here checks that code is
     * one of them.
     */
    public static final int CODE_FIRST    = 0x00000010;
    public static final int CODE_SYNC     = 0x00000020;
    public static final int CODE_INSERT   = 0x00000021;
    public static final int CODE_MODIFY   = 0x00000022;
    public static final int CODE_DELETE   = 0x00000023;
    public static final int CODE_TAGLIST  = 0x00000024;
    public static final int CODE_NEWTAG   = 0x00000030;
    public static final int CODE_SHARE    = 0x40;
    public static final int CODE_PRIVATE  = 0x100;
    public static final int CODE_SEARCH   = 0x120;

    public int              code;
    /**
     * Stays -1 until setPosition is called, so a receiver can tell that no list position was
     * given.
     */
    private int             position = -1;
    private int             publyc;
    private Note            note;

    public NoteEvent(int code)
    {
        this.code = code;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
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
