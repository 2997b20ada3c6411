/*
 * Holds one home-screen payload: the tag list, the note list, per-category counts in tagdata, and
 * the deadline and version integers.
 */
package com.nortator.record.beans.home;

import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;

import java.util.List;

public class HomeNote {

    public int deadline;

    public int version;

    public TagCount tagdata;

    public static class TagCount {

        public int all;
        public int notag;
        public int removed;
    }

    public List<Tag> taglist;

    public List<Note> list;
}
