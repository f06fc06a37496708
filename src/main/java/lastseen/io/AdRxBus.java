/*
 * Static event bus for ad outcomes. sendEvent posts each status to the main looper before pushing
 * it into a PublishSubject, so subscribers from getAdEvent receive each event on the main thread
 * unless they switch schedulers. They receive only events sent after they subscribed.
 */
package lastseen.io;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class AdRxBus {
    private static final PublishSubject<AD_STATUS> subject = PublishSubject.create();
    private static final String TAG = "AdRxBusLogs";
    static Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void sendEvent(AdRxBus.AD_STATUS ad_status) {
        HANDLER.post(() -> subject.onNext(ad_status));
    }

    public static Observable<AD_STATUS> getAdEvent() {
        return subject;
    }

    public enum AD_STATUS {
        REWARDED_COMPLETED,
        SHOW_ACTION,
        REWARDED_UNCOMPLETED,
        REWARDED_UNAVAILABLE,
        INTERSTITIAL_UNAVAILABLE, INTERSTITIAL_CLOSED
    }
}
