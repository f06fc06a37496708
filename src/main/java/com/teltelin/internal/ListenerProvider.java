/*
 * Supplies the current reward and event listeners; callers here null-check both.
 */
package com.teltelin.internal;

import com.teltelin.listener.TeltelinEventListener;
import com.teltelin.listener.TeltelinRewardListener;

public interface ListenerProvider {
    TeltelinRewardListener getRewardListener();

    TeltelinEventListener getEventListener();
}
