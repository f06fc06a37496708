/*
 * Builds the full-screen video ad view: a RelativeLayout that holds the survey web view at full
 * size and overlays a close button, a mute button and a privacy badge, each created lazily on
 * first access. onFailed subscribes five listeners to the view model's observables and initializes
 * the web view with the model and both clients. onShown removes those subscriptions and clears the
 * web view, so the two calls pair up. onClosed resumes the web view and posts the screen-on task,
 * while onClicked pauses the web view and cancels that task. Touches and clicks on the close, mute
 * and privacy controls become view-model calls.
 */
package com.teltelin.internal;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltelin.R;

import java.util.Date;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

public final class VideoAdView extends RelativeLayout
        implements AdViewCallbacks, WebViewProvider {
    public final AdAnimation animator;
    public final AdWebViewClient adConfig;
    public final SdkWebChromeClient viewState;
    public final AdViewModel viewModel;
    public final SurveyWebView webView;
    /**
     * The activity window, captured in the constructor for keepScreenOn.
     */
    public final Window window;
    public final Runnable keepAwakeTask;
    /**
     * The listener objects live in fields so that onShown removes the exact instances that
     * onFailed added.
     */
    public final AvailabilityListener visibilityListener;
    public final VisibilityListener screenListener;
    public final UrlClickListener stringListener;
    public final OwnerToggleListener muteListener;
    public final ResultListener sessionListener;
    /**
     * Each overlay view is built once, on its first getter call; later calls return the same
     * instance from the kotlin Lazy.
     */
    public final Lazy closeButton$delegate;
    public final Lazy muteButton$delegate;
    public final Lazy privacyInfoLayout$delegate;
    public final Lazy privacyInfoDescriptionTextView$delegate;
    /**
     * Wall-clock time in milliseconds of the last ACTION_DOWN on the web view, compared against on
     * ACTION_UP.
     */
    public long lastTouchTime;

    /**
     * Order matters here: the lazies and listeners are assigned before showMuteButton runs. The
     * web view is detached from any former parent before addView, because a view that already has
     * a parent cannot be added again.
     */
    public VideoAdView(Activity activity, AdViewModel viewModel, SurveyWebView webView, AdAnimator animator, AdWebViewClient adConfig, SdkWebChromeClient viewState) {
        super(activity);
        this.viewModel = viewModel;
        this.webView = webView;
        this.animator = animator;
        this.adConfig = adConfig;
        this.viewState = viewState;
        this.closeButton$delegate = LazyKt.lazy(new DelegatingSupplier(this));
        this.muteButton$delegate = LazyKt.lazy(new MuteButtonFactory(this));
        this.privacyInfoLayout$delegate = LazyKt.lazy(new PrivacyInfoLayoutFactory(this));
        this.privacyInfoDescriptionTextView$delegate = LazyKt.lazy(new ConfigLookupTask(this));
        this.sessionListener = new ResultListener(this);
        this.muteListener = new OwnerToggleListener(this);
        this.visibilityListener = new AvailabilityListener(this);
        this.stringListener = new UrlClickListener(this);
        this.screenListener = new VisibilityListener(this);
        this.setTag("video_ad_view");
        this.window = activity.getWindow();
        this.detachFromParent();
        // -1 is MATCH_PARENT in both dimensions, so the web view fills this view. Because it is
        // added first, it draws beneath the controls added after it.
        this.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
        // keepAwakeTask is posted in onClosed and removed in onClicked; removeCallbacks only
        // matches this same Runnable instance.
        this.keepAwakeTask = () -> keepScreenOn(this);
        // Forces the mute button's lazy creation, which adds the button to this layout right away.
        this.showMuteButton();
    }

    private final FrameLayout getCloseButton() {
        return (FrameLayout) this.closeButton$delegate.getValue();
    }

    private final ImageView getMuteButton() {
        return (ImageView) this.muteButton$delegate.getValue();
    }

    private final LinearLayout getPrivacyInfoLayout() {
        return (LinearLayout) this.privacyInfoLayout$delegate.getValue();
    }

    private final FrameLayout getPrivacyInfoDescriptionTextView() {
        return (FrameLayout) this.privacyInfoDescriptionTextView$delegate.getValue();
    }

    /**
     * Removes the web view from its current parent, if any, casting that parent to ViewGroup.
     */
    public final void detachFromParent() {
        ViewParent parent = this.webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this.webView);
        }
    }

    @Override
    public SurveyWebView getWebView() {
        return this.webView;
    }

    /**
     * Drops the web view's touch listener, unsubscribes all five listeners, then has the web view
     * release its model and clients.
     */
    @Override
    public final void onShown() {
        this.webView.setOnTouchListener(null);
        ObservableValue adData = this.viewModel.getAdData();
        ResultListener listener = this.sessionListener;
        // Locks the observable itself, the same lock its own addListener and removeListener take,
        // so this edit cannot interleave with theirs.
        synchronized (adData) {
            adData.listeners.remove(listener);
        }

        this.viewModel.getMuteState().removeListener(this.muteListener);
        this.viewModel.getVisibilityState().removeListener(this.visibilityListener);
        this.viewModel.getScreenState().removeListener(this.screenListener);
        this.viewModel.getUrl().removeListener(this.stringListener);

        this.webView.clearState();
    }

    /**
     * Calling this twice without onShown in between adds every listener a second time, since the
     * listener queues accept duplicates.
     */
    @Override
    public final void onFailed() {
        ObservableValue adData = this.viewModel.getAdData();
        ResultListener listener = this.sessionListener;
        synchronized (adData) {
            adData.listeners.add(listener);
        }

        this.viewModel.getMuteState().addListener(this.muteListener);
        this.viewModel.getVisibilityState().addListener(this.visibilityListener);
        this.viewModel.getScreenState().addListener(this.screenListener);
        this.viewModel.getUrl().addListener(this.stringListener);

        this.webView.initialize(this.viewModel, this.viewState, this.adConfig);
    }

    /**
     * Resumes the web view, then queues keepAwakeTask on this view's message queue.
     */
    @Override
    public final void onClosed() {
        this.webView.onResume();
        this.post(this.keepAwakeTask);
    }

    /**
     * Pauses the web view and cancels keepAwakeTask if it has not run yet.
     */
    @Override
    public final void onClicked() {
        this.webView.onPause();
        this.removeCallbacks(this.keepAwakeTask);
    }

    /**
     * The tap-detecting touch listener is installed only when the ad data has a click-through.
     * Null data or a null click-through clears the listener. The Unit value only records which
     * branch ran.
     */
    public final void bindAd(VastCompanion adData) {
        Unit result;
        if (adData != null && adData.getClickThrough() != null) {
            this.webView.setOnTouchListener((view, event) -> onWebViewTouch(this, view, event));
            result = Unit.INSTANCE;
        } else {
            result = null;
        }
        if (result == null) {
            this.webView.setOnTouchListener(null);
        }
    }

    /**
     * These static helpers take the view as an argument, and each one forces the lazy creation of
     * the view it changes.
     */
    public static final void showCloseButton(VideoAdView adView) {
        adView.getCloseButton().setVisibility(View.VISIBLE);
    }

    public static final void hideCloseButton(VideoAdView adView) {
        adView.getCloseButton().setVisibility(View.GONE);
    }

    public static final void showPrivacyInfo(VideoAdView adView) {
        adView.getPrivacyInfoLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Hides the description along with the badge, so the next badge click starts from the
     * collapsed state and expands it.
     */
    public static final void hidePrivacyInfo(VideoAdView adView) {
        adView.getPrivacyInfoLayout().setVisibility(View.GONE);
        adView.getPrivacyInfoDescriptionTextView().setVisibility(View.GONE);
    }

    public final void showMuteButton() {
        this.getMuteButton().setVisibility(View.VISIBLE);
    }

    /**
     * The close button is a 20 dp circle (shape 1 is OVAL) in semi-transparent black, since the
     * alpha byte of #aa000000 is aa. It shows a white "x" at 12 dp, because text size unit 1 is
     * DIP.
     */
    public final FrameLayout createCloseButton() {
        FrameLayout layout = new FrameLayout(this.getContext());
        layout.setTag("close");
        GradientDrawable background = new GradientDrawable();
        background.setShape(1);
        background.setColor(Color.parseColor("#aa000000"));
        layout.setBackground(background);

        TextView icon = new TextView(this.getContext());
        icon.setTag("close_icon");
        icon.setText("x");
        icon.setIncludeFontPadding(false);
        icon.setTextColor(Color.WHITE);
        icon.setTextSize(1, 12.0F);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(-2, -2);
        // Gravity 17 is CENTER.
        iconParams.gravity = 17;
        icon.setLayoutParams(iconParams);
        layout.addView(icon);
        layout.setOnClickListener(view -> onCloseButtonClick(this, view));
        int size = ViewUtils.dpToPx(this, 20);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        // Rules 11 and 10 are ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP, which put the button in the
        // top-right corner with an 8 dp margin on each side.
        layoutParams.addRule(11);
        layoutParams.addRule(10);
        int margin = ViewUtils.dpToPx(this, 8);
        layoutParams.setMargins(margin, margin, margin, margin);
        // Each call creates and attaches a separate button to this layout.
        this.addView(layout, layoutParams);
        this.requestLayout();
        return layout;
    }

    /**
     * The privacy badge is a horizontal row holding a 20 dp circular "i" icon and the description
     * view. Rules 9 and 10, ALIGN_PARENT_LEFT and ALIGN_PARENT_TOP, anchor it top-left with 8 dp
     * margins. Clicking anywhere on the row toggles the description.
     */
    public final LinearLayout createPrivacyInfoLayout() {
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setTag("privacy");
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int iconSize = ViewUtils.dpToPx(layout, 20);
        FrameLayout icon = new FrameLayout(this.getContext());
        icon.setTag("privacy_icon");
        GradientDrawable iconBackground = new GradientDrawable();
        iconBackground.setShape(1);
        iconBackground.setColor(Color.parseColor("#aa000000"));
        icon.setBackground(iconBackground);

        TextView iconText = new TextView(this.getContext());
        iconText.setTag("privacy_icon_text");
        iconText.setText("i");
        iconText.setIncludeFontPadding(false);
        iconText.setTextColor(Color.WHITE);
        iconText.setTextSize(1, 12.0F);
        FrameLayout.LayoutParams iconTextParams = new FrameLayout.LayoutParams(-2, -2);
        iconTextParams.gravity = 17;
        iconText.setLayoutParams(iconTextParams);
        icon.addView(iconText);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // Gravity 16 is CENTER_VERTICAL, which centers the icon within the row's height.
        iconParams.gravity = 16;
        icon.setLayoutParams(iconParams);
        // The description starts hidden, and this getter call also forces its lazy creation before
        // it joins the row.
        this.getPrivacyInfoDescriptionTextView().setVisibility(View.GONE);
        View description = this.getPrivacyInfoDescriptionTextView();
        // The description takes the icon's height, wraps its text in width and keeps an 8 dp gap
        // after the icon.
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(-2, iconSize);
        descriptionParams.gravity = 16;
        descriptionParams.setMarginStart(ViewUtils.dpToPx(layout, 8));
        description.setLayoutParams(descriptionParams);
        layout.addView(icon);
        layout.addView(this.getPrivacyInfoDescriptionTextView());
        layout.setOnClickListener(view -> onPrivacyInfoClick(this, view));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(9);
        layoutParams.addRule(10);
        int margin = ViewUtils.dpToPx(this, 8);
        layoutParams.setMargins(margin, margin, margin, margin);
        this.addView(layout, layoutParams);
        this.requestLayout();
        return layout;
    }

    /**
     * The pill-shaped text box is a rectangle (shape 0) whose 100 dp corner radius, far larger
     * than its height, rounds both ends. Behind it sits white 12 dp "Privacy policy" text with 8
     * dp start and end margins. Nothing attaches it to a parent here.
     */
    public static final FrameLayout createPrivacyTextLayout(VideoAdView adView) {
        FrameLayout layout = new FrameLayout(adView.getContext());
        layout.setTag("privacy_text_layout");
        GradientDrawable background = new GradientDrawable();
        background.setShape(0);
        background.setCornerRadius(ViewUtils.dpToPx(layout, 100));
        background.setColor(Color.parseColor("#aa000000"));
        layout.setBackground(background);

        TextView text = new TextView(adView.getContext());
        text.setTag("privacy_text");
        text.setText("Privacy policy");
        text.setIncludeFontPadding(false);
        text.setTextColor(Color.WHITE);
        text.setTextSize(1, 12.0F);
        int margin = ViewUtils.dpToPx(layout, 8);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(-2, -2);
        textParams.setMarginStart(margin);
        textParams.setMarginEnd(margin);
        textParams.gravity = 17;
        text.setLayoutParams(textParams);
        layout.addView(text);
        return layout;
    }

    /**
     * The mute toggle is a 20 dp circular semi-transparent black ImageView with 2 dp padding,
     * placed top-left by rules 9 and 10 with 8 dp margins. No image is set at creation;
     * updateMuteButton sets it.
     */
    public final ImageView createMuteButton() {
        ImageView button = new ImageView(this.getContext());
        button.setTag("mute");
        int size = ViewUtils.dpToPx(button, 20);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(9);
        layoutParams.addRule(10);
        int margin = ViewUtils.dpToPx(button, 8);
        layoutParams.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(layoutParams);
        int padding = ViewUtils.dpToPx(button, 2);
        button.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setShape(1);
        background.setColor(Color.parseColor("#aa000000"));
        button.setBackground(background);
        button.setOnClickListener(view -> onMuteButtonClick(this, view));
        this.addView(button);
        this.requestLayout();
        return button;
    }

    /**
     * Only calls viewModel.destroy(); nothing in this view is hidden or removed here.
     */
    public static final void onCloseButtonClick(VideoAdView adView, View view) {
        adView.viewModel.destroy();
    }

    /**
     * A visible description is hidden and the model is told through dismissPrivacyInfo. A hidden
     * one is shown, the row is laid out again, and animateLayout runs with an AnimationSpec built
     * from 1.0F and 500L and a no-op end action.
     */
    public static final void onPrivacyInfoClick(VideoAdView adView, View view) {
        if (adView.getPrivacyInfoDescriptionTextView().getVisibility() == View.VISIBLE) {
            adView.getPrivacyInfoDescriptionTextView().setVisibility(View.GONE);
            adView.viewModel.dismissPrivacyInfo();
        } else {
            // Zeroing alpha before showing the view keeps the text from appearing at full opacity
            // before the animation starts.
            adView.getPrivacyInfoDescriptionTextView().setAlpha(0.0F);
            adView.getPrivacyInfoDescriptionTextView().setVisibility(View.VISIBLE);
            adView.getPrivacyInfoLayout().requestLayout();
            adView.animator.animateLayout(adView.getPrivacyInfoDescriptionTextView(), new AnimationSpec(1.0F, 500L), EmptyAction.INSTANCE);
        }
    }

    public static final void onMuteButtonClick(VideoAdView adView, View view) {
        adView.viewModel.toggleMute();
    }

    /**
     * Target of keepAwakeTask; hands this view's activity window to WindowUtils.keepScreenOn.
     */
    public static final void keepScreenOn(VideoAdView adView) {
        WindowUtils.keepScreenOn(adView.window);
    }

    /**
     * Null hides the button. True shows the volume_off icon and false the volume_on icon, and both
     * make the button visible.
     */
    public static final void updateMuteButton(VideoAdView adView, Boolean muted) {
        if (muted == null) {
            adView.getMuteButton().setVisibility(View.GONE);
        } else {
            adView.getMuteButton().setImageResource(muted.booleanValue() ? R.drawable.volume_off : R.drawable.volume_on);
            adView.getMuteButton().setVisibility(View.VISIBLE);
        }
    }

    // A press released within 200 ms of touching down counts as a tap on the ad.
    public static final boolean onWebViewTouch(VideoAdView adView, View view, MotionEvent event) {
        // Returns false for every event, so the web view still handles the touch; this listener
        // only watches timing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the press time; ACTION_UP compares against it.
                adView.lastTouchTime = (new Date()).getTime();
                break;
            case MotionEvent.ACTION_UP:
                // Example: a down at 10000 and an up at 10150 give 150, which is under 200, so
                // performClick and then viewModel.onTap run. An up at 10250 gives 250, and nothing
                // happens.
                if ((new Date()).getTime() - adView.lastTouchTime < 200L) {
                    view.performClick();
                    adView.viewModel.onTap();
                }
        }

        return false;
    }
}
