/*
 * Starts every activity declared in the app's manifest through Robolectric's full setup. Any
 * activity whose failure chain contains a missing resource, a failed inflation, a linkage error or
 * an absent class is collected. Other failures are printed but do not fail the test.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EveryScreenTest extends AppTest {

    /** Each screen of the manifest starts with every class and resource that it needs. */
    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityStarts() throws Exception {
        List<String> missing = new ArrayList<>();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
            try {
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name)).setup();
            } catch (Throwable e) {
                // Walks the cause chain and records each activity at most once, at the first cause
                // that matches.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    System.out.println(info.name + ": " + t);
                    if (t instanceof Resources.NotFoundException || t instanceof InflateException
                            || t instanceof LinkageError || t instanceof ClassNotFoundException) {
                        missing.add(info.name + ": " + t);
                        break;
                    }
                }
            }
        }
        // The message lists every collected failure at once.
        assertTrue(missing.toString(), missing.isEmpty());
    }
}
