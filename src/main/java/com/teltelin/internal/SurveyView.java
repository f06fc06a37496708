/*
 * Builds the survey screen as a vertical LinearLayout whose main child is the survey WebView. A
 * 52dp top bar (close button, logo, refresh button, 2dp progress bar) can be inserted above it,
 * and a 40dp bottom bar (separator, survey-by text, logo) below it. Colors and logos come from the
 * SurveyDelegate, and button clicks go back to it. The callbacks work in pairs: onFailed
 * subscribes the listener fields to the delegate's flows and initializes the WebView, and onShown
 * undoes both. onClosed resumes the WebView and schedules keyboard hiding, and onClicked pauses
 * the WebView and cancels that task.
 */
package com.teltelin.internal;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kotlin.Unit;

public final class SurveyView extends LinearLayout implements AdViewCallbacks, WebViewProvider {
    public static final int DEFAULT_LAYER = View.LAYER_TYPE_NONE;

    /**
     * Taken from the Activity at construction and used only by hideKeyboardTask.
     */
    public final Window window;
    public final SurveyWebView webView;
    public final SurveyWebViewClient viewConfig;
    public final AbstractChromeClient stateHolder;

    public final SurveyDelegate surveyDelegate;

    /**
     * These fields hold the current bar views and are null when a bar is absent. The private
     * setters below remove the old view from this layout before replacing the reference.
     */
    public RelativeLayout topMediationContainer;
    public RelativeLayout bottomMediationSection;
    /**
     * Kept so that updateProgress can reach the bar inside the top container.
     */
    public ProgressBar topSeparatorProgressBar;

    /**
     * A single Runnable instance lets removeCallbacks in onClicked match the exact task that
     * onClosed posted; a new lambda on each call could never be cancelled.
     */
    public final Runnable hideKeyboardTask;

    /**
     * Held as fields so that onShown removes the same instances onFailed added. mediationListener
     * is removed from the progress flow by removeMediationViews.
     */
    public final ConnectionStateListener layoutChangeListener = new ConnectionStateListener(this);
    public final IntValueListener mediationListener = new IntValueListener(this);
    public final FocusOnFalseListener pageListener = new FocusOnFalseListener(this);
    public final DialogResultListener progressListener = new DialogResultListener(this);
    public final ToastListener viewListener = new ToastListener(this);
    public final UrlOpenListener statusListener = new UrlOpenListener(this);

    /**
     * Layer type in effect before attach, restored on detach.
     */
    public int savedLayerType;

    public SurveyView(@NonNull Activity context,
                      @NonNull SurveyWebViewImpl webView,
                      @NonNull SurveyDelegate surveyDelegate,
                      @NonNull FullscreenVideoClient stateHolder,
                      @NonNull SurveyWebViewClient viewConfig) {
        super(context);

        this.webView = webView;
        this.surveyDelegate = surveyDelegate;
        this.stateHolder = stateHolder;
        this.viewConfig = viewConfig;
        this.window = context.getWindow();

        // Order matters here. prepareWebView detaches the WebView from any earlier parent before
        // addView, because addView throws IllegalStateException for a child that still has a
        // parent. The WebView starts as the only child; addMediationViews later inserts the top
        // bar at index 0, which moves the WebView to index 1.
        configureView();
        requestFocus();
        prepareWebView();
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hideKeyboardTask = () -> WindowUtils.hideKeyboard(window);
    }

    public final void configureView() {
        setTag("survey_view");
        setFocusableInTouchMode(true);
        setOrientation(LinearLayout.VERTICAL);
    }

    public final void prepareWebView() {
        if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
    }

    public final TextView createCloseButton() {
        TextView view = new TextView(getContext());
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);

        view.setTag("close");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(lp);

        view.setText("x");
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // delegate color aborts building the bar.
        view.setTextColor(Color.parseColor(surveyDelegate.getTextColor()));
        // Padding is 14dp left, 8dp top, 12dp right and 12dp bottom, converted to pixels by
        // ViewUtils.dpToPx; the refresh button uses the same values.
        view.setPadding(ViewUtils.dpToPx(view, 14), ViewUtils.dpToPx(view, 8), ViewUtils.dpToPx(view, 12), ViewUtils.dpToPx(view, 12));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
        // Tapping close calls destroy on the delegate, the same call the page's close() reaches
        // through the bridge.
        view.setOnClickListener(v -> onCloseClicked(this, v));
        return view;
    }

    public static final void onCloseClicked(@NonNull SurveyView surveyView, View clicked) {
        surveyView.surveyDelegate.destroy();
    }

    @NonNull
    @Override
    public SurveyWebView getWebView() {
        return webView;
    }

    public final TextView createRefreshButton() {
        TextView view = new TextView(getContext());
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);

        view.setTag("refresh");
        view.setTypeface(null, Typeface.BOLD);
        view.setText(TextKt.getRefreshIcon());
        view.setTextColor(Color.parseColor(surveyDelegate.getTextColor()));
        view.setPadding(ViewUtils.dpToPx(view, 14), ViewUtils.dpToPx(view, 8), ViewUtils.dpToPx(view, 12), ViewUtils.dpToPx(view, 12));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
        view.setOnClickListener(v -> onRefreshClicked(this, v));
        return view;
    }

    public static final void onRefreshClicked(@NonNull SurveyView surveyView, View clicked) {
        surveyView.surveyDelegate.onRefresh();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While attached, the view draws into a hardware layer. The previous type is saved first
        // so onDetachedFromWindow can put it back.
        savedLayerType = getLayerType();
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public final void onDetachedFromWindow() {
        setLayerType(savedLayerType, null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFailed() {
        surveyDelegate.getSurveyConfigFlow().addListener(layoutChangeListener);
        surveyDelegate.getSurveyEnabledFlow().addListener(pageListener);
        surveyDelegate.getStatusFlow().addListener(progressListener);
        surveyDelegate.getSurveyUrlFlow().addListener(viewListener);
        surveyDelegate.getSurveyCompletedFlow().addListener(statusListener);

        // stateHolder and viewConfig are passed in as the WebView's chrome client and view client,
        // matching the parameters of initialize.
        webView.initialize(surveyDelegate, stateHolder, viewConfig);
    }

    @Override
    public final void onShown() {
        surveyDelegate.getSurveyConfigFlow().removeListener(layoutChangeListener);
        surveyDelegate.getSurveyEnabledFlow().removeListener(pageListener);
        surveyDelegate.getStatusFlow().removeListener(progressListener);
        surveyDelegate.getSurveyUrlFlow().removeListener(viewListener);
        surveyDelegate.getSurveyCompletedFlow().removeListener(statusListener);
        webView.clearState();
    }

    @Override
    public final void onClosed() {
        // post runs the keyboard hiding later on the UI thread rather than inside this callback,
        // so onClicked can still cancel it before it runs.
        webView.onResume();
        post(hideKeyboardTask);
    }

    @Override
    public final void onClicked() {
        webView.onPause();
        removeCallbacks(hideKeyboardTask);
    }

    private final void setTopMediationContainer(RelativeLayout topMediationContainer) {
        removeView(this.topMediationContainer);
        this.topMediationContainer = topMediationContainer;
    }

    private final void setBottomMediationSection(RelativeLayout bottomMediationSection) {
        removeView(this.bottomMediationSection);
        this.bottomMediationSection = bottomMediationSection;
    }

    private final void setTopSeparatorProgressBar(ProgressBar topSeparatorProgressBar) {
        removeView(this.topSeparatorProgressBar);
        this.topSeparatorProgressBar = topSeparatorProgressBar;
    }

    public final void addMediationViews(@NonNull MediationSurvey survey) {
        // Marks whether the bottom-bar branch has run; with the checks below, it ensures the
        // WebView gets height 0 and weight 1 on every path. With no bottom logo, unit stays null
        // and the last check sets the params. When the logo loads, the params are set inside the
        // branch and the later checks are skipped. When the logo fails to load, imageView is null,
        // the check right after sets the params, and the final check is skipped.
        Unit unit = null;
        // Clearing the bars first lets repeated calls replace them instead of stacking new ones.
        setTopMediationContainer(null);
        setBottomMediationSection(null);
        setTopSeparatorProgressBar(null);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        if (relativeLayout.getParent() != null)
            ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);

        relativeLayout.setTag("top_mediation_container");
        // The top bar's background comes from getBottomBarColor.
        relativeLayout.setBackgroundColor(Color.parseColor(surveyDelegate.getBottomBarColor()));

        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        if (progressBar.getParent() != null)
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
        progressBar.setProgress(0);
        progressBar.setTag("top_mediation_progress_bar");
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor(surveyDelegate.getProgressBackgroundColor())));
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(surveyDelegate.getProgressColor())));
        // The progress range is 0 to 100. setMin exists only from API 26; below that, the minimum
        // stays at the default of 0.
        progressBar.setMax(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            progressBar.setMin(0);
        }
        setTopSeparatorProgressBar(progressBar);

        // The progress bar spans the full width, is 2dp tall and is pinned to the bottom edge of
        // the top bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(relativeLayout, 2));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(progressBar, layoutParams);

        relativeLayout.addView(createCloseButton());

        StoredPayload topLogo = surveyDelegate.getTopLogo();
        if (topLogo != null) {
            ImageView imageView = new ImageView(getContext());
            if (imageView.getParent() != null)
                ((ViewGroup) imageView.getParent()).removeView(imageView);

            imageView.setTag("top_mediation_logo");
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            // Any failure while loading the logo drops only the image; the top bar is still built
            // with its buttons.
            try {
                ViewUtils.loadAsset(imageView, topLogo);
            } catch (Exception e) {
                imageView = null;
            }

            // The logo is 35dp tall and centered in the bar, between the close button at the start
            // and the refresh button at the end.
            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(relativeLayout, 35));
            logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (imageView != null) {
                relativeLayout.addView(imageView, logoParams);
            }
        }

        TextView button = createRefreshButton();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayout.addView(button, params);

        setTopMediationContainer(relativeLayout);
        // Index 0 places the bar above the WebView. Its weight of 0 keeps it at 52dp while the
        // WebView's weight takes the remaining space.
        addView(relativeLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 52), 0.0f));


        StoredPayload bottomLogo = surveyDelegate.getBottomLogo();
        if (bottomLogo != null) {

            ImageView imageView = new ImageView(getContext());
            if (imageView.getParent() != null)
                ((ViewGroup) imageView.getParent()).removeView(imageView);

            imageView.setTag("bottom_mediation_logo");

            // The logo is 24dp tall with an 8dp left margin that separates it from the text;
            // adjustViewBounds lets its width follow the image's aspect ratio.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(imageView, 24));
            linearLayoutParams.setMargins(ViewUtils.dpToPx(imageView, 8), 0, 0, 0);
            imageView.setLayoutParams(linearLayoutParams);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);

            // Unlike the top logo, a failure here skips the entire bottom bar.
            try {
                ViewUtils.loadAsset(imageView, bottomLogo);
            } catch (Exception e) {
                imageView = null;
            }
            if (imageView != null) {
                RelativeLayout mediationContainer = new RelativeLayout(getContext());
                if (mediationContainer.getParent() != null)
                    ((ViewGroup) mediationContainer.getParent()).removeView(mediationContainer);

                mediationContainer.setTag("bottom_mediation_container");
                // The bottom bar's background comes from getUserAgent, parsed as a color.
                mediationContainer.setBackgroundColor(Color.parseColor(surveyDelegate.getUserAgent()));

                View separator = new View(getContext());
                if (separator.getParent() != null)
                    ((ViewGroup) separator.getParent()).removeView(separator);

                separator.setTag("bottom_mediation_separator");
                separator.setBackgroundColor(Color.parseColor(surveyDelegate.getSeparatorColor()));

                // A 1dp line along the top edge of the bottom bar.
                RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(mediationContainer, 1));

                separatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                mediationContainer.addView(separator, separatorParams);

                // The default horizontal orientation places the text and then the logo side by
                // side, centered.
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setGravity(Gravity.CENTER);

                TextView surveyByText = new TextView(getContext());
                if (surveyByText.getParent() != null)
                    ((ViewGroup) surveyByText.getParent()).removeView(surveyByText);

                surveyByText.setTag("bottom_mediation_survey_by_text");
                surveyByText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                surveyByText.setTextColor(Color.parseColor(surveyDelegate.getSurveyId()));
                surveyByText.setText(survey.getSurveyByText());
                linearLayout.addView(surveyByText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                linearLayout.addView(imageView);

                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mediationContainer.addView(linearLayout, textParams);


                setBottomMediationSection(mediationContainer);
                // Index 2 is the end of the layout here: the top bar is at 0 and the WebView at 1,
                // so the bottom bar sits below the WebView.
                addView(mediationContainer, 2, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 40), 0.0f));

                // Height 0 with weight 1 gives the WebView the leftover space. For an 800dp-tall
                // view it gets 800 - 52 - 40 = 708dp, or 748dp without a bottom bar.
                webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                unit = Unit.INSTANCE;
            }
            if (unit == null) {
                webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            unit = Unit.INSTANCE;

        }
        if (unit == null) {
            webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /**
     * Does nothing while no bar has been built. ProgressBar clamps values outside 0 to 100, and
     * the tint is reapplied from the delegate on every update.
     */
    public static final void updateProgress(@NonNull SurveyView surveyView, int progress) {
        ProgressBar progressBar = surveyView.topSeparatorProgressBar;
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(surveyView.surveyDelegate.getProgressColor())));
        }
    }

    /**
     * Any exception during the teardown is reported through onError as a HideMediationViewsError
     * instead of reaching the caller.
     */
    public static final void removeMediationViews(@NonNull SurveyView surveyView) {
        try {
            surveyView.setTopMediationContainer(null);
            surveyView.setBottomMediationSection(null);
            // The WebView goes back to filling the whole layout with no weight, undoing the height
            // of 0 it was given beside the bars.
            surveyView.webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            surveyView.surveyDelegate.getProgressFlow().removeListener(surveyView.mediationListener);
            surveyView.requestLayout();
        } catch (Exception e) {
            surveyView.surveyDelegate.onError(new Result.Error.HideMediationViewsError(e));
        }
    }
}
