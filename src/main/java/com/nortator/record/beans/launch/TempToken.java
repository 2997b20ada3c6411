/*
 * Response wrapper whose data carries two strings, temptoken and access, each exposed through
 * plain getters and setters; data stays null until setData is called.
 */
package com.nortator.record.beans.launch;

import com.nortator.record.beans.BaseBean;

public class TempToken extends BaseBean {

    private DataTempToken data;

    public DataTempToken getData() {
        return data;
    }

    public void setData(DataTempToken data) {
        this.data = data;
    }

    public static class DataTempToken {

        private String temptoken;
        private String access;

        public String getTemptoken() {
            return temptoken;
        }

        public void setTemptoken(String temptoken) {
            this.temptoken = temptoken;
        }

        public String getAccess() {
            return access;
        }

        public void setAccess(String access) {
            this.access = access;
        }
    }
}
