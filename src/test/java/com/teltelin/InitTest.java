/*
 * Robolectric tests of Teltelin initialization and listener registration. Each test first resets
 * the SDK's static instances by reflection. Initialization then runs through a helper that pumps
 * the main looper until the init listener answers. The tests check the recorded identifier for a
 * user id, a blank key, reinitialization and the Play services advertising id. They also check
 * that registered listeners run on the main thread, and that an uncaught exception is both
 * reported to a local AdServer and passed on to the previous default handler.
 */
package com.teltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.teltelin.builder.InitOptions;
import com.teltelin.internal.AppComponents;
import com.teltelin.internal.HashUtil;
import com.teltelin.internal.IdentifierInfo;
import com.teltelin.internal.IdentifierKind;
import com.teltelin.internal.ListenerRegistry;
import com.teltelin.listener.TeltelinAdReward;
import com.teltelin.listener.TeltelinEventListener;
import com.teltelin.listener.TeltelinException;
import com.teltelin.listener.TeltelinInitListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.AdServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    private Application app;

    @Before
    public void freshSdk() throws Exception {
        // Teltelin and its graph are process singletons; each test starts from a new one.
        Field teltelin = Teltelin.class.getDeclaredField("instance");
        teltelin.setAccessible(true);
        // Both fields are static, so without this reset one test's initialization would still be
        // in place when the next test starts.
        teltelin.set(null, new Teltelin());
        Field graph = AppComponents.class.getDeclaredField("instance");
        graph.setAccessible(true);
        graph.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initializeWithUserIdSucceedsAndRecordsTheUserId() {
        assertFalse(Teltelin.isInitialized());
        assertNull(Teltelin.getIdentifierInfo());

        // The user id is passed with surrounding spaces, and the test expects it recorded as
        // "user-1" without them. The opt-out flag is false because advertisingOptOut was never
        // set.
        assertEquals(Boolean.TRUE, initialize("key", new InitOptions.Builder().userId(" user-1 ").build()));

        assertTrue(Teltelin.isInitialized());
        assertEquals(new IdentifierInfo("user-1", IdentifierKind.USER_ID, false), Teltelin.getIdentifierInfo());
    }

    @Test
    public void blankKeyFailsWithEmptyApiKeyAndLeavesTheStateAlone() {
        // A key made of a single space is rejected like an empty one, failing with the EmptyApiKey
        // singleton.
        assertSame(TeltelinException.EmptyApiKey.INSTANCE, initialize(" ", new InitOptions.Builder().userId("u").build()));
        assertFalse(Teltelin.isInitialized());

        initialize("key", new InitOptions.Builder().userId("u").build());
        // A failing call after a successful one must not undo it: the SDK stays initialized with
        // the earlier user id, even though this call passes null options.
        assertSame(TeltelinException.EmptyApiKey.INSTANCE, initialize("", null));
        assertTrue(Teltelin.isInitialized());
        assertEquals("u", Teltelin.getIdentifierInfo().getUserId());
    }

    @Test
    public void reinitializeReplacesTheIdentifier() {
        initialize("key", new InitOptions.Builder().userId("first").build());

        // The second call on an already initialized SDK replaces both the recorded id and the
        // opt-out flag.
        assertEquals(Boolean.TRUE, initialize("key", new InitOptions.Builder().userId("second").advertisingOptOut(true).build()));

        assertTrue(Teltelin.isInitialized());
        assertEquals(new IdentifierInfo("second", IdentifierKind.USER_ID, true), Teltelin.getIdentifierInfo());
    }

    @Test
    public void withoutUserIdTheAdvertisingIdFromPlayServicesIsUsed() throws Exception {
        // The version meta-data that the client library's manifest adds to an app.
        Bundle metaData = new Bundle();
        // The meta-data is set before the first initialize, so the two calls differ only in
        // whether the Play services packages and service are installed.
        metaData.putInt("com.google.android.gms.version", GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        Object missing = initialize("key", null);
        // With no userId and no Play services, the advertising id cannot be read. Init fails with
        // an InternalError of type GoogleServicesError, and the SDK stays uninitialized.
        assertEquals("GoogleServicesError", ((TeltelinException.InternalError) missing).getType());
        assertFalse(Teltelin.isInitialized());

        installPlayServices(AD_ID);
        // Null options mean there is no userId, so the identifier comes from the fake service's
        // answer to transaction code 1.
        assertEquals(Boolean.TRUE, initialize("key", null));

        assertEquals(new IdentifierInfo(AD_ID, IdentifierKind.ADVERTISING_ID, false), Teltelin.getIdentifierInfo());
    }

    @Test
    public void listenersAreWrappedToRunOnTheMainThreadAndNullClearsThem() throws Exception {
        List<String> calls = new ArrayList<>();
        Teltelin.setEventListener(new TeltelinEventListener() {
            @Override public void onStart(String id) { record(calls, "start " + id); }
            @Override public void onComplete(String id) { record(calls, "complete " + id); }
            @Override public void onClick(String id) { record(calls, "click " + id); }
            @Override public void onUserReject(String id) { record(calls, "reject " + id); }
            @Override public void onUserNotEligible(String id) { record(calls, "not eligible " + id); }
        });
        Teltelin.setRewardListener(reward -> record(calls, "reward " + reward.getPoints() + " " + reward.getCurrency()));
        // The test calls the listeners held by the registry, not the ones it passed in, to see how
        // they were wrapped.
        ListenerRegistry registry = AppComponents.Companion.getInstance().getListenerRegistry();

        Thread background = new Thread(() -> {
            registry.getEventListener().onComplete("p1");
            registry.getRewardListener().onRewardReceived(new TeltelinAdReward(5, "coins", "p1"));
        });
        background.start();
        background.join();
        // Both calls were made and the thread has finished, yet nothing was recorded: they were
        // posted to the main looper instead of running on the background thread.
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper();
        // Idling the main looper runs the posted calls in order, and each one records "main".
        assertEquals(List.of("complete p1 main", "reward 5 coins main"), calls);

        registry.getEventListener().onClick("p2");
        // Called from the test thread, which is Robolectric's main thread, the click is recorded
        // without idling the looper.
        assertEquals("click p2 main", calls.get(2));

        Teltelin.setEventListener(null);
        Teltelin.setRewardListener(null);
        // Passing null clears the registry entries rather than wrapping a null listener.
        assertNull(registry.getEventListener());
        assertNull(registry.getRewardListener());
    }

    @Test
    public void anUncaughtSdkExceptionIsReportedToTheReportUrlAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        try (AdServer server = new AdServer().start()) {
            // The SDK reads the report address from this system property, which points at the
            // local AdServer.
            System.setProperty("teltelin.report.url", server.reportUrl());
            // This handler is installed before initialize, and the test expects the SDK's handler
            // to pass exceptions on to it.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
            initialize("key", new InitOptions.Builder().userId("crash-user").build());
            RuntimeException crash = null;
            try {
                // HashUtil.combineHash throws on a null first argument, giving a RuntimeException
                // that comes from SDK code.
                HashUtil.combineHash(null, 1, 31);
            } catch (RuntimeException e) {
                crash = e;
            }

            // Calling the current default handler directly simulates an uncaught exception without
            // ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(List.of(crash), handedOn);
            long end = System.currentTimeMillis() + 10_000;
            // The report arrives asynchronously, so the test polls the server for up to 10
            // seconds.
            while (server.calls("/v1/report").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            AdServer.Call report = server.calls("/v1/report").get(0);
            assertEquals("UncaughtException", report.field("message"));
            assertEquals("error", report.field("level"));
            // The report carries the user id given at initialization.
            assertTrue(report.body, report.body.contains("\"id\":\"crash-user\""));
        } finally {
            // Restoring the property and the app's handler keeps later tests unaffected, even when
            // an assertion fails.
            System.clearProperty("teltelin.report.url");
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }
    }

    private static void record(List<String> calls, String call) {
        // Tags each call with the kind of thread it ran on, by comparing the current looper with
        // the main one.
        calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
    }

    /** Initializes and waits for the listener: TRUE on success, else the error. */
    private Object initialize(String key, InitOptions options) {
        AtomicReference<Object> result = new AtomicReference<>();
        Teltelin.initialize(app, key, new TeltelinInitListener() {
            @Override public void onSuccess() { result.set(Boolean.TRUE); }
            @Override public void onError(TeltelinException error) { result.set(error); }
        }, options);
        // Callbacks posted to the main looper run only when the test idles it. The loop therefore
        // idles, then sleeps 5 ms, until an answer arrives or 10 seconds pass; on timeout the
        // method returns null.
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result.get();
    }

    /**
     * Robolectric plays Google Play services: its package and the Play Store's, signed with the
     * certificate the client library accepts, and the advertising id service that the client
     * binds to.
     */
    private void installPlayServices(String adId) throws Exception {
        // Takes the first element of the static array zza in zzl and turns the bytes returned by
        // zzi's zzf into the Signature used by both fake packages.
        Field certs = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
        certs.setAccessible(true);
        Object cert = ((Object[]) certs.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(cert));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The version code is set 1000 above the client library's own version code, so the
            // installed package is never older than the client expects.
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE + 1000;
            info.signatures = new Signature[] {signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The fake service answers every transaction with no exception: code 1 returns adId, and
        // any other code returns 0.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString(adId); // getId
                } else {
                    reply.writeInt(0); // isLimitAdTrackingEnabled and the other flags: false
                }
                return true;
            }
        };
        // A bind to this action in the gms package is routed to the Binder above, under the given
        // component name.
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"), service);
    }
}
