/*
 * Robolectric tests of the full-screen promotion banner. Promotions are placed in PublisherServer
 * under a banner code, and GaltevelSDKUnityPlugin.InGameSP.showFullBanner shows them in a dialog.
 * The tests check the image requests the server saw, the dialog's views, and the messages recorded
 * by Host.unity(). setUp starts the server, keeps its base address for image URLs, and initializes
 * the core with game id 77. The show helper finds the dialog's parts by child position, so the
 * tests depend on the order of views in the banner layout.
 */
package com.galtevel.ingamesp.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.app;
import static testsupport.Host.unity;
import static testsupport.Host.waitFor;
import static testsupport.Host.waitForUnity;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.sdk.GaltevelSDKUnityPlugin;
import com.syronix.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.PublisherServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class FullBannerTest {

    /**
     * Prefix shared by every message the banner sends to Unity.
     */
    private static final String M = "GaltevelSDKAndroidManager.";
    private MainActivity main;
    /**
     * Base address from PublisherServer.start. Image URLs are built on it so the same server
     * serves and counts the images.
     */
    private String root;

    @Before
    public void setUp() throws Exception {
        root = PublisherServer.start();
        main = Host.launch();
        GaltevelSDKUnityPlugin.Core.initialize(main, 77);
    }

    /**
     * One promotion as the server returns it. RotateTime 2 matches the two-second idle in the
     * rotation test, and EndDate uses yyyy-MM-dd HH:mm:ss.
     */
    private JSONObject promotion(String id, int sequence, String endDate, String clickUrl) throws Exception {
        return new JSONObject().put("PromotionID", id).put("RotateTime", 2).put("EndDate", endDate).put("ImageName", id + ".png")
                .put("ImageURL", root + "/images/" + id + ".png").put("ClickURL", clickUrl).put("Sequence", sequence);
    }

    private void offer(String code, JSONObject... promotions) {
        // Replaces whatever promotions were served for that code.
        PublisherServer.promotions.put(code, new JSONArray(java.util.Arrays.asList(promotions)));
    }

    /** Shows the banner of the code and answers its parts: [image, don't show again, close]. */
    private android.view.View[] show(String code) throws Exception {
        // Remembers the previous dialog so the wait only ends on a newly shown one.
        final Dialog before = ShadowDialog.getLatestDialog();
        GaltevelSDKUnityPlugin.InGameSP.showFullBanner(code);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Child 0 of the layout is the image, and child 1 holds the two buttons.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) layout.getChildAt(1);
        return new android.view.View[] { layout.getChildAt(0), buttons.getChildAt(0), buttons.getChildAt(1) };
    }

    @Test
    public void twoLivePromotionsRotateThenCloseTellsUnity() throws Exception {
        // b, with Sequence 2, is listed before a, with Sequence 1. Only a's image is requested
        // first, so the banner is expected to order promotions by Sequence.
        offer("main", promotion("b", 2, "2099-01-01 00:00:00", "shop"), promotion("a", 1, "2099-01-01 00:00:00", "shop"));
        android.view.View[] banner = show("main");
        assertEquals(java.util.Arrays.asList("/images/a.png"), PublisherServer.imageRequests);
        assertTrue(((ImageView) banner[0]).getDrawable() != null);

        // Advancing the clock by RotateTime brings up the next promotion, whose image is then
        // fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> PublisherServer.imageRequests.contains("/images/b.png"));
        banner[2].performClick();
        // A close by the user reports closeFullBannerUser with the banner code.
        assertEquals(java.util.Arrays.asList(M + "closeFullBannerUser(main)"), unity());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tapsGoInGameOrToTheWebView() throws Exception {
        // A ClickURL without a scheme is expected to stay in the game as onMoveInGame.
        offer("game", promotion("c", 1, "2099-01-01 00:00:00", "stage/12"));
        show("game")[0].performClick();
        assertEquals(java.util.Arrays.asList(M + "onMoveInGame(stage/12)"), unity());

        // An http ClickURL instead opens CWebViewActivity with the URL in webViewUrl.
        offer("web", promotion("d", 1, "2099-01-01 00:00:00", "http://event.example/spring"));
        show("web")[0].performClick();
        android.content.Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("com.galtevel.cwebview.CWebViewActivity", web.getComponent().getClassName());
        assertEquals("http://event.example/spring", web.getStringExtra("webViewUrl"));
    }

    @Test
    public void doNotShowAgainEndedAndUnreachableShowNothing() throws Exception {
        // f ended in 2001, so e is the only live promotion.
        offer("main", promotion("e", 1, "2099-01-01 00:00:00", "shop"), promotion("f", 2, "2001-01-01 00:00:00", "shop"));
        // The middle part is don't show again; it closes the banner with closeFullBannerUser.
        // Showing main again then finds nothing live and reports closeFullBannerNothing.
        show("main")[1].performClick();
        GaltevelSDKUnityPlugin.InGameSP.showFullBanner("main");
        waitForUnity(M + "closeFullBannerNothing(main)");
        assertEquals(M + "closeFullBannerUser(main)", unity().get(0));

        String promotionUrl = CoreConstants.BaseURL.PROMOTION_URL;
        // A local port the test expects no answer from. A failed promotion request also reports
        // closeFullBannerNothing, as the third message.
        CoreConstants.BaseURL.PROMOTION_URL = "http://127.0.0.1:9";
        try {
            GaltevelSDKUnityPlugin.InGameSP.showFullBanner("main");
            waitFor(() -> unity().size() == 3);
        } finally {
            // Restored so later tests reach the real server again.
            CoreConstants.BaseURL.PROMOTION_URL = promotionUrl;
        }
        assertEquals(M + "closeFullBannerNothing(main)", unity().get(2));
    }

    @Test
    public void imagesComeFromTheCacheAndABrokenOneIsFetchedAgain() throws Exception {
        offer("main", promotion("g", 1, "2099-01-01 00:00:00", "shop"));
        // Banner images are cached in the banner folder under the cache dir.
        final File dir = new File(app().getCacheDir(), "banner");
        show("main")[2].performClick();
        // Waits for exactly one finished file: non-empty and no longer named .tmp.
        waitFor(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0 && !dir.listFiles()[0].getName().endsWith(".tmp"));
        // The second show is served from the cache, so the server still counts one image request.
        show("main")[2].performClick();
        assertEquals(1, PublisherServer.imageRequests.size());

        File cached = dir.listFiles()[0];
        // Overwrites the cached image with bytes that are not an image.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("not an image".getBytes());
        }
        // as the device's decoder does, a file that is no image decodes to nothing
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A cached file that decodes to nothing is expected to be fetched again, making two
        // requests.
        show("main");
        assertEquals(2, PublisherServer.imageRequests.size());
    }
}
