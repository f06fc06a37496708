/*
 * Decides on each call which ad network serves an interstitial or rewarded video, and reports each
 * lifecycle step to AppAnalytics. The constructor initialises Unity Ads, Teltelin and IronSource
 * only when SharedPreferencesHelper says the ad-watch period has expired, and both show methods
 * check that flag again. Rewarded outcomes from IronSource and Unity are published as AdRxBus
 * events, while a Teltelin reward instead saves a new ad-watch date. The listener fields are
 * initialised before the constructor body runs, so they already exist when it registers them with
 * each SDK.
 */
package lastseen.io;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.LogUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.teltelin.Teltelin;
import com.teltelin.builder.InitOptions;
import com.teltelin.listener.TeltelinEventListener;
import com.teltelin.listener.TeltelinException;
import com.teltelin.listener.TeltelinInitListener;
import com.teltelin.listener.TeltelinReward;
import com.teltelin.listener.TeltelinRewardListener;
import com.teltelin.listener.TeltelinRewardedInfo;
import com.teltelin.listener.TeltelinRewardedLoadListener;
import com.teltelin.listener.TeltelinShowListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.Date;

/**
 * Wraps three ad networks behind one object. Interstitials and rewarded videos go to IronSource
 * first and fall back to Unity Ads, and Teltelin serves its own rewarded placement. This class also
 * receives all Teltelin callbacks. Nothing initialises unless the stored ad-watch period has
 * expired.
 */
public class AdManager implements TeltelinInitListener, TeltelinShowListener, TeltelinRewardedLoadListener, TeltelinEventListener, TeltelinRewardListener {
    private static final String TAG = "AdManagerLogs";
    /**
     * Unity placement for interstitials; it is loaded after Unity initialisation and loaded again
     * by showListener each time an interstitial show completes.
     */
    private final String adUnitId = "Interstitial_Android";

    Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Unity placement for rewarded videos; it is loaded once after Unity initialisation, and
     * nothing in this class loads it again after a show.
     */
    private final String adUnitId_rewarded = "Rewarded_Android";
    /**
     * Registered with IronSource in the constructor. Only a show failure or a reward becomes an
     * AdRxBus event; the other callbacks log or do nothing.
     */
    private final LevelPlayRewardedVideoListener rewardedVideoListener = new LevelPlayRewardedVideoListener() {
        @Override
        public void onAdAvailable(AdInfo adInfo) {
            LUtils.INSTANT().d(TAG, "irs rewarded ad is loaded");
        }

        @Override
        public void onAdUnavailable() {
            LUtils.INSTANT().d(TAG, "irs rewarded ad is unavailable");
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            LUtils.INSTANT().d(TAG, "irs rewarded failed to show");
            // A failed IronSource show is reported as REWARDED_UNCOMPLETED, whereas a failed Unity
            // rewarded show sends REWARDED_UNAVAILABLE, so subscribers see different statuses for
            // a show failure depending on which network was used.
            AdRxBus.sendEvent(AdRxBus.AD_STATUS.REWARDED_UNCOMPLETED);
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            // This is the only IronSource path that emits REWARDED_COMPLETED; closing the ad
            // without this callback emits nothing.
            AdRxBus.sendEvent(AdRxBus.AD_STATUS.REWARDED_COMPLETED);
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
        }
    };
    /**
     * Game ID handed to UnityAds.initialize in the constructor.
     */
    String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Registered with IronSource for interstitials. Its callbacks only log and track analytics, so
     * an IronSource interstitial never produces an AdRxBus event, and none of them requests the
     * next interstitial; that request happens only in the IronSource init callback.
     */
    private final LevelPlayInterstitialListener levelPlayInterstitialListener = new LevelPlayInterstitialListener() {
        @Override
        public void onAdReady(AdInfo adInfo) {
            LUtils.INSTANT().d(TAG, "IronSource interstitial ad loaded  , info : " + adInfo.getAdUnit());
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("IronSource Ad loaded");
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            LUtils.INSTANT().d(TAG, "IronSource field to load : " + ironSourceError.getErrorMessage());
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("IronSource field to load : " + ironSourceError.getErrorMessage());
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("IronSource Ad opened");
        }

        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("IronSource Ad show succeeded");
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("IronSource ad failed to show");
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {

        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
        }
    };
    /**
     * Shared by both Unity placements at initialisation and by the interstitial reload. It only
     * logs and tracks, so a failed load surfaces later, when a show call reaches the show
     * listener's failure callback.
     */
    private final IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            LUtils.INSTANT().d(TAG, "Loaded : placement : " + placementId);
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Loaded : placement : " + placementId);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            LUtils.INSTANT().d(TAG, "Unity Ads failed to load ad for " + placementId
                    + " with error: [" + error + "] " + message);
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Unity Ads failed to load ad for " + placementId
                    + " with error: [" + error + "] " + message);
        }
    };
    /**
     * Show listener for the Unity interstitial placement; none of its callbacks emit AdRxBus
     * events.
     */
    private final IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId,
                                          UnityAds.UnityAdsShowError error,
                                          String message) {
            LUtils.INSTANT().d(TAG, "Unity Ads failed to show ad for " + placementId
                    + " with error: [" + error + "] " + message);
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Unity Ads failed to show ad for " + placementId
                    + " with error: [" + error + "] " + message);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            LUtils.INSTANT().d(TAG, "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            LUtils.INSTANT().d(TAG, "onUnityAdsShowClick: " + placementId);
        }

        // Every completion state, including skipped, triggers a reload of the interstitial
        // placement. The next showInterstitialAd call then has an ad queued.
        @Override
        public void onUnityAdsShowComplete(String placementId,
                                           UnityAds.UnityAdsShowCompletionState state) {

            LUtils.INSTANT().d(TAG, "onUnityAdsShowComplete: " + placementId);
            // The reload is skipped when Unity reports it is not initialised, leaving the
            // placement empty until something loads it again.
            if (UnityAds.isInitialized()) {
                UnityAds.load(adUnitId, loadListener);
                AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("onUnityAdsShowComplete: " + placementId + " new ad is loading");
            }
        }
    };

    /**
     * Show listener for the Unity rewarded placement. A show failure maps to REWARDED_UNAVAILABLE,
     * a completion maps to one of two statuses, and start or click emit nothing.
     */
    private IUnityAdsShowListener showListener_reward = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            LUtils.INSTANT().d("UnityAdsExample", "Unity Ads failed to show ad for " + placementId
                    + " with error: [" + error + "] " + message);
            AdRxBus.sendEvent(AdRxBus.AD_STATUS.REWARDED_UNAVAILABLE);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            LogUtils.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            LUtils.INSTANT().d("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            LUtils.INSTANT().d("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            // Only the COMPLETED state counts as earned; SKIPPED or any other completion state is
            // reported as REWARDED_UNCOMPLETED.
            if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED))
                AdRxBus.sendEvent(AdRxBus.AD_STATUS.REWARDED_COMPLETED);
            else AdRxBus.sendEvent(AdRxBus.AD_STATUS.REWARDED_UNCOMPLETED);
        }
    };

    /**
     * Each new instance repeats the Unity and IronSource initialisation and re-registers the
     * IronSource listeners. Teltelin is guarded by isInitialized, so its listeners keep pointing
     * at the first instance that initialised it.
     */
    public AdManager(Activity activity) {
        LUtils.INSTANT().d(TAG, "init");
        // While the ad-watch period is still running, no SDK is initialised. Later show calls then
        // either find the period still live or find Unity not initialised, and in both cases they
        // only log.
        if (SharedPreferencesHelper.INSTANT(activity).isAdWatchExpired()) {
            UnityAds.initialize(activity, unityGameID, false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    LUtils.INSTANT().d(TAG, "Unity Initialization Complete");
                    // Both Unity placements are requested here, once the SDK has reported that it
                    // is ready.
                    UnityAds.load(adUnitId, loadListener);
                    UnityAds.load(adUnitId_rewarded, loadListener);
                    AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Unity Initialization Complete");
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    LUtils.INSTANT().d(TAG, "Initialization Error : " + message);
                    AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Initialization Error : " + message);
                }
            });

            // testMode(false) makes Teltelin serve live ads rather than test ads.
            InitOptions options = new InitOptions.Builder()
                    .testMode(false)
                    .build();

            // The reward and event listeners are set before initialize, so callbacks fired during
            // or after initialisation reach this instance. The onSuccess callback passed as this
            // then starts the rewarded load.
            if (!Teltelin.isInitialized()) {
                Teltelin.setRewardListener(this);
                Teltelin.setEventListener(this);

                Teltelin.initialize(activity, "YOUR_TELTELIN_APP_ID", this, options);
            }

            // The listeners are set before IronSource.init, so the load calls made from its
            // completion callback report back through them.
            IronSource.setLevelPlayRewardedVideoListener(rewardedVideoListener);
            IronSource.setLevelPlayInterstitialListener(levelPlayInterstitialListener);
            // Initialisation covers the INTERSTITIAL and BANNER units. On completion, an
            // interstitial and a rewarded video are each requested only if one is not already
            // ready, so repeated construction does not queue duplicate loads.
            IronSource.init(activity, activity.getString(R.string.IRSC_ID), () -> {
                LUtils.INSTANT().d(TAG, "IronSource initialization completed");
                if (!IronSource.isInterstitialReady()) {
                    IronSource.loadInterstitial();
                }
                if (!IronSource.isRewardedVideoAvailable()) {
                    IronSource.loadRewardedVideo();
                }

                AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("IronSource initialization completed");
            }, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
            // Runs the IronSource integration check for this activity, which writes its findings
            // to the log.
            IntegrationHelper.validateIntegration(activity);
        } else {
            LUtils.INSTANT().d(TAG, "The ad watch still live");
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("The ad watch still live");
        }
    }

    /**
     * Called only from onSuccess, so the Teltelin rewarded placement is requested once per
     * successful initialisation.
     */
    private void loadRewardedAd() {
        // The result arrives in onRewardedLoaded or onRewardedLoadFailed on this instance, and
        // both only log. Readiness is never stored here; isRewardLoaded asks Teltelin directly.
        Teltelin.loadRewardedAd("YOUR_TELTELIN_PLACEMENT_ID", this, null);
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("request load rewarded ad");
    }

    /**
     * Shows the Teltelin placement without checking isRewardLoaded. Callers are expected to check
     * first.
     */
    public void showTeltelinRewardedAd() {
        // Passing this routes the show callbacks to this class's listener methods, which only log
        // and track. The reward itself arrives separately in onRewardReceived, through the reward
        // listener set in the constructor.
        Teltelin.showPlacement("YOUR_TELTELIN_PLACEMENT_ID", this, null);
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("request show rewarded ad");
    }

    public boolean isRewardLoaded() {
        // Queries Teltelin on every call instead of keeping a flag set by onRewardedLoaded.
        return Teltelin.isPlacementLoaded("YOUR_TELTELIN_PLACEMENT_ID");
    }

    /**
     * Three checks apply in order: the ad-watch period must have expired, Unity must be
     * initialised, and then IronSource is used if an interstitial is ready, with Unity used
     * otherwise. Because the Unity check comes first, a ready IronSource interstitial is not shown
     * while Unity is uninitialised.
     */
    public void showInterstitialAd(Activity activity) {
        if (SharedPreferencesHelper.INSTANT(activity).isAdWatchExpired()) {
            if (UnityAds.isInitialized()) {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                    AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("show IronSource Interstitial");
                } else {
                    // The Unity placement is shown without checking that it has loaded; if it has
                    // not, the result comes back through showListener's failure callback, which
                    // only logs.
                    UnityAds.show(activity, adUnitId, new UnityAdsShowOptions(), showListener);
                    AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("show Unity Interstitial");
                }
            } else {
                LUtils.INSTANT().d(TAG, "Unity Ads Interstitial ad is not available");
                AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Unity Ads Interstitial ad is not available");
            }
        } else {
            LUtils.INSTANT().d(TAG, "User reward is not Expired yet");
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("User reward is not Expired yet");
        }
    }

    /**
     * Uses the same gating as showInterstitialAd. Callers learn the outcome only through AdRxBus,
     * and when the period is still live or Unity is not initialised nothing is emitted, so a
     * subscriber waiting for a rewarded result gets no event.
     */
    public void showRewardedAd(Activity activity) {
        if (SharedPreferencesHelper.INSTANT(activity).isAdWatchExpired()) {
            if (UnityAds.isInitialized()) {
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo();
                    AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("show IronSource Interstitial");
                } else {
                    // The Unity fallback uses showListener_reward, which turns the Unity result
                    // into an AdRxBus event.
                    UnityAds.show(activity, adUnitId_rewarded, new UnityAdsShowOptions(), showListener_reward);
                    AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("show Unity Interstitial");
                }
            } else {
                LUtils.INSTANT().d(TAG, "Unity Ads Interstitial ad is not available");
                AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Unity Interstitial ad is not available");
            }
        } else {
            LUtils.INSTANT().d(TAG, "User reward is not Expired yet");
            AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("User reward is not Expired yet");
        }

    }

    /**
     * Teltelin completion only logs and tracks; the reward is handled in onRewardReceived.
     */
    @Override
    public void onComplete(String placementId) {
        LUtils.INSTANT().d(TAG, "Complete : " + placementId);
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("rewarded ad completed");
    }

    @Override
    public void onStart(String placementId) {
        LUtils.INSTANT().d(TAG, "Star : " + placementId);
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("rewarded ad started");
    }

    @Override
    public void onClick(String placementId) {

    }

    /**
     * Ineligible or rejecting users emit no AdRxBus event, and no ad-watch date is saved for them.
     */
    @Override
    public void onUserNotEligible(String placementId) {
        LUtils.INSTANT().d(TAG, "User not eligible : " + placementId);
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("User not  eligible for  rewarded ad");
    }

    @Override
    public void onUserReject(String placementId) {
        LUtils.INSTANT().d(TAG, "User reject  : " + placementId);
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("User rejected for  rewarded ad");
    }

    @Override
    public void onError(TeltelinException error) {
        LUtils.INSTANT().d(TAG, "Error  : " + error.getMessage());
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Rewarded ad Error : " + error.getMessage());
    }

    /**
     * Teltelin init success. The rewarded ad is loaded only here, so a failed init leaves
     * isRewardLoaded false.
     */
    @Override
    public void onSuccess() {
        loadRewardedAd();
    }

    @Override
    public void onRewardReceived(TeltelinReward reward) {
        LUtils.INSTANT().d(TAG, "User Rewarded  : " + reward.getPlacementId());
        // Only a Teltelin reward restarts the ad-watch period. IronSource and Unity rewards only
        // emit AdRxBus events here, and this class does not save a date for them.
        SharedPreferencesHelper.INSTANT(App.getContext()).saveAdWatchDate(new Date().getTime());
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("User Reward Received ");
    }

    @Override
    public void onRewardedLoadFailed(String placementId, TeltelinException error) {
        LUtils.INSTANT().d(TAG, "Failed : " + error.getMessage());
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("rewarded ad failed to load : " + error.getMessage());
    }

    @Override
    public void onRewardedLoaded(String placementId, TeltelinRewardedInfo info) {
        LUtils.INSTANT().d(TAG, "On Loaded  : " + placementId + " " + info);
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Rewarded ad load : " + info.toString());
    }

    @Override
    public void onClosed(String placementId) {
        LUtils.INSTANT().d(TAG, "Rewarded video closed : " + placementId);
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Rewarded ad closed  ");
    }

    @Override
    public void onOpened(String placementId) {
        LUtils.INSTANT().d(TAG, "Rewarded : " + placementId);
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Rewarded ad opened");
    }

    @Override
    public void onShowFailed(String placementId, TeltelinException error) {
        LUtils.INSTANT().d(TAG, "Failed : " + error.getMessage());
        AppAnalytics.INSTANT(App.getContext()).trackAdStatusEvent("Rewarded ad failed to show");
    }
}
