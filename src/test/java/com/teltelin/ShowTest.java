package com.teltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.teltelin.internal.JsBridge;
import com.teltelin.internal.presentation.AdActivity;
import com.teltelin.listener.TeltelinEventListener;
import com.teltelin.listener.TeltelinException;
import com.teltelin.listener.TeltelinOfferwallLoadListener;
import com.teltelin.listener.TeltelinRewardedInfo;
import com.teltelin.listener.TeltelinShowListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.AdServer;

/** Shows placements loaded from the stand-in ad server; the test plays the shown page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadTest.PageShadow.class)
public class ShowTest {
    /**
     * The reward a completed survey page reports, matching the 120, "coins" and 50 the survey is
     * registered with; the reward callback then reports 50 coins.
     */
    private static final String REWARD_JSON = "{\"survey_price\":120,\"reward_name\":\"coins\",\"reward_value\":50}";
    private static AdServer server;

    /** Every callback the app gets, in order. */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Failures are recorded with the exception's simple class name, so the expected lists can name
     * the error type.
     */
    private final TeltelinShowListener showListener = new TeltelinShowListener() {
        @Override public void onOpened(String id) { calls.add("opened " + id); }
        @Override public void onClosed(String id) { calls.add("closed " + id); }
        @Override public void onShowFailed(String id, TeltelinException e) { calls.add("failed " + id + " " + e.getClass().getSimpleName()); }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer().start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void freshSdk() throws Exception {
        // Reuses LoadTest's reset, which also clears the page list that PageShadow fills.
        LoadTest.reset(server);
    }

    @Test
    public void surveyIsShownToItsRewardAndClosed() {
        init();
        server.survey("survey", 50, "coins", 120);
        load("survey");

        // Showing alone gives only opened; every later callback comes from what the page or player
        // does.
        Activity activity = show("survey");
        assertEquals(List.of("opened survey"), calls);
        // The page hears when the survey loses the window's focus.
        WebView view = activity.getWindow().getDecorView().findViewWithTag("survey_web_view");
        // Losing window focus reaches the page as a script call ending in webViewFocus(false);
        // once the looper has run, it is the view's last loaded URL.
        view.onWindowFocusChanged(false);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith(".webViewFocus(false);"));
        // On a survey, reward comes before complete, and both arrive before any close without
        // running the looper.
        page(activity).setSurveyCompleted(REWARD_JSON);
        assertEquals(List.of("opened survey", "reward 50 coins survey", "complete survey"), calls);
        // closed only arrives after the looper runs, and the activity is finishing by then.
        page(activity).close();
        ShadowLooper.idleMainLooper();

        assertEquals("closed survey", calls.get(3));
        assertTrue(activity.isFinishing());
        // A completed survey is used up, and the server hears that it was viewed and hidden.
        assertFalse(Teltelin.isPlacementLoaded("survey"));
        // told polls because these server calls come in later; the test expects survey_id s-survey
        // for placement "survey".
        assertTrue(told("/v2/device/set/survey/viewed", "s-survey"));
        assertTrue(told("/v2/device/set/survey/hidden", "s-survey"));
    }

    @Test
    public void videoIsShownToItsRewardAndClosed() {
        init();
        server.vast("video", 30, "gems");
        load("video");

        Activity activity = show("video");
        WebView player = activity.getWindow().getDecorView().findViewWithTag("video_web_view");
        vast(player, "start");
        vast(player, "complete");
        ShadowLooper.idleMainLooper();
        // The end card shows the companion's image.
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("/assets/video/logo.png"));
        // A navigation away from the end card counts as a click.
        shadowOf(player).getWebViewClient().shouldOverrideUrlLoading(player, "https://advertiser.example/end-card");
        ShadowLooper.idleMainLooper();
        // For a video, complete comes before the reward, which is the reverse of the survey's
        // order.
        assertEquals(List.of("opened video", "start video", "complete video", "reward 30 gems video", "click video"), calls);
        // The close button, tagged close, is visible once the video has completed, and clicking it
        // ends the show.
        View close = activity.getWindow().getDecorView().findViewWithTag("close");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("closed video", calls.get(5));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoErrorFailsTheShowAndBackBeforeTheEndIsAReject() {
        init();
        server.vast("broken", 30, "gems");
        server.vast("left", 30, "gems");
        load("broken");
        load("left");

        Activity broken = show("broken");
        // A player error fails the show with an InternalError, then closes it and leaves the
        // placement unloaded.
        vast(broken.getWindow().getDecorView().findViewWithTag("video_web_view"), "error?code=405");
        ShadowLooper.idleMainLooper();
        Activity left = show("left");
        vast(left.getWindow().getDecorView().findViewWithTag("video_web_view"), "start");
        // Back after start but before complete is reported as a user reject, then closed.
        left.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("opened broken", "failed broken InternalError", "closed broken",
                "opened left", "start left", "reject left", "closed left"), calls);
        assertFalse(Teltelin.isPlacementLoaded("broken"));
    }

    @Test
    public void anAdActivityDestroyedWhileShowingHearsNoMoreBroadcasts() {
        init();
        server.survey("gone", 50, "coins", 120);
        load("gone");

        // Shows without the show helper, so the activity can be built, set up and destroyed in one
        // chain.
        Teltelin.showPlacement("gone", showListener, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(AdActivity.class, intent).setup().pause().stop().destroy();
        // If the destroyed activity still reacted to hideAll, a closed callback would follow
        // opened.
        Teltelin.hideAll();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("opened gone"), calls);
    }

    @Test
    public void showFailsWhenNotInitializedOrNotLoaded() {
        // Not initialized yet; each failure is recorded without any activity being started.
        Teltelin.showPlacement("survey", showListener, null);
        init();
        Teltelin.showPlacement("missing", showListener, null);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("failed survey NotInitialized", "failed missing PlacementUnavailable"), calls);
        // A null next intent shows that neither attempt started an AdActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void hideAndHideAllCloseTheShownPlacement() {
        init();
        server.survey("hidden", 50, "coins", 120);
        load("hidden");

        Activity first = show("hidden");
        // Hiding another id leaves this activity running; only hiding its own id finishes it.
        Teltelin.hide("other");
        ShadowLooper.idleMainLooper();
        assertFalse(first.isFinishing());
        Teltelin.hide("hidden");
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());

        // An uncompleted survey stays available, so it can be shown again without another load.
        Activity second = show("hidden");
        Teltelin.hideAll();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        assertEquals(List.of("opened hidden", "closed hidden", "opened hidden", "closed hidden"), calls);
    }

    @Test
    public void loadedAndVisibleAnswerBeforeDuringAndAfterAShow() {
        init();
        server.offerwall("wall");
        AtomicReference<Object> loaded = new AtomicReference<>();
        Teltelin.loadOfferwall("wall", new TeltelinOfferwallLoadListener() {
            @Override public void onOfferwallLoaded(String id) { loaded.set(id); }
            @Override public void onOfferwallLoadFailed(String id, TeltelinException e) { loaded.set(e); }
        }, null);
        // ready finds the Native bridge on the offerwall's page and answers as the page would.
        assertEquals("wall", LoadTest.await(loaded, ShowTest::ready));
        assertTrue(Teltelin.isPlacementLoaded("wall"));
        assertFalse(Teltelin.isPlacementVisible("wall"));

        Activity activity = show("wall");
        // The page's WebView is lent to the activity while it shows.
        assertFalse(Teltelin.isPlacementLoaded("wall"));
        assertTrue(Teltelin.isPlacementVisible("wall"));

        page(activity).close();
        ShadowLooper.idleMainLooper();
        // An offerwall goes back to the pool and can be shown again.
        assertTrue(Teltelin.isPlacementLoaded("wall"));
        assertFalse(Teltelin.isPlacementVisible("wall"));
    }

    @Test
    public void rewardJsonMissingARequiredKeyGivesNoReward() {
        init();
        server.survey("broken", 50, "coins", 120);
        load("broken");

        Activity activity = show("broken");
        // Neither completion gives a reward: the first lacks reward_value, and the second has a
        // blank reward_name. Each is still reported as complete.
        page(activity).setSurveyCompleted("{\"survey_price\":120,\"reward_name\":\"coins\"}");
        page(activity).setSurveyCompleted("{\"survey_price\":120,\"reward_name\":\" \",\"reward_value\":50}");

        assertEquals(List.of("opened broken", "complete broken", "complete broken"), calls);
    }

    @Test
    public void notEligibleAndRejectReachTheirCallbacks() {
        init();
        server.survey("answers", 50, "coins", 120);
        load("answers");

        Activity activity = show("answers");
        // The page's answers map to onUserNotEligible and onUserReject, in the order they are
        // called.
        page(activity).userNotEligible();
        page(activity).userRejectedSurvey();
        page(activity).close();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("opened answers", "not eligible answers", "reject answers", "closed answers"), calls);
    }

    /**
     * The listeners are installed after init and all append to calls, so event, reward and show
     * callbacks form one ordered list.
     */
    private void init() {
        LoadTest.init();
        Teltelin.setEventListener(new TeltelinEventListener() {
            @Override public void onStart(String id) { calls.add("start " + id); }
            @Override public void onComplete(String id) { calls.add("complete " + id); }
            @Override public void onClick(String id) { calls.add("click " + id); }
            @Override public void onUserReject(String id) { calls.add("reject " + id); }
            @Override public void onUserNotEligible(String id) { calls.add("not eligible " + id); }
        });
        Teltelin.setRewardListener(r -> calls.add("reward " + r.getPoints() + " " + r.getCurrency() + " " + r.getPlacementId()));
    }

    /** Loads a rewarded placement, answering for its page as it preloads. */
    private void load(String id) {
        // When the result is not an info, the assertion message shows it, for example the
        // TeltelinException.
        Object result = LoadTest.loadRewarded(id, ShowTest::ready);
        assertTrue(String.valueOf(result), result instanceof TeltelinRewardedInfo);
    }

    /** A preloading page reports itself ready. */
    private static void ready(WebView view) {
        JsBridge bridge = (JsBridge) shadowOf(view).getJavascriptInterface("Native");
        if (bridge != null) bridge.webViewLoaded();
        else shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "vast://ready");
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the SDK's call to the server about a survey. */
    private static boolean told(String path, String surveyId) {
        // Gives up after 5 seconds, idling the looper and pausing between checks of the server's
        // recorded calls for the survey_id.
        long end = System.currentTimeMillis() + 5_000;
        while (server.calls(path).stream().noneMatch(c -> surveyId.equals(c.field("survey_id")))) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper();
            pause();
        }
        return true;
    }

    /** Shows the placement and starts the AdActivity it asks for. */
    private Activity show(String id) {
        Teltelin.showPlacement(id, showListener, null);
        // The SDK starts AdActivity through the application; Robolectric only records the intent,
        // so the test builds the activity from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        // setup takes the activity through create, start and resume; idling afterwards runs the
        // work posted while it started.
        Activity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static JsBridge page(Activity activity) {
        // The shown survey or offerwall page is found by its tag; its "Native" interface is the
        // bridge the page's script would call.
        WebView view = activity.getWindow().getDecorView().findViewWithTag("survey_web_view");
        return (JsBridge) shadowOf(view).getJavascriptInterface("Native");
    }

    private static void vast(WebView player, String event) {
        shadowOf(player).getWebViewClient().shouldOverrideUrlLoading(player, "vast://" + event);
    }
}
