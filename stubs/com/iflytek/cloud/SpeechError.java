// Stand-in for the iFlytek cloud speech service (an outside service, not rebuilt).
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int code;

    public SpeechError(int code) {
        super("speech error " + code);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
