package com.nortator.record.beans;

/**
 * The envelope of every server answer: status 1 means success, message explains the rest.
 */
public class BaseBean {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
