/*
 * Holds the field names used in Realm queries on tags and notes, plus the int values stored in
 * those fields. The three channel names also serve as field names: a record with one of them set
 * to 1 is waiting to be pushed as an add, update or removal. The tag and note constants share the
 * same text for modified, created and removed.
 */
package com.nortator.record.database;

/**
 * Funpin Realm Schema Define
 */
public class FunpinColumn {

    /**
     * major channel
     */
    public static final String REMOVE_CHANNEL = "removeChannel";
    public static final String ADD_CHANNEL = "addChannel";
    public static final String UPDATE_CHANNEL = "updateChannel";

    /**
     * Values for the note publyc field.
     */
    public static final int PUBLYC_PRIVACY = 0;
    public static final int PUBLYC_PUBLIC = 1;

    /**
     * Queries treat a removed field equal to STATUS_NORMAL (0) as live, and removal code writes 1.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_OPERATE = 1;

    /**
     * Tag Columns
     *
     */
    public static final String TAG_GTID = "gtid";
    public static final String TAG_TNAME = "tname";
    /**
     * Count of notes kept on a tag; TagsRealmHelper resets it to 0 and increments it.
     */
    public static final String TAG_NUMS = "notesNums";
    public static final String TAG_MODIFIED = "modified";
    public static final String TAG_CREATED = "created";
    public static final String TAG_REMOVED = "removed";
    public static final String TAG_VERSION = "version";
    public static final String TAG_POSITION = "position";

    /**
     * Note Columns
     *
     */
    public static final String NOTE_GNID = "gnid";
    public static final String NOTE_TITLE = "title";
    public static final String NOTE_SUMMARY = "summary";
    public static final String NOTE_MODIFIED = "modified";
    public static final String NOTE_CREATED = "created";
    public static final String NOTE_REMOVED = "removed";
    public static final String NOTE_EXPUNGED = "expunged";
    public static final String NOTE_PUBLYC = "publyc";
    public static final String NOTE_SORTBY = "sortby";
    public static final String NOTE_CONTENT = "content";
    public static final String NOTE_IMAGELIST = "imagelist";
    public static final String NOTE_TAGLIST = "taglist";
    public static final String NOTE_AUTHOR = "author";
    public static final String NOTE_SOURCE = "source";
    public static final String NOTE_IMAGES = "images";


}
