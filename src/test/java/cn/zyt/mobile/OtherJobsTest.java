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
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import com.google.gson.JsonArray;
import com.melvitix.iap.core.MutilProcessSyncService;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.ui.customservice.MessageBoardActivity;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The message board, the cookie sync service and the website map. */
public class OtherJobsTest extends AppTest {

    static final String HOST = "http://203.0.113.10:1080/";
    Activity home;

    @Before
    public void startHome() throws Exception {
        home = AppRunner.home();
    }

    Activity open(String routeJson) throws Exception {
        RouterControl.getInstance(home).routeJson(home, routeJson, null);
        Intent intent = AppRunner.nextStarted(home);
        assertNotNull(intent);
        return AppRunner.start(intent);
    }

    @Test
    public void messageIsCheckedThenSentAndKeptForTheUser() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity board = open("{\"Url\":\"MessageBoard\"}");
        assertEquals(MessageBoardActivity.class, board.getClass());
        taps();
        ((EditText) board.findViewById(R.id.et_opinion)).setText("   ");
        board.findViewById(R.id.bt_commit).performClick();
        assertEquals("请输入您的宝贵意见", LoginTest.toast());
        assertFalse(servers.transLog.contains("1037"));
        taps();
        ((EditText) board.findViewById(R.id.et_opinion)).setText("  营业时间能否延长？ ");
        board.findViewById(R.id.bt_commit).performClick();
        assertTrue(AppRunner.runUntil(board::isFinishing));
        JsonArray kept = servers.gateway().userByMobile(LoginTest.MOBILE).getAsJsonArray("Messages");
        assertEquals("营业时间能否延长？", kept.get(0).getAsString());
    }
}
