// Stand-in for the IronSource mediation SDK (an ad service, not served here): a plain service with
// only the members AdManager calls. It holds no real ads and pays nothing: an interstitial loads
// for an initialised INTERSTITIAL unit and its show reports open, success and close; rewarded
// video, a unit AdManager does not initialise, is never available.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT {INTERSTITIAL, BANNER}

    public interface InitializationListener {
        void onInitializationComplete();
    }

    private static final Set<AD_UNIT> units = EnumSet.noneOf(AD_UNIT.class);
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        units.addAll(Arrays.asList(adUnits));
        listener.onInitializationComplete();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        interstitialReady = units.contains(AD_UNIT.INTERSTITIAL);
        // Here the load resolves inside this call, whereas the IronSource SDK loads over the
        // network and reports readiness later.
        if (interstitialReady) interstitialListener.onAdReady(new AdInfo("interstitial"));
        else interstitialListener.onAdLoadFailed(new IronSourceError("Interstitial is not initialized"));
    }

    public static void showInterstitial() {
        AdInfo info = new AdInfo("interstitial");
        if (!interstitialReady) {
            interstitialListener.onAdShowFailed(new IronSourceError("No ad to show"), info);
            return;
        }
        interstitialReady = false;
        interstitialListener.onAdOpened(info);
        interstitialListener.onAdShowSucceeded(info);
        interstitialListener.onAdClosed(info);
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void loadRewardedVideo() {
        rewardedVideoListener.onAdUnavailable();
    }

    public static void showRewardedVideo() {
        rewardedVideoListener.onAdShowFailed(new IronSourceError("No ad to show"), new AdInfo("rewarded_video"));
    }
}
