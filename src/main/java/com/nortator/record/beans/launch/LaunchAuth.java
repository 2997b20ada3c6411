package com.nortator.record.beans.launch;

import com.nortator.record.beans.BaseBean;
import com.nortator.record.beans.Member;

/**
 * data stays null until it is set.
 */
public class LaunchAuth extends BaseBean {

    private DataLaunchAuth data;

    public DataLaunchAuth getData() {
        return data;
    }

    public void setData(DataLaunchAuth data) {
        this.data = data;
    }

    /**
     * The member's access token and the member itself.
     */
    public static class DataLaunchAuth {

        private String token;
        private Member user;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public Member getUser() {
            return user;
        }

        public void setUser(Member user) {
            this.user = user;
        }
    }
}
