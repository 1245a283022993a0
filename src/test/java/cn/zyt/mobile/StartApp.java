package cn.zyt.mobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServers;

/**
 * Not a test: starts the app under Robolectric with the stand-in servers, from its launcher activity on,
 * following each activity it starts (at most -Dscreens, default 4); prints every screen's texts and writes
 * target/screenshots/&lt;Activity&gt;.png. Run: mvn -q test -Dtest=StartApp [-Dscreens=N] [-Dqualifiers=w360dp-h3000dp]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers")); // e.g. w360dp-h3000dp: a tall screen
        }
        StandInServers servers = StandInServers.start();
        try {
            AppRunner.grantAll();
            AppRunner.bindLocationService();
            AppRunner.installSigned();
            Activity screen = AppRunner.launch();
            for (int i = 0, max = Integer.getInteger("screens", 4); screen != null && i < max; i++) {
                Intent next = AppRunner.nextStarted(screen);
                AppRunner.show(screen);
                scrollLists(screen, screen.getWindow().getDecorView());
                screen = next == null || next.getComponent() == null ? null : AppRunner.start(next);
            }
        } finally {
            servers.stop();
        }
    }

    /** A user reading on: each list of the screen scrolled to its end, page after page, each page shown. */
    private static void scrollLists(Activity screen, View view) throws Exception {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int page = 2, count = 0; count != list.getAdapter().getItemCount(); page++) {
                int before = count = list.getAdapter().getItemCount();
                list.smoothScrollToPosition(before - 1);
                AppRunner.runUntil(() -> list.getAdapter().getItemCount() > before);
                AppRunner.show(screen, "-" + page);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(screen, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
