/*
 * Plain data holder for a note: its text fields, a tag list, an embedded image holder and integer
 * flags and times, with no behaviour of its own.
 */
package com.nortator.record.database.values;

import java.util.List;

public class ValueNote {

    public String gnid;
    public String title;
    public String summary;
    public String content;
    public String author;
    public String source;
    public String imagelist;
    public ValueImage images;
    public Integer sortby;
    public List<ValueTag> taglist;
    public Integer synced;
    public Integer expunged;
    public Integer publyc;
    public Integer removed;
    public Integer created;
    public Integer modified;
}
