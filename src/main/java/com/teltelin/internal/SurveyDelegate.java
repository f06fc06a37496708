/*
 * Contract between the survey UI and its controller. SurveyJsBridge forwards page JavaScript calls
 * to its action methods. SurveyView reads its logos and color strings to build the mediation bars,
 * subscribes to its observable flows, and calls destroy from the inherited AdController when the
 * close button is tapped.
 */
package com.teltelin.internal;

public interface SurveyDelegate extends AdController {

    public void onDetachedFromWindow();

    public void onEnterPressed();

    public void onError(@androidx.annotation.NonNull Result.Error.HideMediationViewsError error);

    /**
     * Null means no logo: SurveyView then skips the top image, and for getBottomLogo it skips the
     * whole bottom bar.
     */
    public StoredPayload getTopLogo();

    public StoredPayload getBottomLogo();

    /**
     * SurveyView passes each color getter's result to Color.parseColor, so it must return a string
     * that method accepts, such as #RRGGBB, or building the bars throws IllegalArgumentException.
     */
    public String getProgressColor();

    public String getTextColor();

    public String getSurveyId();

    public String getBottomBarColor();

    public String getProgressBackgroundColor();

    /**
     * SurveyView uses this value, parsed as a color, for the bottom bar's background.
     */
    public String getUserAgent();

    public String getSeparatorColor();

    public String getConfigValue();

    public ObservableValue<MediationSurvey> getSurveyConfigFlow();

    public ObservableValue<Boolean> getSurveyEnabledFlow();

    public ObservableValue<Resource> getSurveyStateFlow();

    public ObservableValue<NavigationAction.Redirect> getStatusFlow();

    public ObservableValue<String> getSurveyUrlFlow();

    public ObservableValue<String> getSurveyCompletedFlow();

    public ObservableValue<Integer> getProgressFlow();

    public ObservableValue<Boolean> getLoadingFlow();

    public void hideLoader();

    public void showLoader();

    public void onWindowFocusChanged(boolean hasWindowFocus);

    public void onCloseSurvey();

    public void onRefresh();

    public void onReload();

    public void onEvent(@androidx.annotation.NonNull Result.Error.ShowMediationViewsError error);

    /**
     * May receive null, because the bridge's no-argument setSurveyCompleted passes null.
     */
    public void setSurveyCompleted(String status);

    public void onSurveyDismissed();

    public void showToast(String message);

    public void onTextFieldFocus();

    public void onTextFieldUnfocus();

    public void onUserNotEligible();

    public void onUserRejectedSurvey();

    public void onSurveyUnavailable();

    public String getServerData();

    public void sendToServer(String key, String value);

    public void onVideoEnd();

    public void openWebsite(String url);

    public void openWebView(String url);

    public void onCloseWithoutShow();

    public void hideMediationViews();

    public void setStatus(NavigationAction.Redirect event);

    public void onResult(Result.Error error);

    public String getDeviceInfo();
}
