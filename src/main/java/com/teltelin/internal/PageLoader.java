package com.teltelin.internal;

import kotlin.Unit;

/**
 * Loads the page for an offer and the reward for a survey payload, each as a Result2.
 */
public interface PageLoader {

    Result2<DeviceRegisterResponse> loadPage(ListenerProvider offer);

    Result2<Unit> loadReward(SendToServerRequest offer);
}
