/*
 * Drives the SDK's rewarded and offerwall loads under Robolectric against a local AdServer. It
 * checks both the info each load reports and the exception each failure maps to. Before each test
 * the Teltelin singleton is replaced by reflection and its host and report URL properties are
 * pointed at the server. init then succeeds with key "key" and user "user-1". Loads finish through
 * the main looper, so await pumps it and, through PageShadow's list of WebViews given content,
 * plays the preloading page's ready signal once. ShowTest reuses reset, init, loadRewarded, await
 * and PageShadow.
 */
package com.teltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.teltelin.builder.InitOptions;
import com.teltelin.internal.JsBridge;
import com.teltelin.listener.TeltelinException;
import com.teltelin.listener.TeltelinInitListener;
import com.teltelin.listener.TeltelinOfferwallLoadListener;
import com.teltelin.listener.TeltelinRewardedAdInfo;
import com.teltelin.listener.TeltelinRewardedAdType;
import com.teltelin.listener.TeltelinRewardedInfo;
import com.teltelin.listener.TeltelinRewardedLoadListener;
import com.teltelin.listener.TeltelinRewardedSurveyInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.AdServer;

/** Rewarded and offerwall loads against the stand-in ad server; the test plays the preloaded page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadTest.PageShadow.class)
public class LoadTest {
    /**
     * Started once for the class and shared by every test in it; reset leaves it running and only
     * renews the SDK and the page list.
     */
    private static AdServer server;

    /** Records each WebView that gets a page, so that the test can answer for the page. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static so the test reaches it without a shadow instance, and a copy-on-write list so
         * await can read and remove entries while loads add them; reset clears it between tests.
         */
        static final List<WebView> pages = new CopyOnWriteArrayList<>();
        /**
         * The real WebView behind this shadow, injected by Robolectric, so the list holds the view
         * the SDK created rather than the shadow.
         */
        @RealObject WebView self;

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Calls through first so ShadowWebView still records the load, which ShowTest reads
            // back with getLastLoadDataWithBaseURL, then records the view.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            pages.add(self);
        }
    }

    /**
     * Answers for a survey or offerwall page by calling the JsBridge the SDK registered under the
     * name "Native", as the page's script would when it has loaded.
     */
    private static final Consumer<WebView> SURVEY_PAGE_LOADED =
            view -> ((JsBridge) shadowOf(view).getJavascriptInterface("Native")).webViewLoaded();
    private static final Consumer<WebView> PLAYER_READY =
            view -> shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "vast://ready");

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
        // Each test starts with a new SDK instance, so no init or loaded placement carries over
        // from an earlier test.
        reset(server);
    }

    /** A new Teltelin pointed at the stand-in, and no page seen yet. */
    static void reset(AdServer server) throws Exception {
        // The Teltelin API is static and keeps its state in this private static field, so
        // replacing it by reflection is the only way to start over.
        Field teltelin = Teltelin.class.getDeclaredField("instance");
        teltelin.setAccessible(true);
        teltelin.set(null, new Teltelin());
        // The SDK sends its requests to these URLs; connectionErrorFailsTheLoad overwrites the
        // host after this runs, which is why it is set here and not once per class.
        System.setProperty("teltelin.host", server.url());
        System.setProperty("teltelin.report.url", server.reportUrl());
        PageShadow.pages.clear();
    }

    @Test
    public void rewardedSurveyLoadsWithItsSurveyInfo() {
        init();
        // Registered with 50, "coins", 120, the placement comes back as survey info carrying those
        // three values, then its id and four nulls.
        server.survey("survey", 50, "coins", 120);

        assertEquals(new TeltelinRewardedSurveyInfo(50, "coins", 120, "survey", null, null, null, null),
                loadRewarded("survey", SURVEY_PAGE_LOADED));

        assertTrue(Teltelin.isPlacementLoaded("survey"));
        // Takes the most recent register call; it carries the placement key, offerwall false for a
        // rewarded load, the init user id as device_id and the api key.
        List<AdServer.Call> calls = server.calls("/v2/device/register/");
        AdServer.Call register = calls.get(calls.size() - 1);
        assertEquals("survey", register.field("placement_key"));
        assertEquals("false", register.field("offerwall"));
        assertEquals("user-1", register.field("device_id"));
        assertEquals("key", register.field("api_key"));
        // Preloading fetched the survey's assets from the server.
        assertFalse(server.calls("/assets/survey/").isEmpty());
    }

    @Test
    public void rewardedVastLoadsAsASkippableVideo() {
        init();
        server.vast("video", 30, "gems");

        assertEquals(new TeltelinRewardedAdInfo(30, "gems", "video", TeltelinRewardedAdType.VIDEO, true),
                loadRewarded("video", PLAYER_READY));
        assertTrue(Teltelin.isPlacementLoaded("video"));
    }

    @Test
    public void offerwallLoads() {
        init();
        server.offerwall("wall");

        // One reference holds either outcome: success is stored as "loaded " plus the id, failure
        // as the exception.
        AtomicReference<Object> result = new AtomicReference<>();
        Teltelin.loadOfferwall("wall", new TeltelinOfferwallLoadListener() {
            @Override public void onOfferwallLoaded(String id) { result.set("loaded " + id); }
            @Override public void onOfferwallLoadFailed(String id, TeltelinException e) { result.set(e); }
        }, null);
        // An offerwall page has the Native bridge, so it is answered the same way as a survey
        // page.
        assertEquals("loaded wall", await(result, SURVEY_PAGE_LOADED));
        assertTrue(Teltelin.isPlacementLoaded("wall"));
    }

    @Test
    public void serverAnswersBecomeTheirLoadErrors() {
        init();
        // Each placement answers its register call with this HTTP status: 204 maps to NoFill, 406
        // to WrongApiKey, 429 to TooManyRequests, and 400 to an InternalError of type
        // WrongOrBadArguments, except when the body names a wrong placement.
        server.status("nofill", 204);
        server.status("apikey", 406);
        server.status("busy", 429);
        server.status("bad", 400);

        // Failing loads never answer a page: page is null, and each await returns as soon as the
        // listener fires.
        assertSame(TeltelinException.NoFill.INSTANCE, loadRewarded("nofill", null));
        // The stand-in answers "400 Wrong placement" for a placement it does not know.
        assertSame(TeltelinException.WrongPlacementId.INSTANCE, loadRewarded("unknown", null));
        assertEquals("WrongOrBadArguments", ((TeltelinException.InternalError) loadRewarded("bad", null)).getType());
        assertSame(TeltelinException.WrongApiKey.INSTANCE, loadRewarded("apikey", null));
        assertSame(TeltelinException.TooManyRequests.INSTANCE, loadRewarded("busy", null));
    }

    @Test
    public void connectionErrorFailsTheLoad() throws Exception {
        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket again leaves nothing
        // listening there, so the SDK's connection should fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Set after reset in freshSdk and before init, so init and the load use the closed port.
        System.setProperty("teltelin.host", "http://127.0.0.1:" + closedPort);
        init();

        assertSame(TeltelinException.ConnectionError.INSTANCE, loadRewarded("survey", null));
    }

    @Test
    public void unusableResponsesFailTheLoad() {
        init();
        // drop takes one field out of the register answer: without content the response fails to
        // parse, while without reward_name it parses but the survey cannot be mapped.
        server.survey("no-content", 50, "coins", 120).drop("content");
        server.survey("no-reward", 50, "coins", 120).drop("reward_name");
        // A VAST document whose only linear creative lists no media files, so there is nothing to
        // play.
        server.vast("no-media", 30, "gems").vastXml("<VAST><Ad id=\"a\"><InLine><Creatives><Creative><Linear>"
                + "<MediaFiles></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");

        assertEquals("RegisterResponseParse", internalErrorType(loadRewarded("no-content", null)));
        assertEquals("SurveyMapError", internalErrorType(loadRewarded("no-reward", null)));
        assertEquals("VastMissingMediaFile", internalErrorType(loadRewarded("no-media", null)));
        // A failed load leaves the placement unloaded.
        assertFalse(Teltelin.isPlacementLoaded("no-media"));
    }

    @Test
    public void loadsAreRefusedBeforeInitAndWithoutPlacementId() {
        // The assertions read this slot straight after loadOfferwall without running the looper,
        // so these refusals are reported before the call returns.
        TeltelinException[] offerwall = new TeltelinException[1];
        TeltelinOfferwallLoadListener offerwallListener = new TeltelinOfferwallLoadListener() {
            @Override public void onOfferwallLoaded(String id) { }
            @Override public void onOfferwallLoadFailed(String id, TeltelinException e) { offerwall[0] = e; }
        };
        // Before init the failure is already set when await first checks, so loadRewarded returns
        // it at once.
        assertSame(TeltelinException.NotInitialized.INSTANCE, loadRewarded("survey", null));
        Teltelin.loadOfferwall("wall", offerwallListener, null);
        assertSame(TeltelinException.NotInitialized.INSTANCE, offerwall[0]);

        init();
        // A single space is refused like an empty id.
        assertSame(TeltelinException.EmptyPlacementId.INSTANCE, loadRewarded(" ", null));
        Teltelin.loadOfferwall("", offerwallListener, null);
        assertSame(TeltelinException.EmptyPlacementId.INSTANCE, offerwall[0]);
        // Neither refused load reached the register endpoint with a blank placement key.
        assertTrue(server.calls("/v2/device/register/").stream().noneMatch(c -> c.field("placement_key").isBlank()));
    }

    private static String internalErrorType(Object error) {
        return ((TeltelinException.InternalError) error).getType();
    }

    /**
     * Initializes on the application context; the api key and user id reappear in register calls
     * as api_key and device_id. The test fails unless onSuccess arrives within await's 15 seconds.
     */
    static void init() {
        AtomicReference<Object> result = new AtomicReference<>();
        Teltelin.initialize(RuntimeEnvironment.getApplication(), "key", new TeltelinInitListener() {
            @Override public void onSuccess() { result.set(Boolean.TRUE); }
            @Override public void onError(TeltelinException error) { result.set(error); }
        }, new InitOptions.Builder().userId("user-1").build());
        assertEquals(Boolean.TRUE, await(result, null));
    }

    /** Loads a rewarded placement: its info, or the load error. */
    static Object loadRewarded(String id, Consumer<WebView> page) {
        AtomicReference<Object> result = new AtomicReference<>();
        Teltelin.loadRewardedAd(id, new TeltelinRewardedLoadListener() {
            @Override public void onRewardedLoaded(String placementId, TeltelinRewardedInfo info) { result.set(info); }
            @Override public void onRewardedLoadFailed(String placementId, TeltelinException e) { result.set(e); }
        }, null);
        // Returns a TeltelinRewardedInfo, a TeltelinException, or null if neither arrives in time.
        return await(result, page);
    }

    /** Runs the main looper until the result arrives, answering for the first page that loads. */
    static Object await(AtomicReference<Object> result, Consumer<WebView> page) {
        // After 15 seconds it gives up and returns null, so a hung load fails its assertion
        // instead of blocking the run.
        long end = System.currentTimeMillis() + 15_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Listener callbacks and page work are posted to the main looper; idling it runs
            // whatever is due.
            ShadowLooper.idleMainLooper();
            // Only the first page seen is answered. page is set to null afterwards, and removing
            // the view keeps a later await from answering it again.
            if (page != null && !PageShadow.pages.isEmpty()) {
                page.accept(PageShadow.pages.remove(0));
                page = null;
            }
            try {
                // Polls every few milliseconds instead of spinning while the result is pending.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure, since the method declares no checked
                // exception.
                throw new AssertionError(e);
            }
        }
        return result.get();
    }
}
