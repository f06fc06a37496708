/*
 * Contract for a video ad view model: observable page, mute, visibility, screen, ad data and url
 * state that views subscribe to, plus actions for taps, muting, focus, loading and tracking
 * events.
 */
package com.teltelin.internal;

public interface AdViewModel extends AdController {
    ObservableValue<Resource> getPageState();

    ObservableValue<Boolean> getMuteState();

    ObservableValue<Boolean> getVisibilityState();

    ObservableValue<Boolean> getScreenState();

    ObservableValue<VastCompanion> getAdData();

    ObservableValue<String> getUrl();

    void handleEvent(TrackingEvent event);

    Result<WebResponse> fetchAdData(String url);

    void loadContent(String content);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void toggleMute();

    void onTap();

    void dismissPrivacyInfo();
}
