/*
 * Turns events sent back from the ad screen into state changes on a PlacementManager and into
 * listener callbacks. Each event is read as an AdEvent from the "placement_result" entry. Present
 * and Close add and remove the placement id in openPlacements, which isShowing reads, and also
 * notify the show listener. Invalidate runs the dismiss handler, and the remaining events go to
 * the event or reward listener supplied by the manager's provider. A result that carries no
 * readable event is logged as an error.
 */
package com.teltelin.internal;

import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.teltelin.listener.TeltelinEventListener;
import com.teltelin.listener.TeltelinRewardListener;
import com.teltelin.listener.TeltelinShowListener;

import java.io.Serializable;

public final class EventResultReceiver extends ResultReceiver {

    public final PlacementManager placementManager;
    public final TeltelinShowListener showListener;
    public final String placementId;

    /**
     * No Handler is given to super, so onReceiveResult is not posted to any particular looper
     * thread.
     */
    public EventResultReceiver(PlacementManager placementManager, ThreadSafeShowListener showListener,
            String placementId) {
        super(null);
        this.placementManager = placementManager;
        // May be null when show was called without a callback; every use checks for null first.
        this.showListener = showListener;
        this.placementId = placementId;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        // Result code 1 carries a placement event in the bundle
        if (resultCode == 1) {
            AdEvent adEvent = null;
            if (resultData != null) {
                // The typed getSerializable overload exists only from API 33. Older versions use
                // the untyped call and keep the value only if it is an AdEvent, so a value of any
                // other type is treated as missing.
                if (Build.VERSION.SDK_INT >= 33) {
                    adEvent = resultData.getSerializable("placement_result", AdEvent.class);
                } else {
                    Serializable serializable = resultData.getSerializable("placement_result");
                    adEvent = serializable instanceof AdEvent ? (AdEvent) serializable : null;
                }
            }

            if (adEvent != null) {
                // The id is added before onOpened runs, so isShowing already reports true inside
                // that callback.
                if (adEvent instanceof AdEvent.Present) {
                    placementManager.openPlacements.add(placementId);
                    if (showListener != null) {
                        showListener.onOpened(placementId);
                    }
                } else if (adEvent instanceof AdEvent.Close) {
                    // The id is removed before onClosed runs, so isShowing already reports false
                    // inside that callback.
                    placementManager.openPlacements.remove(placementId);
                    if (showListener != null) {
                        showListener.onClosed(placementId);
                    }
                } else if (adEvent instanceof AdEvent.Invalidate) {
                    // Invalidate produces no listener callback; only the dismiss use case runs for
                    // this placement.
                    placementManager.dismissAdHandler.execute(placementId);
                } else if (adEvent instanceof AdEvent.UserNotEligible) {
                    // Listeners are fetched from the provider for each event, so the currently
                    // registered one is used, and a null listener means the event is skipped.
                    TeltelinEventListener listener = placementManager.listenerProvider.getEventListener();
                    if (listener != null) {
                        listener.onUserNotEligible(placementId);
                    }
                } else if (adEvent instanceof AdEvent.Complete) {
                    TeltelinEventListener listener = placementManager.listenerProvider.getEventListener();
                    if (listener != null) {
                        listener.onComplete(placementId);
                    }
                } else if (adEvent instanceof AdEvent.Click) {
                    TeltelinEventListener listener = placementManager.listenerProvider.getEventListener();
                    if (listener != null) {
                        listener.onClick(placementId);
                    }
                } else if (adEvent instanceof AdEvent.UserReject) {
                    TeltelinEventListener listener = placementManager.listenerProvider.getEventListener();
                    if (listener != null) {
                        listener.onUserReject(placementId);
                    }
                } else if (adEvent instanceof AdEvent.Reward) {
                    TeltelinRewardListener listener = placementManager.listenerProvider.getRewardListener();
                    if (listener != null) {
                        // Unlike the other callbacks, the reward callback receives the reward
                        // object and no placement id.
                        listener.onRewardReceived(((AdEvent.Reward) adEvent).getReward());
                    }
                } else if (adEvent instanceof AdEvent.Start) {
                    TeltelinEventListener listener = placementManager.listenerProvider.getEventListener();
                    if (listener != null) {
                        listener.onStart(placementId);
                    }
                } else if (adEvent instanceof AdEvent.Error && showListener != null) {
                    showListener.onShowFailed(placementId, ((AdEvent.Error) adEvent).getUnderlying().getTeltelinException());
                }
            } else {
                // Reached when the bundle is missing, when the key is absent, or when the value is
                // of another type; the bundle's string form goes into the logged error.
                placementManager.eventLog.onResult(new Result.Error.ReceivedPlacementResultWithNoData(String.valueOf(resultData)));
            }
        }
    }
}
