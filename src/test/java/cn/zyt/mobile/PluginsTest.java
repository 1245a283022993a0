/*
 * Tests each JavaScript bridge handler the way a page calls it. openPage routes from home to a web
 * page with JSON params, takes the CSIIWebView and its WVJBWebViewClient, and reports the page as
 * finished. send pushes a one-message queue into the client under a new callback id. answer polls
 * the last JavaScript evaluated on the view for the response carrying that id and pulls out its
 * responseData. tap and field look in the showing dialog before the page, so tests can answer a
 * handler's dialogs and then read its reply.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.amap.api.maps2d.MapView;
import com.melvitix.framework.core.CSIIWebView;
import com.melvitix.framework.web.core.WVJBWebViewClient;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.PDFDecodeActivity;
import com.melvitix.iap.ui.WebActivity;
import com.melvitix.iap.ui.updatephone.UpdatePhoneActivity;
import com.melvitix.iap.ui.website.WebSiteMapActivity;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.UserManager;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** Every plugin action, as a page calls it through the bridge ("Plugin.action", data, callback). */
public class PluginsTest extends AppTest {

    /**
     * Base URL for the page, its image and its GET requests.
     */
    static final String HOST = "http://203.0.113.10:1080/";
    Activity web;
    CSIIWebView view;
    WVJBWebViewClient client;
    /**
     * Callback id counter; JUnit 4 makes a new instance for each test, so it starts at 0 every
     * time.
     */
    int ids;

    @Before
    public void openPage() throws Exception {
        Activity home = AppRunner.home();
        // The second argument becomes the page's params, which GetParams returns unchanged.
        RouterControl.getInstance(home).routeJson(home, "{\"Url\":\"" + HOST + "web/index.html\"}", "{\"OrderId\":\"A01\"}");
        web = AppRunner.start(AppRunner.nextStarted(home));
        // The web view is the first child of the web container.
        view = (CSIIWebView) ((ViewGroup) web.findViewById(R.id.web_container)).getChildAt(0);
        client = (WVJBWebViewClient) shadowOf(view).getWebViewClient();
        // Robolectric's web view loads nothing, so the client is told the page finished with the
        // last URL it was asked to load.
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /** Sends the page's message to the bridge; returns the id its answer will carry. */
    String send(String handler, String data) throws Exception {
        // Ids run "cb_1", "cb_2" and so on within a test.
        String id = "cb_" + (++ids);
        client.handleMessageQueue(new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data)
                .put("callbackId", id)).toString());
        // Running the main looper here completes handler work posted there; answers that arrive
        // later are caught by answer's polling.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** The page's answer to message id, as the bridge hands it to the page, or null when none came. */
    String answer(String id) throws Exception {
        String[] out = new String[1];
        AppRunner.runUntil(() -> {
            String js = shadowOf(view).getLastEvaluatedJavascript();
            // The response sits inside the script as an escaped JSON string, so the id is matched
            // with its quotes escaped. Only the latest script is checked, so an answer must be
            // read before another message's answer replaces it.
            if (js == null || !js.contains("\\\"responseId\\\":\\\"" + id + "\\\"")) {
                return false;
            }
            try {
                // The text between the first '(' and the last ')' is a quoted string literal.
                // Wrapping it in brackets lets JSONArray unquote it, which gives the response
                // object whose responseData is returned.
                String literal = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
                out[0] = new JSONObject(new JSONArray("[" + literal + "]").getString(0)).getString("responseData");
            } catch (Exception e) {
                // A response that cannot be parsed fails the test instead of waiting out the
                // limit.
                throw new AssertionError(e);
            }
            return true;
        });
        // Stays null if no matching response arrived before runUntil gave up.
        return out[0];
    }

    String call(String handler, String data) throws Exception {
        return answer(send(handler, data));
    }

    static View find(View v, String text) {
        // Hidden views and their subtrees are skipped, so a hidden view with the same text is
        // never matched. Text must match in full.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the visible view showing text, on the screen or on the showing dialog. */
    void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (v == null) {
            v = find(web.getWindow().getDecorView(), text);
        }
        assertNotNull(text + " in " + AppRunner.screenText(web), v);
        // The match is often a label inside a clickable layout, so the walk climbs to the nearest
        // ancestor with a click listener. If none has one, the topmost view reached is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The input field with the given id, on the showing dialog or on the screen. */
    EditText field(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
        // Falls back to the page window; a view with that id that is not an EditText makes the
        // cast throw.
        return (EditText) (v != null ? v : web.getWindow().getDecorView().findViewById(id));
    }

    /**
     * Sets a user and the logged-in flag directly, with no server request. The tests below check
     * this mobile and the status "0".
     */
    UserBean logIn() {
        UserBean user = new UserBean();
        user.setUserId("U1001");
        user.setUserType("1");
        user.setMobile("13800001234");
        user.setUserStatus("0");
        UserManager.getInstance().setUser(user);
        AppConfig.loggedIn = true;
        return user;
    }

    // ---- device and page data

    @Test
    public void deviceInfoAndItsParts() throws Exception {
        // Uuid is read from both DeviceInfo and the single call after ANDROID_ID is set, and the
        // two must agree.
        Settings.Secure.putString(web.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        JSONObject info = new JSONObject(call("CPDevice.DeviceInfo", ""));
        assertEquals("Android", info.getString("Platform"));
        assertEquals(Build.MODEL, call("CPDevice.Model", ""));
        assertEquals(Build.VERSION.RELEASE, call("CPDevice.OSVersion", ""));
        assertEquals("Android", call("CPDevice.Platform", ""));
        assertEquals(info.getString("Uuid"), call("CPDevice.Uuid", ""));
        assertEquals(info.getString("VersionName"), call("CPDevice.VersionName", ""));
    }

    @Test
    public void networkStatusFollowsTheConnection() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // The shadow NetworkInfo has no type name, so it is set by reflection. NetworkMsg answers
        // it in lower case, "wifi".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("true", call("CPDevice.NetworkStatus", ""));
        assertEquals("wifi", call("CPDevice.NetworkMsg", ""));
        // With no active network, NetworkMsg answers "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", call("CPDevice.NetworkMsg", ""));
    }

    @Test
    public void pageHelperGivesTheRoutesParams() throws Exception {
        // The params string given in openPage comes back exactly. The route gave no action id or
        // skin type, and both answer empty.
        assertEquals("{\"OrderId\":\"A01\"}", call("CPVxHelper.GetParams", ""));
        assertEquals("", call("CPVxHelper.GetActionId", ""));
        assertEquals("", call("CPVxHelper.GetSkinType", ""));
    }

    @Test
    public void userInfoAndItsUpdates() throws Exception {
        UserBean user = logIn();
        assertEquals("13800001234", new JSONObject(call("CPUser.obtainUserBean", "")).getString("Mobile"));
        List<String> seen = new ArrayList<>();
        // Listens on LocalBroadcastManager for the package-prefixed login action. Two broadcasts
        // of it must arrive across the three calls below.
        LocalBroadcastManager.getInstance(web).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        }, new IntentFilter(web.getPackageName() + ":android.intent.action.login"));
        assertEquals("success", call("CPUpdateMobile.updateMobile", "{\"Mobile\":\"13900005678\"}"));
        assertEquals("13900005678", new JSONObject(call("CPUser.obtainUserBean", "")).getString("Mobile"));
        // send, not call, because the test checks the change to the UserBean rather than any
        // answer.
        send("CPUpdateUserStatus.updateUserStatus", "{\"userStatus\":\"1\"}");
        assertEquals("1", user.getUserStatus());
        send("CPNotifyClient.notifyClientRefresh", "");
        assertTrue(AppRunner.runUntil(() -> seen.size() == 2));
    }

    @Test
    public void theUserLoggedInByPasswordReachesThePageByName() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        // A full password login through the server, after which the page sees the user's name from
        // the server.
        assertEquals("王晓明", new JSONObject(call("CPUser.obtainUserBean", "")).getString("UserName"));
    }

    @Test
    public void rechargeMessageIsSigned() throws Exception {
        JSONObject msg = new JSONObject(call("CPRechargeBaseMessage.rechargeBaseMessage", ""));
        assertEquals("00000000000000000040", msg.getString("MerchantId"));
        // MerchantSeq must start with "0040" followed by the same TransTime; ReqSignature must be
        // hex with at least 16 digits.
        assertTrue(msg.getString("MerchantSeq").startsWith("0040" + msg.getString("TransTime")));
        assertTrue(msg.getString("ReqSignature").matches("[0-9A-Fa-f]{16,}"));
    }

    // ---- network through the stand-ins

    @Test
    public void networkRequestsReachTheServers() throws Exception {
        JSONObject post = new JSONObject(call("CPNetwork.RequestPostForString",
                "{\"Url\":\"http://203.0.113.10:6080/apigate/appTransReq.do\",\"Params\":{\"TransCode\":\"1033\"}}"));
        assertEquals(200, post.getInt("status"));
        assertTrue(post.getString("data").contains("Timestamp"));
        // The POST really reaches the gateway, whose log records its TransCode 1033.
        assertTrue(servers.transLog.contains("1033"));
        JSONObject get = new JSONObject(call("CPNetwork.RequestGetForString", "{\"Url\":\"" + HOST + "clients/app\",\"Params\":{\"id\":\"FAQ\"}}"));
        assertTrue(get.getString("data").contains("faq.html"));
        JSONObject image = new JSONObject(call("CPNetwork.RequestImageForDownload", "{\"Url\":\"" + HOST + "img/tab_home.png\"}"));
        assertEquals(200, image.getInt("status"));
        // The image comes back base64-encoded and is checked by the first 11 characters a PNG
        // encodes to.
        assertEquals("iVBORw0KGgo", image.getString("data").substring(0, 11));
        JSONObject upload = new JSONObject(call("CPNetwork.RequestImageForUpload",
                "{\"Url\":\"http://203.0.113.10:6080/apigate/appTransReq.do\",\"Params\":{\"TransCode\":\"1033\",\"Image\":\"iVBORw0KGgo\"}}"));
        assertEquals(200, upload.getInt("status"));
        JSONObject missing = new JSONObject(call("CPNetwork.RequestGetForString", "{\"Url\":\"" + HOST + "no/such\"}"));
        // An unknown path answers status 0, not an HTTP error code.
        assertEquals(0, missing.getInt("status"));
    }

    // ---- dialogs, toasts, mask, pickers

    @Test
    public void hintDialogAnswersTheTappedButton() throws Exception {
        String id = send("CPDialog.showHintDialog", "请先完成实名认证");
        tap("立即认证");
        // The two buttons answer "sure" and "cancle", spelled as the handler returns them.
        assertEquals("sure", answer(id));
        id = send("CPDialog.showHintDialog", "请先完成实名认证");
        tap("稍后认证");
        assertEquals("cancle", answer(id));
    }

    @Test
    public void toastsShowTheirText() throws Exception {
        send("CPToast.showTxtToast", "已保存");
        assertNotNull(find(ShadowToast.getLatestToast().getView(), "已保存"));
        // showHintToast takes a JSON object whose title is the shown text; showTxtToast takes the
        // plain text.
        send("CPToast.showHintToast", "{\"title\":\"支付成功\",\"flag\":\"0\"}");
        assertNotNull(find(ShadowToast.getLatestToast().getView(), "支付成功"));
    }

    @Test
    public void maskShowsAndHides() throws Exception {
        assertEquals("", call("CPMask.ShowMask", ""));
        // The mask is the latest dialog; both calls answer an empty string.
        Dialog mask = ShadowDialog.getLatestDialog();
        assertTrue(mask.isShowing());
        assertEquals("", call("CPMask.HideMask", ""));
        assertFalse(mask.isShowing());
    }

    @Test
    public void loginPasswordIsEncryptedWithTheServersTimestamp() throws Exception {
        String id = send("CPLoginPwd.showLoginPwdDialog", "");
        EditText pwd = field(R.id.pe_login_pwd);
        pwd.setText("abc12345");
        tap("确定");
        JSONObject out = new JSONObject(answer(id));
        // The answer reports 8, the length of the password typed. Its timestamp field must be
        // non-empty and must not contain the plain password. A 1033 request must reach the gateway
        // during the exchange.
        assertEquals(8, out.getInt("length"));
        assertFalse(out.getString("timestamp").isEmpty() || out.getString("timestamp").contains("abc12345"));
        assertTrue(servers.transLog.contains("1033"));
    }

    @Test
    public void payPinIsEncryptedWithTheServersTimestamp() throws Exception {
        String id = send("CPPwd.showPwdDialog", "{\"title\":\"支付密码\",\"text\":\"请输入6位支付密码\"}");
        assertTrue(AppRunner.runUntil(() -> AppRunner.screenText(web).contains("支付密码")));
        EditText pin = field(R.id.password);
        pin.setText("135790");
        tap("确定");
        String value = answer(id);
        // The answer must be non-empty and must not contain the digits typed.
        assertFalse(value.isEmpty() || value.contains("135790"));
        assertTrue(servers.transLog.contains("1033"));
    }

    @Test
    public void pickersAnswerTheChoice() throws Exception {
        String id = send("CPSelectPicker.selectPickerData", "[\"工商银行\",\"建设银行\"]");
        tap("确定");
        // Confirming without moving the picker answers the first entry.
        assertEquals("工商银行", answer(id));
        id = send("CPWidget.DatePicker", "{\"date\":\"2026-03-08\"}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("2026-03-08", answer(id));
    }

    @Test
    public void contactsAndCameraOpenTheSystemPickers() throws Exception {
        // Registers PhoneContacts under the contacts authority so the handler's queries reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        String id = send("CPContacts.SearchBySystem", "");
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns contact 7. The person has two numbers, so a choice shows, and tapping one picks
        // it as UserNumber.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        tap("02161234567");
        JSONObject contact = new JSONObject(answer(id));
        assertEquals("张伟", contact.getString("UserName"));
        assertEquals("02161234567", contact.getString("UserNumber"));
        id = send("CPImage.CapturePhoto", "");
        Intent capture = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(web).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertFalse(answer(id).isEmpty());
    }

    /** The phone's contacts: one person with two numbers. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries on a path under /data/phones get both numbers. Any other query gets one
            // person whose id is the URI's last segment, so the 7 picked above comes back.
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DATA1});
                phones.addRow(new Object[] {"13800001234"});
                phones.addRow(new Object[] {"02161234567"});
                return phones;
            }
            MatrixCursor person = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            person.addRow(new Object[] {uri.getLastPathSegment(), "张伟"});
            return person;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- title bar, jumps, exit

    @Test
    public void titleBarButtonsFollowThePage() throws Exception {
        IAPRootActivity page = (IAPRootActivity) web;
        send("CPRechargeNavBtn.hideBtn", "");
        // hideBtn and showBtn switch the title bar's right text view between GONE and VISIBLE.
        assertEquals(View.GONE, page.getTitleBar().getRightTitleTextView().getVisibility());
        send("CPRechargeNavBtn.showBtn", "");
        assertEquals(View.VISIBLE, page.getTitleBar().getRightTitleTextView().getVisibility());
    }

    @Test
    public void jumpsOpenTheirScreens() throws Exception {
        // "FAQ" opens a WebActivity. "FeeRules" opens the PDF screen, and jumpUpdatePhone opens
        // the phone-change screen.
        send("CPJump.JumpZiptoZip", "FAQ");
        Intent faq = AppRunner.nextStarted(web);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        // the FAQ page's 费率说明 button: the web app it names is a PDF
        send("CPJump.JumpZiptoZip", "FeeRules");
        assertEquals(PDFDecodeActivity.class.getName(), AppRunner.nextStarted(web).getComponent().getClassName());
        send("CPUpdatePhone.jumpUpdatePhone", "");
        assertEquals(UpdatePhoneActivity.class.getName(), AppRunner.nextStarted(web).getComponent().getClassName());
    }

    @Test
    public void websiteMapOpensForTheAddressAndAsksAMapForIt() throws Exception {
        // AMap's services can't be had here: requests to them are recorded and go to a closed local port
        List<String> asked = new ArrayList<>();
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri.toString());
                return Collections.singletonList(uri.getScheme().startsWith("http") && !"127.0.0.1".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            send("CPGetLocation.getLocation", "{\"title\":\"人民广场支行\",\"subtitle\":\"黄浦区\"}");
            Intent intent = AppRunner.nextStarted(web);
            assertEquals("人民广场支行", intent.getStringExtra("title"));
            // The page sends "subtitle", while the intent carries it under "subTitle".
            assertEquals("黄浦区", intent.getStringExtra("subTitle"));
            WebSiteMapActivity page = (WebSiteMapActivity) AppRunner.start(intent);
            MapView map = page.findViewById(R.id.map);
            assertNotNull(map.getMap());
            // The map screen must at least try the geocode request for the address.
            assertTrue(AppRunner.runUntil(() -> asked.stream().anyMatch(u -> u.endsWith("/v3/geocode/geo"))));
            // no answer from AMap: the map stays unmarked
            AppRunner.runUntil(() -> false);
            assertTrue(map.getMap().getMapScreenMarkers().isEmpty());
        } finally {
            // Restored even when an assertion fails, so later tests get the default selector back.
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void exitLogsOutAndClosesThePage() throws Exception {
        logIn();
        send("CPExitApp.exitApp", "");
        // Logging out clears the flag and the user, and a 1004 request must reach the gateway.
        assertTrue(AppRunner.runUntil(() -> !AppConfig.loggedIn));
        assertNull(UserManager.getInstance().getUser());
        assertTrue(servers.transLog.contains("1004"));
        send("CPExitApp.exitCurrentPage", "");
        // exitCurrentPage finishes the web screen itself.
        assertTrue(web.isFinishing());
    }
}
