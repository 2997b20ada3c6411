/*
 * Plain holder for one image's fields, all kept as strings, with no logic of its own.
 */
package com.nortator.record.database.values;

public class ValueImage {

    public String url;
    public String type;
    public String mode;
    public String duration;
    public String size;
    public String width;
    public String height;
}
