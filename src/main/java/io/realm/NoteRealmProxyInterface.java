/*
 * Declares a realmGet$ and realmSet$ pair for each of the 21 fields of a Note record, and each
 * pair shares one type. Ten fields are String, including imagelist and taglist. Ten are int:
 * synced, removed, expunged, sortby, modified, created, publyc and the three channel fields.
 * images is the only reference, to a single Image.
 */
package io.realm;

import com.nortator.record.database.models.Image;

public interface NoteRealmProxyInterface {
    public String realmGet$gnid();
    public void realmSet$gnid(String value);
    public int realmGet$synced();
    public void realmSet$synced(int value);
    public int realmGet$removed();
    public void realmSet$removed(int value);
    public int realmGet$expunged();
    public void realmSet$expunged(int value);
    public String realmGet$source();
    public void realmSet$source(String value);
    public int realmGet$sortby();
    public void realmSet$sortby(int value);
    public int realmGet$modified();
    public void realmSet$modified(int value);
    public int realmGet$created();
    public void realmSet$created(int value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public int realmGet$publyc();
    public void realmSet$publyc(int value);
    public String realmGet$summary();
    public void realmSet$summary(String value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public String realmGet$author();
    public void realmSet$author(String value);
    /**
     * Typed as one Image, not a list, so a Note refers to at most one Image through this field.
     */
    public Image realmGet$images();
    public void realmSet$images(Image value);
    public String realmGet$imagelist();
    public void realmSet$imagelist(String value);
    public int realmGet$addChannel();
    public void realmSet$addChannel(int value);
    public int realmGet$removeChannel();
    public void realmSet$removeChannel(int value);
    public int realmGet$updateChannel();
    public void realmSet$updateChannel(int value);
    public String realmGet$taglist();
    public void realmSet$taglist(String value);
    public String realmGet$syncFields();
    public void realmSet$syncFields(String value);
    public String realmGet$bufferFields();
    public void realmSet$bufferFields(String value);
}
