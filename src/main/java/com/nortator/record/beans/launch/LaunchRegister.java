/*
 * Carries the answer to a registration: status and message come from BaseBean, and the nested
 * DataLaunchRegister holds the access token together with the Member; LaunchAuth reuses this shape
 * for third-party sign-in.
 */
package com.nortator.record.beans.launch;

import com.nortator.record.beans.BaseBean;
import com.nortator.record.beans.Member;

/**
 * data stays null until it is set.
 */
public class LaunchRegister extends BaseBean {

    private DataLaunchRegister data;

    public DataLaunchRegister getData() {
        return data;
    }

    public void setData(DataLaunchRegister data) {
        this.data = data;
    }

    /**
     * The member's access token and the member itself.
     */
    public static class DataLaunchRegister {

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
