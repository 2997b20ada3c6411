/*
 * Declares a realmGet$ and realmSet$ pair for each of the 13 fields of a Tag record. gtid, tname,
 * syncFields and bufferFields are String, and the other nine fields are int. syncFields and
 * bufferFields also appear, with the same String type, in the Note interface.
 */
package io.realm;

public interface TagRealmProxyInterface {
    public String realmGet$gtid();
    public void realmSet$gtid(String value);
    public int realmGet$removed();
    public void realmSet$removed(int value);
    public int realmGet$addChannel();
    public void realmSet$addChannel(int value);
    public int realmGet$updateChannel();
    public void realmSet$updateChannel(int value);
    public int realmGet$modified();
    public void realmSet$modified(int value);
    public int realmGet$created();
    public void realmSet$created(int value);
    public String realmGet$tname();
    public void realmSet$tname(String value);
    public int realmGet$position();
    public void realmSet$position(int value);
    public int realmGet$version();
    public void realmSet$version(int value);
    public int realmGet$notesNums();
    public void realmSet$notesNums(int value);
    public int realmGet$minSortby();
    public void realmSet$minSortby(int value);
    public String realmGet$syncFields();
    public void realmSet$syncFields(String value);
    public String realmGet$bufferFields();
    public void realmSet$bufferFields(String value);
}
