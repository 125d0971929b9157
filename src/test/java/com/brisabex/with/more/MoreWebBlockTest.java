/*
 * Tests the More tab's web block and the screens its links open. PostingWebViewShadow records what
 * a WebView posts. The setup opens the More tab and checks that the block posted to the server's
 * main page with the user's id first. follow taps the block, passes a link to the block's
 * WebViewClient as the page would, and returns the next screen with a component. The QR test goes
 * one screen further: the app page's jscall link starts the reader, a scan result is passed to the
 * reader's callback, and that result is returned to the page as a JavaScript call.
 */
package com.brisabex.with.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import app.handlers.MoreFragment;

import com.brisabex.with.MainTabs;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.PostingWebViewShadow;
import com.brisabex.with.R;
import com.brisabex.with.ServerTestSupport;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.QRCodeReadActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * From the More tab's web block: the block is posted the user's details, and a link touched on it
 * opens its screen; an app page opened from the block asks for a QR code and gets the scanned text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class MoreWebBlockTest extends ServerTestSupport {

    /**
     * Both fields are set in the setup and shared by follow, nextScreen and the tests.
     */
    private NhWithActivity main;
    private WebView block;

    @Before
    public void openTheMoreTab() {
        signIn("u1001");
        main = MainTabs.open(R.id.menu_more);
        // The fragment swap is not immediate, so the container is polled until it holds the More
        // fragment.
        waitFor("the more tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MoreFragment);
        MoreFragment more = (MoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        block = more.getView().findViewById(R.id.wv_contents);
        // Shadow.extract returns the PostingWebViewShadow configured on the class, which holds the
        // posted URL and data.
        PostingWebViewShadow page = Shadow.extract(block);
        assertEquals("https://api.example:8101/web/more/main", page.postedUrl);
        // Passing the posted data as the message shows the actual body when the prefix check
        // fails.
        assertTrue(page.postedData, page.postedData.startsWith("userid=u1001&"));
    }

    /** A finger on the block, then the link the page loads for it, as the WebView hands it to the app. */
    private Intent follow(String link) {
        // The tap comes before the link, as a user's touch would come before the page loads it.
        MainTabs.tap(block);
        // True means the app took the link itself and the WebView will not load it.
        assertTrue(shadowOf(block).getWebViewClient().shouldOverrideUrlLoading(block, link));
        return nextScreen();
    }

    private Intent nextScreen() {
        waitFor("a screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Calls itself until a started intent has a component, so componentless permission
        // requests are dropped.
        return next.getComponent() == null ? nextScreen() : next; // skips the notification permission request
    }

    @Test
    public void theBlocksFarmAndWebLinksOpenTheirScreens() {
        // The group scheme opens the farm screen, and that screen's URL extra comes from the app's
        // own resource, not from the link.
        Intent farm = follow("group://?groupId=farm&boardType=WITHFARM");
        assertEquals(FarmHouseActivity.class.getName(), farm.getComponent().getClassName());
        assertEquals(main.getString(R.string.url_farm_up), farm.getStringExtra(main.getString(R.string.recommend_url)));

        Intent web = follow("https://www.example.com/event");
        assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/event", web.getStringExtra(main.getString(R.string.recommend_url)));
        WebLinkActivity link = Robolectric.buildActivity(WebLinkActivity.class, web).setup().get();
        // The link screen loads exactly the URL passed in its extra.
        assertEquals("https://www.example.com/event", shadowOf((WebView) link.findViewById(R.id.wv_contents)).getLastLoadedUrl());
    }

    @Test
    public void anAppPagesQrRequestOpensTheReaderAloneAndGetsTheScannedText() {
        // An app page link carries a suffix after "@"; the page screen posts to the URL without
        // it, as the assertion below checks.
        Intent open = follow("https://api.example:8101/web/attendance@info");
        assertEquals(FileWebViewActivity.class.getName(), open.getComponent().getClassName());
        FileWebViewActivity page = Robolectric.buildActivity(FileWebViewActivity.class, open).setup().get();
        WebView wv = page.findViewById(R.id.wv_contents);
        assertEquals("https://api.example:8101/web/attendance", ((PostingWebViewShadow) Shadow.extract(wv)).postedUrl);

        // Uri.encode percent-encodes the title, and the reader later receives it decoded as its
        // title extra.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "jscall://qrcode?naviTitle=" + android.net.Uri.encode("출석 확인")));
        MainTabs.after(100);
        // The reader opens, and no second scanner (QRCodeActivity) with it.
        Intent scan = null;
        // Drains every intent the page started: none may be the second scanner, and the reader's
        // intent is kept. If the reader never started, scan stays null and the title check fails.
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            String screen = next.getComponent() == null ? "" : next.getComponent().getClassName();
            assertNotEquals(QRCodeActivity.class.getName(), screen);
            if (screen.equals(QRCodeReadActivity.class.getName())) scan = next;
        }
        assertEquals("출석 확인", scan.getStringExtra("title"));

        // The camera cannot run here: the read text is handed to the reader's callback.
        QRCodeReadActivity reader = Robolectric.buildActivity(QRCodeReadActivity.class, scan).setup().get();
        // The scanned text is given to the callback directly, as a camera scan would deliver it.
        reader.barcodeCallback.barcodeResult(new BarcodeResult(new Result("EDU-2024-07", null, null, BarcodeFormat.QR_CODE), null));
        MainTabs.after(100);
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // The reader's result goes back to the page by hand, with the reader's intent as the
        // request.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        // The page expects the result as URL-encoded UTF-8 JSON passed to setInfo in a javascript
        // URL.
        String info = URLEncoder.encode("{\"type\":\"qrcode\",\"qrcode\":\"EDU-2024-07\"}", StandardCharsets.UTF_8);
        assertEquals("javascript:setInfo('" + info + "')", shadowOf(wv).getLastLoadedUrl());
    }
}
