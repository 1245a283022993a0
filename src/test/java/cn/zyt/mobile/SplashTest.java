package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import com.melvitix.framework.util.FrameworkConfig;
import com.melvitix.iap.ui.SplashActivity;
import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void appStartsOnItsSplashLayout() throws Exception {
        Activity splash = AppRunner.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals("http://203.0.113.20:6080/apigate/", FrameworkConfig.serverUrl);
        // activity_splash sits inside iap_root's content area
        assertNotNull(splash.findViewById(R.id.view_root).findViewById(R.id.tv_skip));
    }
}
