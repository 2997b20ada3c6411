/*
 * Carries a login or logout action code, delivered as an event to listeners.
 */
package com.nortator.record.event;

public class LoginEvent
{
    public static final int ACTION_IN  = 0x00000010;
    public static final int ACTION_OUT = 0x00000020;

    public int action;

    public LoginEvent(int code)
    {
        action = code;
    }
}
