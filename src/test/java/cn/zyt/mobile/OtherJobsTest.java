/*
 * Drives two app features end to end from a Home activity opened before each test. The first is
 * the message board, where a blank entry is refused and a real one is stored on the gateway's user
 * record. The second is a bound sync service whose Messenger takes one-entry Bundles; a later
 * routed download must carry the cookie one of them set. The open helper routes JSON through
 * RouterControl and starts the activity that route launched. The message helper builds the
 * Bundle-carrying Message sent to the service.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import com.google.gson.JsonArray;
import com.melvitix.iap.core.MutilProcessSyncService;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.ui.customservice.MessageBoardActivity;
import com.melvitix.network.Network;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The message board and the cookie sync service. */
public class OtherJobsTest extends AppTest {

    /**
     * Only the path appended to this base is checked in the request log, so the assertions look
     * for "/doc/fees.pdf" rather than the full URL.
     */
    static final String HOST = "http://203.0.113.10:1080/";
    Activity home;

    @Before
    public void startHome() throws Exception {
        // Every test starts from a fresh Home activity, which open and the item taps launch from.
        home = AppRunner.home();
    }

    /** The shared Network's headers live as long as the process: the next test starts without them. */
    @After
    public void newProcess() throws Exception {
        AppRunner.reset(Network.class, "instance");
    }

    Activity open(String routeJson) throws Exception {
        // The route JSON is handed to RouterControl with Home as the context; whatever it starts
        // is picked up by nextStarted.
        RouterControl.getInstance(home).routeJson(home, routeJson, null);
        Intent intent = AppRunner.nextStarted(home);
        // A null Intent means the route started nothing, so the test fails here rather than at a
        // later, less clear step.
        assertNotNull(intent);
        return AppRunner.start(intent);
    }

    @Test
    public void messageIsCheckedThenSentAndKeptForTheUser() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        // The board is reached through the item on tab index 3; tapItem returns the Intent, which
        // start turns into the running activity.
        Activity board = AppRunner.start(AppRunner.tapItem(home, 3, "留言咨询"));
        assertEquals(MessageBoardActivity.class, board.getClass());
        taps();
        ((EditText) board.findViewById(R.id.et_opinion)).setText("   ");
        board.findViewById(R.id.bt_commit).performClick();
        assertEquals("请输入您的宝贵意见", LoginTest.toast());
        // A whitespace-only entry must stop at the prompt toast without reaching the gateway, so
        // "1037" must be absent from the transaction log.
        assertFalse(servers.transLog.contains("1037"));
        taps();
        ((EditText) board.findViewById(R.id.et_opinion)).setText("  营业时间能否延长？ ");
        board.findViewById(R.id.bt_commit).performClick();
        // The board finishes itself once the send succeeds, so waiting for isFinishing is the
        // signal that the request completed.
        assertTrue(AppRunner.runUntil(board::isFinishing));
        JsonArray kept = servers.gateway().userByMobile(LoginTest.MOBILE).getAsJsonArray("Messages");
        // The stored entry is trimmed: the leading and trailing spaces typed around the question
        // are gone from element 0 of Messages.
        assertEquals("营业时间能否延长？", kept.get(0).getAsString());
    }

    @Test
    public void cookieFromAnotherProcessGoesWithTheNextDownload() throws Exception {
        // bound as Android binds a service for a client of another process: onBind's binder reaches the connection
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MutilProcessSyncService.class);
        // The binder comes straight from the created service's onBind, so the shadow below can
        // hand it to the connection as the binder for this intent's component.
        IBinder binder = Robolectric.buildService(MutilProcessSyncService.class, intent).create().get().onBind(intent);
        // Without this registration, bindService would not deliver the service's binder to
        // onServiceConnected.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        // A one-element array lets the anonymous connection store the Messenger where the test
        // body can read it.
        Messenger[] service = new Messenger[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder b) {
                service[0] = new Messenger(b);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling the main looper delivers onServiceConnected, so service[0] is set before the
        // first send.
        shadowOf(Looper.getMainLooper()).idle();
        service[0].send(message("Cookie", "SID=web42"));
        // A second message with the key "Title" follows the cookie; the final assertion shows the
        // cookie still reaches the download after it.
        service[0].send(message("Title", "no cookie"));
        // Idling again lets both messages be handled before the download is routed.
        shadowOf(Looper.getMainLooper()).idle();
        open("{\"Url\":\"" + HOST + "doc/fees.pdf\"}");
        assertTrue(AppRunner.runUntil(() -> servers.requests.contains("/doc/fees.pdf")));
        // requestCookies is indexed in step with requests, so the download's Cookie header sits at
        // the download path's index.
        assertEquals("SID=web42", servers.requestCookies.get(servers.requests.indexOf("/doc/fees.pdf")));
    }

    static Message message(String key, String value) {
        // Each Message carries exactly one string entry, under the given key.
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString(key, value);
        msg.setData(data);
        return msg;
    }
}
