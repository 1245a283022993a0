package cn.zyt.mobile;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServers;

/**
 * Not a test: starts the app under Robolectric with the stand-in servers, from its launcher activity on,
 * following each activity it starts (at most -Dscreens, default 4); prints every screen's texts and writes
 * target/screenshots/&lt;Activity&gt;.png. Run: mvn -q test -Dtest=StartApp [-Dscreens=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers servers = StandInServers.start();
        try {
            AppRunner.grantAll();
            Activity screen = AppRunner.launch();
            for (int i = 0, max = Integer.getInteger("screens", 4); screen != null && i < max; i++) {
                Intent next = AppRunner.nextStarted(screen);
                AppRunner.show(screen);
                screen = next == null || next.getComponent() == null ? null : AppRunner.start(next);
            }
        } finally {
            servers.stop();
        }
    }
}
