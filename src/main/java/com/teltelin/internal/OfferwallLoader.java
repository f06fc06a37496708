/*
 * Starts offerwall and rewarded loads for a configuration, environment and request, and reports
 * outcomes through the matching load listener rather than a return value.
 */
package com.teltelin.internal;

import com.teltelin.builder.AdRequest;
import com.teltelin.listener.TeltelinOfferwallLoadListener;
import com.teltelin.listener.TeltelinRewardedLoadListener;

public interface OfferwallLoader {

    void loadOfferwall(SdkConfiguration placement, String environment, AdRequest request,TeltelinOfferwallLoadListener listener);

    void loadRewarded(SdkConfiguration placement, String environment, AdRequest request,TeltelinRewardedLoadListener listener);
}
