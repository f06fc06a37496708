/*
 * Shows, checks and dismisses ad placements. show looks an id up through PlacementLookup and, for
 * a rewarded or offerwall entry, starts AdActivity with the id, play options and an
 * EventResultReceiver. That receiver writes open state and fires listeners using the fields held
 * here. Dismissal and initialization never touch the activity directly; they broadcast stop
 * commands with the local "EventBus" action. openPlacements is a concurrent set, written by
 * receivers and read by isShowing.
 */
package com.teltelin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teltelin.builder.AdOptions;
import com.teltelin.internal.presentation.AdActivity;
import com.teltelin.listener.TeltelinException;
import com.teltelin.listener.TeltelinShowListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class PlacementManager implements AdShower {

    public PlacementManager(
            PlacementLookup placementCache,
            DismissAdHandler dismissAdHandler,
            Executor executor,
            ListenerRegistry listenerProvider,
            ResultCallback eventLog) {
        this.placementCache = placementCache;
        this.dismissAdHandler = dismissAdHandler;
        this.executor = executor;
        this.listenerProvider = listenerProvider;
        this.eventLog = eventLog;
        // ConcurrentHashMap.newKeySet needs API 24; older devices get a synchronized HashSet,
        // which is equally safe for single add, remove and contains calls.
        this.openPlacements = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                ConcurrentHashMap.newKeySet() :
                Collections.synchronizedSet(new HashSet<>());
    }

    @Override
    public final void show(Context activityContext, AdOptions options, String placementId, TeltelinShowListener showCallback) {
        // The caller's callback is wrapped together with the executor. A null callback leaves no
        // listener, so failures are not reported.
        ThreadSafeShowListener threadSafeShowListener = showCallback != null ?
                new ThreadSafeShowListener(executor, showCallback) : null;

        // Blank ids, including whitespace-only ones, fail before any lookup.
        if (StringsKt.isBlank(placementId)) {
            if (threadSafeShowListener != null) {
                threadSafeShowListener.onShowFailed(placementId, TeltelinException.EmptyPlacementId.INSTANCE);
            }
            return;
        }
        Result<CacheEntry> result = placementCache.execute(placementId);
        if (result instanceof Result.Success) {
            CacheEntry value = ((Result.Success<CacheEntry>) result).getData();
            // Rewarded and offerwall entries launch the same way; a successful entry of any other
            // type is neither launched nor reported.
            if (value instanceof RewardedPlacement) {
                launchAd(activityContext, value, options, threadSafeShowListener);
            } else if (value instanceof OfferwallPlacement) {
                launchAd(activityContext, value, options, threadSafeShowListener);
            }
        } else if (result instanceof Result.Error) {
            if (threadSafeShowListener != null) {
                // Every lookup error, including NotSupported and CachedWebView, becomes
                // PlacementUnavailable for this id.
                threadSafeShowListener.onShowFailed(placementId, new TeltelinException.PlacementUnavailable(placementId));
            }
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public final boolean isReady(String placementId) {
        // Ready means the lookup that show runs would succeed now.
        Result<CacheEntry> result = placementCache.execute(placementId);
        return result instanceof Result.Success;
    }

    /**
     * Everything the activity needs travels in intent extras, and the receiver carries the results
     * back. NEW_TASK allows starting from a non-activity context, and EXCLUDE_FROM_RECENTS keeps
     * the ad out of the recents list.
     */
    public final void launchAd(Context activityContext, CacheEntry presentation, AdOptions options, ThreadSafeShowListener showCallback) {
        EventResultReceiver eventResultReceiver = new EventResultReceiver(this, showCallback, presentation.getKey());
        String placementId = presentation.getKey();
        Boolean muted = options.getMuted();
        // Muting defaults to true when the options leave it unset.
        PlayOptions playOptions = new PlayOptions(muted != null ? muted.booleanValue() : true);
        Intent intent = new Intent();
        intent.setClass(activityContext, AdActivity.class);
        intent.setAction(AdActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("placement_id", placementId);
        intent.putExtra("orientation", playOptions);
        intent.putExtra("event_result_receiver", eventResultReceiver);
        activityContext.startActivity(intent);
    }

    @Override
    public final boolean isShowing(String placementId) {
        // Showing means currently opened, meaning Opened was received without a later Closed.
        return openPlacements.contains(placementId);
    }

    /**
     * Only broadcasts a Stop command for this id. openPlacements is not changed here; only a Close
     * event removes the id.
     */
    @Override
    public final void dismiss(Context activityContext, String placementId) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(activityContext);
        Intent intent = new Intent("EventBus");
        intent.putExtra("action", new PlacementCommand.Stop(placementId));
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Broadcasts StopAll, so any ad screen still listening is told to stop.
     */
    @Override
    public final void initialize(Context applicationContext) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(applicationContext);
        Intent intent = new Intent("EventBus");
        intent.putExtra("action", PlacementCommand.StopAll.INSTANCE);
        broadcaster.sendBroadcast(intent);
    }

    public final UseCase<String, CacheEntry> placementCache;
    public final UseCase<String, Unit> dismissAdHandler;
    public final Executor executor;
    public final ListenerProvider listenerProvider;
    public final ResultCallback eventLog;
    public final Set<String> openPlacements;
}
