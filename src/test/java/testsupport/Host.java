/*
 * Helpers through which the Robolectric tests play the device's part. They register a binder for
 * the billing bind intent, launch MainActivity, run the main looper, run IntentServices to
 * completion and walk a purchase through PayActivity and the buy screen. Messages to Unity are
 * read back from ShadowLog lines tagged Unity. Everything is static and shares only Robolectric's
 * application and its shadows.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;


import com.android.vending.billing.BillingStandIn;
import com.syronix.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The hosts' part in tests: the store's binder, the launch, Unity's log, waiting for the app. */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the store's binder for the billing bind intent, as the device would. */
    public static void store(IBinder binder) {
        // Robolectric hands this binder back only to a bind with an equal intent, action and
        // package alike; registering again for it takes the place of the earlier binder, which
        // storeErrorSendsNoPrice relies on.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), binder);
    }

    public static MainActivity launch() {
        // A new BillingStandIn is always registered first, so tests that need their own binder
        // build the activity themselves.
        store(new BillingStandIn(app()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper run until the condition holds (30 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and idles between polls, so that results posted to the main looper
        // from background threads arrive; a condition that is already true returns without
        // sleeping.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            idle();
        }
    }

    /** Starts an IntentService with the intent, as the system would, and waits until it is done. */
    public static <T extends android.app.IntentService> void handle(Class<T> service, Intent intent) throws Exception {
        // IntentService calls stopSelf once onHandleIntent returns, so isStoppedBySelf marks the
        // intent as handled.
        final T started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(started).isStoppedBySelf());
    }

    /** The store's part of a purchase the app started from this activity: its buy screen answers. */
    public static void buyScreen(android.app.Activity from) {
        // The PayActivity this activity started launches the buy intent for a result; the buy
        // screen answers in onCreate, and its result is handed back to PayActivity.
        Intent payIntent = shadowOf(from).getNextStartedActivity();
        android.app.Activity pay = Robolectric.buildActivity(com.galtevel.pay.PayActivity.class, payIntent).setup().get();
        Intent buy = shadowOf(pay).getNextStartedActivityForResult().intent;
        android.app.Activity store = Robolectric.buildActivity(com.android.vending.billing.PurchaseStandInActivity.class, buy).setup().get();
        shadowOf(pay).receiveResult(buy, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    /** Messages sent to Unity, as "object.method(message)". */
    public static List<String> unity() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) out.add(item.msg);
        return out;
    }

    public static void waitForUnity(final String message) throws Exception {
        waitFor(() -> unity().contains(message));
    }
}
