/*
 * Plain data holder for one tag: its name, position and note count, plus integer flags and times.
 */
package com.nortator.record.database.values;

public class ValueTag {

    public String gtid;
    public String tname;
    public Integer position;
    public Integer notesNums;
    public Integer removed;
    public Integer created;
    public Integer modified;

    public Integer version;
}
