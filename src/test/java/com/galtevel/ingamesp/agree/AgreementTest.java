/*
 * Robolectric tests of the terms agreement screens: the in-game AgreeActivity opened through
 * Agreement.showAgreement, the older com.galtevel.auth.agree.AgreeActivity, and
 * AgreeDetailActivity. Each test opens a screen, waits until its privacy WebView has data, then
 * works its check boxes, radio buttons and confirm button. It then checks the dialogs shown, the
 * agreement records PublisherServer kept, the stored agreement flag, and how many times the close
 * listener ran. The listener only increments closed, so closed == 1 means the screen reported
 * closing exactly once.
 */
package com.galtevel.ingamesp.agree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.app;
import static testsupport.Host.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galtevel.auth.GaltevelAuth;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.text.Text;
import com.syronix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.PublisherServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    /**
     * Host activity that starts the agreement screen; its shadow records the intent that was
     * started.
     */
    private MainActivity main;
    /**
     * Incremented by the listener lambdas; 0 means the screen never reported closing.
     */
    private int closed;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        // Set before launching so that agreement records carry 77. One test later sets it to 0 and
        // expects the screen to stay open.
        CoreConstants.GAME_ID = 77;
        main = Host.launch();
        closed = 0;
    }

    /** Opens the screen the way Agreement does and waits for its terms. */
    private Activity openAgreement() throws Exception {
        // showAgreement only starts AgreeActivity from the host. The intent is therefore taken
        // from the host's shadow, and the activity is built from it by hand.
        Agreement.getInstance().showAgreement(main, () -> closed++);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AgreeActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric's setup() runs create, start, postCreate, resume and visible in order.
        return ready(Robolectric.buildActivity(AgreeActivity.class, started).setup().get());
    }

    private static Activity ready(Activity screen) throws Exception {
        // Advances the main looper clock by 600 ms so that delayed main-thread work, such as the
        // entry animation, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        final WebView privacy = view(screen, "agree_scroll_2");
        // The terms load asynchronously. A screen counts as ready only once its privacy WebView
        // has been given data.
        waitFor(() -> shadowOf(privacy).getLastLoadDataWithBaseURL() != null);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static <T> T view(Activity screen, String id) {
        // Looks views up by resource name within the app package. The cast is unchecked, so a
        // wrong type fails at the caller's cast, not here.
        return (T) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private static String lastDialog() {
        // Returns the message of the most recent AlertDialog. The waitFor below checks for null
        // first because no dialog may exist yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void agreeingWithYesShowsTheNoticeAsksForThePhoneAndCloses() throws Exception {
        // With a telephony feature declared, the test expects a READ_PHONE_STATE request after the
        // notice dialog.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Activity screen = openAgreement();
        assertEquals(Text.values[67], ((android.widget.TextView) view(screen, "agree_header")).getText().toString());
        // The service terms WebView is expected to hold the terms text.
        assertTrue(shadowOf((WebView) view(screen, "agree_scroll_1")).getLastLoadDataWithBaseURL().data.contains("Terms of Service"));

        ((CheckBox) view(screen, "agree_check_1")).setChecked(true);
        ((CheckBox) view(screen, "agree_check_2")).setChecked(true);
        ((android.widget.Button) view(screen, "agree_bottom_button")).performClick();
        // The notice fills today's date, formatted as yyyy.MM.dd, into the localized template. It
        // only matches once that dialog has replaced the earlier ones.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && lastDialog().equals(
                String.format(Text.values[109], new SimpleDateFormat("yyyy.MM.dd").format(new Date()))));
        // With no radio button touched, the record sent says Y and carries the game id set in
        // setUp.
        assertEquals("Y", PublisherServer.agreements.get(0).getString("NewIsActive"));
        assertEquals(77, PublisherServer.agreements.get(0).getInt("GameId"));

        // Confirming the notice leads to the permission request, not to closing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the grant is fed back by hand with
        // request code 1.
        screen.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_PHONE_STATE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        waitFor(() -> closed == 1);
        // A second agreement record is expected after the permission answer. Only then does the
        // screen finish and report closing.
        assertEquals(2, PublisherServer.agreements.size());
        assertTrue(screen.isFinishing());
        // The agreement is also stored locally, which lets a later showAgreement skip the screen.
        assertTrue(Agreement.getInstance().getServiceAgreement(app()));
    }

    @Test
    public void agreeingWithNoClosesAtOnceAndDetailsShowEachTerm() throws Exception {
        Activity screen = openAgreement();
        ((android.widget.Button) view(screen, "agree_more_1_button")).performClick();
        // Each more button starts AgreeDetailActivity with agreeTitle and agreeContents extras.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Text.values[48], detail.getStringExtra("agreeTitle"));
        assertTrue(detail.getStringExtra("agreeContents").contains("Terms of Service"));
        Activity details = Robolectric.buildActivity(AgreeDetailActivity.class, detail).setup().get();
        // The second child of the detail layout is taken as its WebView, so the test depends on
        // that order.
        android.view.ViewGroup detailLayout = (android.view.ViewGroup) ((android.view.ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf((WebView) detailLayout.getChildAt(1)).getLastLoadDataWithBaseURL().data.contains("Terms of Service"));
        ((android.widget.Button) view(screen, "agree_more_2_button")).performClick();
        // The second more button is expected to carry a different localized title.
        assertEquals(Text.values[63], shadowOf(screen).getNextStartedActivity().getStringExtra("agreeTitle"));

        ((RadioButton) view(screen, "agree_radio_2")).setChecked(true);
        ((CheckBox) view(screen, "agree_check_1")).setChecked(true);
        ((CheckBox) view(screen, "agree_check_2")).setChecked(true);
        ((android.widget.Button) view(screen, "agree_bottom_button")).performClick();
        // With the second radio button chosen, the screen closes right after the request, without
        // the notice dialog, and the record says N.
        waitFor(() -> closed == 1);
        assertEquals("N", PublisherServer.agreements.get(0).getString("NewIsActive"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unconfirmedTermsAndRefusalsKeepTheScreen() throws Exception {
        Activity screen = openAgreement();
        android.widget.Button confirm = view(screen, "agree_bottom_button");
        // With no box checked, the string at 64 is shown. With only the first checked, the string
        // at 65 is shown instead, so each missing term has its own warning.
        confirm.performClick();
        assertEquals(Text.values[64], lastDialog());
        ((CheckBox) view(screen, "agree_check_1")).setChecked(true);
        confirm.performClick();
        assertEquals(Text.values[65], lastDialog());

        // With GAME_ID 0 the agreement request is expected to fail. The screen then shows the
        // string at 27, does not close, and stores no agreement.
        CoreConstants.GAME_ID = 0;
        ((CheckBox) view(screen, "agree_check_2")).setChecked(true);
        confirm.performClick();
        // waitFor is needed here because this dialog appears only after the request, unlike the
        // local checks above.
        waitFor(() -> lastDialog().equals(Text.values[27]));
        assertEquals(0, closed);
        assertFalse(screen.isFinishing());
        assertFalse(Agreement.getInstance().getServiceAgreement(app()));
    }

    @Test
    public void alreadyAgreedTellsTheListenerWithoutAScreen() {
        // With the stored flag set, showAgreement calls the listener at once and starts no
        // activity.
        Agreement.getInstance().setServiceAgreement(app(), true);
        Agreement.getInstance().showAgreement(main, () -> closed++);
        assertEquals(1, closed);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void olderScreenStoresTheSmsChoice() throws Exception {
        // The older screen reports to GaltevelAuth's mAgreeViewListener rather than to a listener
        // passed in.
        GaltevelAuth.getInstance().mAgreeViewListener = () -> closed++;
        ActivityController<com.galtevel.auth.agree.AgreeActivity> older = Robolectric.buildActivity(com.galtevel.auth.agree.AgreeActivity.class);
        // Built without visible(), so the entry animation has not run yet.
        Activity screen = older.create().start().resume().get();
        android.widget.Button confirm = view(screen, "agree_bottom_button");
        // Taps before the entry animation has run are ignored.
        confirm.performClick();
        ((android.widget.Button) view(screen, "agree_more_1_button")).performClick();
        // No detail screen was started, which shows the early taps were dropped.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // visible() and ready() let the animation finish. older.get() and screen are the same
        // activity.
        ready(older.visible().get());
        ((CheckBox) view(screen, "agree_check_2")).setChecked(true);
        // Only the second box is checked, so the first-term warning is expected.
        confirm.performClick();
        assertEquals(Text.values[64], lastDialog());

        ((CheckBox) view(screen, "agree_check_1")).setChecked(true);
        ((RadioButton) view(screen, "agree_radio_2")).setChecked(true);
        // closed is checked without waiting, so this screen reports closing at once. It stores the
        // radio choice as smsAgreement, with 2 for the second radio button.
        confirm.performClick();
        assertEquals(1, closed);
        // -1 is only the default returned when the key is absent.
        assertEquals(2, app().getSharedPreferences("galtevel.pref.auth", 0).getInt("smsAgreement", -1));
        assertTrue(screen.isFinishing());
    }

    /** Both screens, upright and sideways, in English and in Korean (the in-game one then shows its SMS row). */
    @Test
    public void everyPartIsOnScreenInEachOrientationAndLanguage() throws Exception {
        String[] texts = Text.values;
        Locale locale = Locale.getDefault();
        // Text.table is private, so it is reached by reflection to build the string table for
        // either language. The saved texts and locale are restored in finally.
        java.lang.reflect.Method table = Text.class.getDeclaredMethod("table", boolean.class);
        table.setAccessible(true);
        try {
            // Each qualifier gives the language, width, height and orientation in dp: 411 by 731
            // upright and 731 by 411 sideways.
            for (String config : new String[] { "en-w411dp-h731dp-port", "en-w731dp-h411dp-land", "ko-w411dp-h731dp-port", "ko-w731dp-h411dp-land" }) {
                boolean ko = config.startsWith("ko");
                RuntimeEnvironment.setQualifiers(config);
                Locale.setDefault(new Locale(ko ? "ko" : "en"));
                // Text.values is swapped along with the locale, so the layouts show that
                // language's strings.
                Text.values = (String[]) table.invoke(null, ko);
                // Only the in-game screen in Korean is expected to show the SMS row. The older
                // screen is checked without it in both languages.
                onScreen(config, ready(Robolectric.buildActivity(AgreeActivity.class).setup().get()), ko);
                onScreen(config, ready(Robolectric.buildActivity(com.galtevel.auth.agree.AgreeActivity.class).setup().get()), false);
            }
        } finally {
            Text.values = texts;
            Locale.setDefault(locale);
        }
    }

    /** Sizes are the measured ones: Robolectric's WebView keeps no frame of its own. */
    private static void onScreen(String config, Activity screen, boolean smsRow) {
        List<String> ids = new ArrayList<>(Arrays.asList("agree_text_service", "agree_text_privacy", "agree_more_1_button",
                "agree_more_2_button", "agree_scroll_1", "agree_scroll_2", "agree_check_1", "agree_check_2", "agree_bottom_button"));
        // The SMS row's parts are checked only on the screen expected to show it.
        if (smsRow) ids.addAll(Arrays.asList("agree_sms_text_1", "agree_sms_text_2", "agree_radio_1", "agree_radio_2"));
        android.util.DisplayMetrics display = screen.getResources().getDisplayMetrics();
        for (String id : ids) {
            android.view.View part = view(screen, id);
            int[] at = new int[2];
            part.getLocationOnScreen(at);
            int width = part.getMeasuredWidth(), height = part.getMeasuredHeight();
            // Each part must be shown, have a non-zero measured size, and lie inside the display.
            // For example, a 300 px wide part at x 700 on a 1080 px display passes, but at x 800
            // it fails. The assertion message names the config, the screen class and the id.
            assertTrue(config + " " + screen.getClass().getName() + " " + id, part.isShown() && width > 0 && height > 0
                    && at[0] >= 0 && at[1] >= 0 && at[0] + width <= display.widthPixels && at[1] + height <= display.heightPixels);
        }
    }
}
