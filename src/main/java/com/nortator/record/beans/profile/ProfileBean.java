/*
 * Holds four profile strings, nickname, signature, avatar and mail, with plain getters and setters
 * that neither check nor convert, so any field left out of the source stays null.
 */
package com.nortator.record.beans.profile;

/**
 * The member's profile as /user/info answers it and as it is cached in the preferences.
 */
public class ProfileBean {

    private String nickname;
    private String signature;
    private String avatar;
    private String mail;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
