package cn.zyt.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.amap.api.location.APSService;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.network.okhttp.core.OkHttpClientManager;
import com.squareup.okhttp.Dispatcher;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as the Android host would: grants what it asks for, starts each activity it starts, runs its looper. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Grants every permission the manifest asks for, as a user who says yes would. */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
    }

    /**
     * The installed app's signature, as Android reports it for an app installed from its signed package: release 1.0
     * as the client server serves it, read by the host's package manager.
     */
    public static void installSigned() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo release = pm.getPackageArchiveInfo(new File("stubs/server/www/download/app-1.0.apk").getAbsolutePath(),
                PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES);
        PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.signatures = release.signatures;
        installed.signingInfo = release.signingInfo;
    }

    /**
     * Lets the app bind the AMap location service its manifest declares (APSService), as the host would: a location
     * request after the process's first fix goes through it, and with no fix on this host it answers with an error code.
     */
    public static void bindLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName aps = new ComponentName(app, APSService.class);
        APSService service = Robolectric.buildService(APSService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(aps, service.onBind(new Intent().setComponent(aps)));
    }

    /** The launcher activity of the manifest, created, started and resumed. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** The app started as a user starts it: splash, then the Home screen it opens (created, started, resumed). */
    public static Activity home() throws Exception {
        return start(nextStarted(launch()));
    }

    /** Clears a static singleton, as a new app process finds it (Robolectric keeps statics between tests). */
    public static void reset(Class<?> cls, String field) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs the main looper and waits for the servers and the libraries' threads, until done: its clock runs 15 s at
     * the most, and the wait lasts at least 6 s of real time (a busy machine answers late).
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 6000;
        for (int i = 0; i < 300 || System.currentTimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 300 ? 50 : 0));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Routes {"Url": url} from the screen, as a tap on an item with that Url does; the activity it starts, or null. */
    public static Intent route(Activity from, String url) throws InterruptedException {
        RouterControl.getInstance(from).routeJson(from, "{\"Url\":\"" + url + "\"}", null);
        return nextStarted(from);
    }

    /**
     * Selects Home's tab (0 首页, 1 生活, 2 卡券, 3 我的), scrolls its feed to the item showing the text and taps it, as a
     * user does; the activity that starts, or null.
     */
    public static Intent tapItem(Activity home, int tab, String text) throws Exception {
        LoginTest.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.ll_tab_container)).getChildAt(tab)).getChildAt(1));
        RecyclerView list = ((ViewGroup) home.findViewById(R.id.vp_pager)).getChildAt(tab).findViewById(R.id.recyclerview);
        View[] item = new View[1];
        boolean found = runUntil(() -> {
            if (!settled()) {
                return false;
            }
            item[0] = HomeTest.find(list, text);
            if (item[0] == null && list.canScrollVertically(1)) {
                list.scrollBy(0, list.getHeight() / 2);
            } else if (item[0] == null) {
                list.scrollToPosition(0);
            }
            return item[0] != null;
        });
        if (!found) {
            throw new AssertionError("no item " + text + " on tab " + tab + ":" + screenText(home));
        }
        AppTest.taps();
        LoginTest.tap(item[0]);
        return nextStarted(home);
    }

    /** Whether the app has no request in flight and no answer waiting for the main thread (a page has loaded). */
    public static boolean settled() {
        Dispatcher calls = OkHttpClientManager.getInstance().getOkHttpClient().getDispatcher();
        return calls.getRunningCallCount() + calls.getQueuedCallCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The next activity the given one started, or null when it started none within the time. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the action and stops the System.exit it calls, as the host would end the process there; the exit
     * status, or null when it called none.
     */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable action) {
        Integer[] status = new Integer[1];
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ")");
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }

    /** Prints the visible texts of the screen and of a showing dialog, and writes the screen as a PNG. */
    public static File show(Activity activity) throws Exception {
        return show(activity, "");
    }

    /** As {@link #show(Activity)}, the PNG's name ending in the suffix. */
    public static File show(Activity activity, String suffix) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName() + suffix + ":" + screenText(activity));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + suffix + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("=== screenshot: " + out.getAbsolutePath());
        return out;
    }

    /** The visible texts of the activity's window and of a showing dialog, space-separated and quoted. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
