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
    }
}
