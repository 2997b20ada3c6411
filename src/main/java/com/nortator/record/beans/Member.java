package com.nortator.record.beans;

/**
 * The signed-in member. MemberManager reads the fields directly and stores the member as JSON.
 */
public class Member {

    String uid;
    String token;
    String nickname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Copies another member; null clears this one, which is how a member leaves.
     */
    public void onSet(Member other) {
        uid = other != null ? other.uid : null;
        token = other != null ? other.token : null;
        nickname = other != null ? other.nickname : null;
    }
}
