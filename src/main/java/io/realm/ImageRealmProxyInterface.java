/*
 * Declares a getter and setter pair for each of the seven fields of an Image record: url, size,
 * width, height, type, duration and mode. Every one is a String, including size, width, height and
 * duration.
 */
package io.realm;

public interface ImageRealmProxyInterface {
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$size();
    public void realmSet$size(String value);
    public String realmGet$width();
    public void realmSet$width(String value);
    public String realmGet$height();
    public void realmSet$height(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$duration();
    public void realmSet$duration(String value);
    public String realmGet$mode();
    public void realmSet$mode(String value);
}
