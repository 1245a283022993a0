/*
 * Drives the app's web screens from its home activity: each test routes a JSON description or a
 * menu item through RouterControl, takes the Intent the home activity asked to start, and starts
 * it through AppRunner. Before each test the NativeCache folder under the app's data directory is
 * deleted, so each test starts with no light-app package on disk. The helpers reach into the
 * started activity: webView takes the first child of the web container, loaded fires the
 * page-finished callback on the WebView's client, and title reads the title bar. Bridge traffic is
 * simulated by feeding message-queue JSON to the client and reading the script the view last
 * evaluated. PDF pages are checked by sampling the pixels the view draws.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.melvitix.framework.core.CSIIWebView;
import com.melvitix.framework.web.core.WVJBWebViewClient;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.core.bean.MenuItemBean;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.PDFDecodeActivity;
import com.melvitix.iap.ui.WebActivity;
import com.melvitix.iap.util.CommonUtils;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** WebActivity with its CSIIWebView and bridge, the light-app package behind it, and the PDF viewer. */
public class WebPageTest extends AppTest {

    /**
     * Base address of the served files; the package and PDF sizes are compared with the files
     * under stubs/server/www, so the paths after it mirror that tree.
     */
    static final String HOST = "http://203.0.113.10:1080/";
    /**
     * A route with AppUrl set: the package is fetched first and Url is loaded after it, with
     * '#pay.zip' appended, as the light-app test asserts.
     */
    static final String PAY_APP = "{\"AppUrl\":\"" + HOST + "apps/pay.zip\",\"Url\":\"" + HOST + "apps/pay/index.html\",\"Title\":\"生活缴费\"}";
    /**
     * The tests check the NativeCache and pdf folders under this directory.
     */
    static final File DATA = new File("/data/data/cn.zyt.mobile");
    Activity home;

    @Before
    public void startHome() throws Exception {
        // the app's data directory, as the Android host gives every installed app; no package from an earlier run
        CommonUtils.deleteRecursive(new File(DATA, "NativeCache"));
        DATA.mkdirs();
        home = AppRunner.home();
    }

    /**
     * Fails on assertNotNull when the route starts nothing, so it suits only routes expected to
     * open a screen; the package-address test checks that case through nextStarted instead.
     */
    Activity open(String routeJson) throws Exception {
        RouterControl.getInstance(home).routeJson(home, routeJson, null);
        Intent intent = AppRunner.nextStarted(home);
        assertNotNull(intent);
        return AppRunner.start(intent);
    }

    static CSIIWebView webView(Activity web) {
        // Assumes the WebView is the first child of web_container; any view added in front of it
        // would make the cast fail.
        return (CSIIWebView) ((ViewGroup) web.findViewById(R.id.web_container)).getChildAt(0);
    }

    /** The page finishes loading, as the WebView reports it to its client. */
    static WVJBWebViewClient loaded(CSIIWebView view) {
        // The shadowed WebView records loads without finishing them, so the page-finished callback
        // is invoked by hand with the last loaded URL; the client is returned so that tests can
        // feed bridge messages to it.
        WVJBWebViewClient client = (WVJBWebViewClient) shadowOf(view).getWebViewClient();
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        return client;
    }

    static String title(Activity activity) {
        // The cast fails for any activity that isn't an IAPRootActivity.
        return ((IAPRootActivity) activity).getTitleBar().getCenterTitleTextView().getText().toString();
    }

    @Test
    public void urlRouteLoadsThePageAndBackStepsThroughHistory() throws Exception {
        Activity web = open("{\"Url\":\"" + HOST + "web/index.html\",\"Title\":\"服务指南\"}");
        CSIIWebView view = webView(web);
        assertEquals(HOST + "web/index.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("服务指南", title(web));
        loaded(view);
        // With history available, a back press must step back once rather than finish; once
        // history is gone, the next press finishes the activity.
        shadowOf(view).setCanGoBack(true);
        ((WebActivity) web).handleBackPress();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        shadowOf(view).setCanGoBack(false);
        ((WebActivity) web).handleBackPress();
        assertTrue(web.isFinishing());
    }

    @Test
    public void lightAppIsDownloadedOnceServedOfflineAndClosesWhenThePageSays() throws Exception {
        Activity web = open(PAY_APP);
        File zip = new File(DATA, "NativeCache/pay.zip");
        byte[] served = Files.readAllBytes(new File("stubs/server/www/apps/pay.zip").toPath());
        // Equal sizes show that the whole package was written before the page opened.
        assertEquals(served.length, zip.length());
        CSIIWebView view = webView(web);
        assertEquals(HOST + "apps/pay/index.html#pay.zip", shadowOf(view).getLastLoadedUrl());
        WVJBWebViewClient client = loaded(view);
        // the page comes out of the package, not from the network
        InputStream page = client.shouldInterceptRequest(view, HOST + "apps/pay/index.html").getData();
        assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("生活缴费"));
        // the page sets the title through the bridge, and answers the back key with VXBack
        client.handleMessageQueue("[{\"handlerName\":\"CPUIRefresh.SetTitle\",\"data\":\"缴费中心\"}]");
        assertEquals("缴费中心", title(web));
        // Hiding and then showing the back button checks that both handlers switch the left image
        // view between GONE and VISIBLE.
        client.handleMessageQueue("[{\"handlerName\":\"CPUIRefresh.HideBackButton\"}]");
        View back = ((IAPRootActivity) web).getTitleBar().getLeftImageView();
        assertEquals(View.GONE, back.getVisibility());
        client.handleMessageQueue("[{\"handlerName\":\"CPUIRefresh.ShowBackButton\"}]");
        assertEquals(View.VISIBLE, back.getVisibility());
        ((WebActivity) web).handleBackPress();
        // The evaluated script carries the message as an escaped JSON string, so the pattern
        // expects a backslash before each quote and captures the callback id up to the next
        // backslash.
        Matcher call = Pattern.compile("\\\\\"callbackId\\\\\":\\\\\"([^\\\\]+)\\\\\"").matcher(shadowOf(view).getLastEvaluatedJavascript());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript(), call.find() && shadowOf(view).getLastEvaluatedJavascript().contains("VXBack"));
        // While the page answers VXBack, a back press alone does not finish the activity; the
        // page's reply decides.
        assertFalse(web.isFinishing());
        // Replying to that callback id with "true" lets the activity finish.
        client.handleMessageQueue("[{\"responseId\":\"" + call.group(1) + "\",\"responseData\":\"true\"}]");
        assertTrue(web.isFinishing());
    }

    @Test
    public void packageIsReusedWhileIntactAndFetchedAgainWhenNot() throws Exception {
        open(PAY_APP);
        File zip = new File(DATA, "NativeCache/pay.zip");
        long length = zip.length();
        // Stamps the file with a fixed time; if the second open wrote the package again, the stamp
        // would change.
        assertTrue(zip.setLastModified(1000000000L));
        open(PAY_APP);
        assertEquals(1000000000L, zip.lastModified());
        // Three bytes replace the zip, so the next open has to treat it as broken and fetch it
        // again, which brings back the original length.
        Files.write(zip.toPath(), new byte[] {1, 2, 3});
        open(PAY_APP);
        assertEquals(length, zip.length());
        // a home item whose package address isn't a URI opens nothing
        MenuItemBean item = new MenuItemBean();
        item.setAppUrl(HOST + "apps/pay 2.zip");
        item.setUrl(HOST + "apps/pay/index.html");
        RouterControl.getInstance(home).routeObject(home, item);
        assertNull(AppRunner.nextStarted(home));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfPagesAreDrawnAndTurnedAndTheFileDeletedOnLeaving() throws Exception {
        // Routed directly rather than through open, because this activity is built with an
        // ActivityController, which is needed later to pause, stop and destroy it.
        RouterControl.getInstance(home).routeJson(home, "{\"Url\":\"" + HOST + "doc/fees.pdf\"}", null);
        ActivityController<PDFDecodeActivity> pdf = Robolectric.buildActivity(PDFDecodeActivity.class, AppRunner.nextStarted(home)).setup();
        File file = new File(DATA, "pdf/iap.pdf");
        View view = pdf.get().findViewById(R.id.pdfview);
        // the first page: white, with its text drawn (the empty view, before the download, is all transparent: dark)
        assertTrue(AppRunner.runUntil(() -> dark(view) > 0 && dark(view) < 0.2));
        // By the time a page is drawn, the downloaded file has the served PDF's full length.
        assertEquals(new File("stubs/server/www/doc/fees.pdf").length(), file.length());
        // a drag up the view's height turns to the second page, dark
        long t = SystemClock.uptimeMillis();
        // DOWN at the bottom edge and MOVE to the top 100 ms later, both with downTime t, make one
        // drag over the view's full height.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, view.getHeight(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 0, 0));
        // No waiting here: the page has to turn while the move event is being handled.
        assertTrue(dark(view) > 0.5);
        pdf.pause().stop().destroy();
        // Destroying the activity is expected to remove the pdf folder; runUntil allows that to
        // happen after destroy returns.
        assertTrue(AppRunner.runUntil(() -> !file.getParentFile().exists()));
        // a page too long to draw (the host refuses its bitmap with an Error): the pages before it show
        RouterControl.getInstance(home).routeJson(home, "{\"Url\":\"" + HOST + "doc/poster.pdf\"}", null);
        View poster = AppRunner.start(AppRunner.nextStarted(home)).findViewById(R.id.pdfview);
        assertTrue(AppRunner.runUntil(() -> dark(poster) > 0 && dark(poster) < 0.2));
    }

    /** The share of dark pixels in what the view draws. */
    static double dark(View view) {
        // Uses the view's current size; a view that has not been laid out has width 0, for which
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Transparent pixels have zero colour channels and so count as dark, so an undrawn view
        // gives 1.0; for example, 1,500 dark pixels in a 100 x 100 view give 0.15, which falls
        // within the first page's band of 0 to 0.2.
        return (double) Arrays.stream(pixels).filter(p -> Color.luminance(p) < 0.5f).count() / pixels.length;
    }
}
