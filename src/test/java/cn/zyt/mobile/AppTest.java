package cn.zyt.mobile;

import com.squareup.picasso.Picasso;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServers;

/** A test of the app as a user reaches it: the stand-in servers up, the permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = StandInServers.start();
        AppRunner.grantAll();
    }

    @After
    public void stopServers() throws Exception {
        if (servers != null) {
            servers.stop();
        }
        // the app's Application sets Picasso's singleton once per process; each test starts a new Application
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // AMap location takes a process's first fix on its own (answering the listener, here with an error code);
        // later ones go through its APSService. Each test is a new app process, so each starts with a first fix.
        Field firstFix = Class.forName("com.loc.d").getDeclaredField("C");
        firstFix.setAccessible(true);
        firstFix.setBoolean(null, true);
        // the double-tap guard's last tap, at the clock of the test before (each test's clock starts anew)
        Field lastTap = com.melvitix.iap.util.CommonUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        // the receivers the activities of the test before registered (they are never destroyed)
        AppRunner.reset(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
    }
}
