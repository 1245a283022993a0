package cn.zyt.mobile;

import com.melvitix.framework.cache.CacheDbManager;
import com.melvitix.iap.core.Router;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.UserManager;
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
        AppRunner.bindLocationService();
        AppRunner.installSigned();
    }

    /** Robolectric keeps static state between tests; each test starts as a new app process finds it. */
    @After
    public void stopServers() throws Exception {
        if (servers != null) {
            servers.stop();
        }
        // the app's Application sets Picasso's singleton once per process
        AppRunner.reset(Picasso.class, "singleton");
        // AMap location takes a process's first fix on its own (answering the listener, here with an error code);
        // later ones go through its APSService. Each test is a new app process, so each starts with a first fix.
        Field firstFix = Class.forName("com.loc.d").getDeclaredField("C");
        firstFix.setAccessible(true);
        firstFix.setBoolean(null, true);
        taps();
        // the receivers the activities of the test before registered (they are never destroyed)
        AppRunner.reset(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        // the router keeps the first context that routes
        AppRunner.reset(RouterControl.class, "instance");
        AppRunner.reset(Router.class, "sharedRouter");
        AppRunner.reset(CacheDbManager.class, "instance");
        AppConfig.loggedIn = false;
        UserManager.getInstance().setUser(null);
    }

    /** Forgets the last tap: the app ignores a tap within a second of the one before (CommonUtils.isFastDoubleClick, isFastClick). */
    static void taps() throws Exception {
        Field last = CommonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        last = CommonUtils.class.getDeclaredField("lastFastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }
}
