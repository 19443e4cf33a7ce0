/*
 * Checks CWebViewController's screen launches and CWebViewActivity's behaviour under Robolectric.
 * The first test calls each show method on the launched MainActivity and reads the started
 * intent's extras: webViewType, URL, title and POST body. The other tests build CWebViewActivity
 * directly from an intent and drive its WebViewClient and back handling through the WebView
 * shadow. GAME_ID is 77 in every test, so each body can be checked for it.
 */
package com.galtevel.cwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.app;

import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.syronix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class CWebViewTest {

    private MainActivity main;
    private String deviceId;

    @Before
    public void setUp() {
        // Set before the launch, so every body checked below carries game id 77.
        CoreConstants.GAME_ID = 77;
        main = Host.launch();
        // The device id appears in both the agreement body and the notice body.
        deviceId = new StatusUtils(main).getDeviceID();
    }

    /**
     * Pops the next started activity and fails unless it is CWebViewActivity, so each check
     * consumes one started screen, in call order.
     */
    private Intent opened() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachCallOpensTheScreenWithItsTypeUrlAndBody() throws Exception {
        CWebViewController c = CWebViewController.getInstance();
        // The language set here goes into the agreement URL path and the notice body, and is read
        // back through Common.getLanguageName at the end.
        CWebViewController.setLanguageName(main, "en");
        // The notice body: game id, language, carrier code and device key, each introduced by &.
        String local = "&Gid=77&Ln=en&Mcnc=" + new StatusUtils(main).getCarrierCode() + "&dk=" + deviceId;

        c.showAgreementWebView(main, 2);
        Intent i = opened();
        // Type 0 is the agreement screen, and the version argument 2 becomes the path's v2.
        assertEquals(0, i.getIntExtra("webViewType", -1));
        assertEquals(CoreConstants.BaseURL.AGREE_URL + "/en/GameAgree/v2", i.getStringExtra("webViewUrl"));
        // The agreement body is form-encoded from the game id, device id and the device's make,
        // model and OS release.
        assertEquals("gid=77&duk=" + deviceId + "&mf=" + Build.MANUFACTURER + "&m=" + Build.MODEL + "&os=Android&osv="
                + Build.VERSION.RELEASE, i.getStringExtra("postData"));

        c.showNewsWebViewWithNotice(main);
        i = opened();
        // Notices and events share one board URL and differ only in boardId, 1 and 2.
        assertEquals(CoreConstants.BaseURL.NOTICE_URL + "/Board/List?boardId=1", i.getStringExtra("webViewUrl"));
        assertEquals(local, i.getStringExtra("postData"));
        c.showNewsWebViewWithEvent(main);
        assertEquals(CoreConstants.BaseURL.NOTICE_URL + "/Board/List?boardId=2", opened().getStringExtra("webViewUrl"));
        c.showNewsWebViewWithBanner(main, "http://event.example/a");
        // A banner link opens as type 1, the same type as the boards.
        assertEquals(1, opened().getIntExtra("webViewType", -1));

        c.showWebPageWebView(main, "http://page.example/");
        i = opened();
        assertEquals(2, i.getIntExtra("webViewType", -1));
        // Type 2 is a plain web page; without a title argument its title is EVENT, and the
        // three-argument call overrides it.
        assertEquals("EVENT", i.getStringExtra("title"));
        c.showWebPageWebView(main, "http://page.example/", "Guide");
        assertEquals("Guide", opened().getStringExtra("title"));

        // Of the coupon arguments, 2 comes back as Pid, uk-1 as Uk and 5 as Mid, which arrives as
        // the text "5".
        c.showCouponWebView(main, 2, "uk-1", "id-1", 5);
        i = opened();
        assertEquals(3, i.getIntExtra("webViewType", -1));
        assertEquals(CoreConstants.BaseURL.COUPON_URL + "/Promotion/List", i.getStringExtra("webViewUrl"));
        // The coupon body is p= followed by URL-encoded encrypted JSON, so the test drops the two
        // characters, URL-decodes and decrypts with PublisherServer before reading fields.
        String p = i.getStringExtra("postData");
        assertTrue(p.startsWith("p="));
        org.json.JSONObject coupon = new org.json.JSONObject(server.PublisherServer.decrypt(URLDecoder.decode(p.substring(2), "UTF-8")));
        assertEquals("77", coupon.getString("Gid"));
        assertEquals("uk-1", coupon.getString("Uk"));
        assertEquals(2, coupon.getInt("Pid"));
        assertEquals("5", coupon.getString("Mid"));
        // For a banner, the coupon screen opens the given event URL instead of the list.
        c.showCouponWebViewForBanner(main, 2, "uk-1", "id-1", "http://coupon.example/e1", 5);
        assertEquals("http://coupon.example/e1", opened().getStringExtra("webViewUrl"));
        // The language set at the start is what Common reads back.
        assertEquals("en", Common.getLanguageName(main));
    }

    /**
     * Builds CWebViewActivity straight from an intent through its full lifecycle, with a fixed
     * URL, body and title, so only the type varies.
     */
    private CWebViewActivity screen(int type) {
        Intent intent = new Intent(app(), CWebViewActivity.class).putExtra("webViewType", type)
                .putExtra("webViewUrl", "http://notice.example/board").putExtra("postData", "&Gid=77").putExtra("title", "T");
        return Robolectric.buildActivity(CWebViewActivity.class, intent).setup().get();
    }

    /**
     * Relies on the layout: the content's first child is a LinearLayout whose last child is the
     * WebView.
     */
    private static WebView webView(CWebViewActivity screen) {
        LinearLayout main = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) main.getChildAt(main.getChildCount() - 1);
    }

    @Test
    public void screenPostsAndRoutesLinks() {
        CWebViewActivity screen = screen(1);
        WebView web = webView(screen);
        ShadowWebView shadow = shadowOf(web);
        // On a type 1 screen the WebView has a sibling; the type 0 screen below has none.
        assertEquals(2, ((ViewGroup) web.getParent()).getChildCount());
        WebViewClient client = shadow.getWebViewClient();

        // A plain http link loads in the same WebView, while market and https links leave it as
        // ACTION_VIEW intents, the https one keeping its URL as data.
        client.shouldOverrideUrlLoading(web, "http://notice.example/2");
        assertEquals("http://notice.example/2", shadow.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "market://details?id=x");
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "https://secure.example/");
        assertEquals("https://secure.example/", shadowOf(screen).getNextStartedActivity().getDataString());

        // A load error with code -2, the host lookup error, replaces the page with the bundled
        // network error page for en.
        client.onReceivedError(web, -2, "offline", "http://notice.example/3");
        assertEquals("file:///android_asset/html/error/en/mo_network.html", shadow.getLastLoadedUrl());

        // A caller giving only a URL and a title gets the screen, its page posted with an empty body.
        Intent bare = new Intent(app(), CWebViewActivity.class).putExtra("webViewUrl", "http://notice.example/bare").putExtra("title", "T");
        // With no webViewType extra, the screen gets the same two-child layout as type 1.
        assertEquals(2, ((ViewGroup) webView(Robolectric.buildActivity(CWebViewActivity.class, bare).setup().get()).getParent()).getChildCount());
    }

    @Test
    public void closewebTellsTheListenerAndCloses() {
        CWebViewActivity screen = screen(0);
        WebView web = webView(screen);
        assertEquals(1, ((ViewGroup) web.getParent()).getChildCount());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "closeweb://done");
        // Before a listener is set, a closeweb link leaves the screen open.
        assertFalse(screen.isFinishing());

        final int[] closed = { 0 };
        // Once a listener is registered, the same link calls it once and finishes the screen.
        CWebViewController.getInstance().setCWebViewListener(() -> closed[0]++);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "closeweb://done");
        assertEquals(1, closed[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backGoesBackInThePageElseClosesButNotForTheAgreement() {
        CWebViewActivity agreement = screen(0);
        // Back is ignored on the agreement screen.
        agreement.onBackPressed();
        assertFalse(agreement.isFinishing());

        CWebViewActivity notice = screen(1);
        WebView web = webView(notice);
        // Two history entries let goBack happen once: the first back goes back a page, the second,
        // with no history left, finishes the screen.
        shadowOf(web).pushEntryToHistory("http://notice.example/board");
        shadowOf(web).pushEntryToHistory("http://notice.example/2");
        notice.onBackPressed();
        assertFalse(notice.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        notice.onBackPressed();
        assertTrue(notice.isFinishing());
    }
}
