package com.nortator.record.beans.launch;

/**
 * The answer to a third-party sign-in: the same token and member as a registration.
 */
public class LaunchAuth extends LaunchRegister {
}
