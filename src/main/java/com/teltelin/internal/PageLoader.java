package com.teltelin.internal;

import kotlin.Unit;

/**
 * Loads the page for an offer and the reward for a survey payload, each as a Result.
 */
public interface PageLoader {

    Result<DeviceRegisterResponse> loadPage(DeviceRegisterRequest offer);

    Result<Unit> loadReward(SendToServerRequest offer);
}
