/*
 * Reports an action code to a listener; three constants name the dismiss, positive and negative
 * outcomes.
 */
package com.nortator.foundation.listener;

public interface PerformListener {
    public final static int DISMISS = -10000;
    public final static int POSITIVE = -20000;
    public final static int NEGATIVE = -30000;

    public void onPerform(int action);
}
