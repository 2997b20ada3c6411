/*
 * Realm-stored media record for a note, holding a type, a mode derived from it, a url, and width,
 * height, size and duration values, all kept as strings. Setting the type also recomputes the
 * mode, and equality depends on the url alone.
 */
package com.nortator.record.database.models;

import android.text.TextUtils;

import com.nortator.record.activity.editor.EditorCompat;

import io.realm.RealmObject;

/**
 * 笔记的图片
 */
public class Image extends RealmObject {

    private String type;
    private String mode;

    private String url;

    private String width;
    private String height;
    private String size;
    private String duration;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        // The mode is always recomputed from the new type through EditorCompat.generateMode,
        // overwriting any mode set earlier, so setMode must come after setType to keep a custom
        // mode.
        setMode(EditorCompat.generateMode(type));
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Only url decides equality, and TextUtils.equals counts two null urls as equal, so two
        // images without a url compare equal; Note.setImages uses this equals to spot a changed
        // image.
        Image note = (Image) o;

        //只根据 url 进行判断
        return TextUtils.equals(getUrl(), note.getUrl());

    }

}
