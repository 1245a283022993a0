/*
 * Launches the app cold through AppRunner.launch and follows the splash screen's start chain
 * against the test servers: permissions through Dexter, the version-update check, the
 * location-driven nav request, the startup record, and Home with the nav in its bundle. Other
 * tests branch the chain with an optional or a forced update, an APK checked against the app's
 * signature, an unreachable server, back to exit, a test-server notification and the clean-up of
 * stale light-app packages. Server state, preferences and the cache database are shaped before
 * launch, because the chain reads them as soon as the splash starts.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.melvitix.framework.cache.CacheDbManager;
import com.melvitix.framework.cache.CacheUtil;
import com.melvitix.framework.entity.CacheFileInfo;
import com.karumi.dexter.DexterActivity;
import com.melvitix.framework.util.FrameworkConfig;
import com.melvitix.iap.core.bean.Navigator;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.ui.SplashActivity;
import com.melvitix.iap.util.GestureSettingHelper;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTest {

    @Test
    public void appStartsOnItsSplashLayout() throws Exception {
        Activity splash = AppRunner.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        // The configured gateway base address is already in place by the time the splash runs.
        assertEquals("http://203.0.113.20:6080/apigate/", FrameworkConfig.serverUrl);
        // activity_splash sits inside iap_root's content area
        assertNotNull(splash.findViewById(R.id.view_root).findViewById(R.id.tv_skip));
    }

    @Test
    public void startChainChecksTheUpdateLocatesLoadsTheNavAndOpensHome() throws Exception {
        Activity splash = AppRunner.launch();
        // With every permission granted, the splash needs no user input and starts Home on its
        // own.
        Intent home = AppRunner.nextStarted(splash);

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The nav travels as a Serializable under Nav inside the bundle extra; the seed nav has
        // four tabs, the last titled 我的.
        Navigator nav = (Navigator) home.getBundleExtra("bundle").getSerializable("Nav");
        assertEquals(4, nav.getTabs().size());
        assertEquals("我的", nav.getTabs().get(3).getTitle());
        // The skip label is visible, and the splash finishes itself after handing over to Home.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_skip).getVisibility());
        assertTrue(splash.isFinishing());
        // the update check ran before the nav request, which only the location callback makes
        assertTrue(servers.requests.get(0).startsWith("/clients/versionupdate?"));
        // The client reports version 1, which the update tests below compare with the published
        // versionCode and minVersionCode.
        assertTrue(servers.requests.get(0).contains("clientversionid=1"));
        assertTrue(servers.requests.contains("/clients/nav"));
        // the startup record
        assertEquals("521", servers.gateway().startups.get(0).get("Token").getAsString());
    }

    @Test
    public void permissionsAreAskedThroughDexterAndTheChainGoesOnWhateverTheAnswer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Denying READ_PHONE_STATE before launch makes the splash ask through Dexter, and nothing
        // reaches the servers while the question is open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity splash = AppRunner.launch();
        Intent asked = AppRunner.nextStarted(splash);
        assertEquals(DexterActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(servers.requests.isEmpty());

        // the host shows its permission dialog; the user says no
        Activity dexter = AppRunner.start(asked);
        // Dexter's activity must start the platform permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(dexter).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.READ_PHONE_STATE));
        // Builds a result array the length of the request with every entry DENIED, the answer of a
        // user who refuses all of them.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        // The refusal does not stop the chain: Home still opens and the permission stays
        // ungranted.
        Intent home = AppRunner.nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(app.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
    }

    @Test
    public void aPermissionRefusedBeforeIsExplainedFirstAndCancellingGoesOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // With a rationale due, an explanation dialog comes first, and its 取消 still lets the chain
        // go on to Home.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE, true);
        Activity splash = AppRunner.launch();
        AppRunner.start(AppRunner.nextStarted(splash));

        assertTrue(AppRunner.runUntil(() -> HomeTest.dialogShows("存储,指纹识别,设备识别码权限被禁止,我们需要这个权限,请允许它")));
        HomeTest.find(LoginTest.dialogView(), "取消").performClick();
        Intent home = AppRunner.nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void optionalUpdateOffersLaterWhichGoesOnToHome() throws Exception {
        // versionCode 2 is above the client's 1, so an update is offered; minVersionCode 1 is not
        // above 1, so the update is optional and the later button shows.
        publish(2, 1, "app-2.0.apk");
        Activity splash = AppRunner.launch();
        Dialog dialog = updateDialog(splash);

        assertTrue(AppRunner.screenText(splash).contains("修复了已知问题"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_later).getVisibility());
        // The chain waits on the dialog, so the nav is not requested before btn_later is pressed.
        assertFalse(servers.requests.contains("/clients/nav"));
        dialog.findViewById(R.id.btn_later).performClick();

        Intent home = AppRunner.nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndRejectsOneNotSignedLikeTheApp() throws Exception {
        // minVersionCode 2 is above the client's 1, so this update is forced and btn_later is
        // hidden. The served file is one not signed like the app.
        publish(2, 2, "app-2.0-other.apk");
        // Mounted external storage is needed for the download folder checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity splash = AppRunner.launch();
        Dialog dialog = updateDialog(splash);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_later).getVisibility());
        dialog.findViewById(R.id.btn_now).performClick();

        assertTrue(AppRunner.runUntil(() -> AppRunner.screenText(splash).contains("下载发生了错误,请稍后再试")));
        assertTrue(servers.requests.contains("/download/app-2.0-other.apk"));
        // the package signed by another was saved, checked and thrown away; the chain stops there
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download").isDirectory());
        // The package is saved as the versionName app-2.0.apk whatever the served file is called,
        // so its absence shows it was deleted after the signature check.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/app-2.0.apk").exists());
        // Nothing starts and the nav is never requested, so the app stays on the error.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(servers.requests.contains("/clients/nav"));
    }

    @Test
    public void anUpdateSignedLikeTheAppGoesToTheInstaller() throws Exception {
        publish(2, 2, "app-2.0.apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity splash = AppRunner.launch();
        updateDialog(splash).findViewById(R.id.btn_now).performClick();
        // A package signed like the app goes to the system installer through the app's content Uri
        // with the APK mime type, and the process is killed afterwards.
        Intent install = AppRunner.nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://cn.zyt.mobile.provider/download/download/app-2.0.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updateCheckThatCannotReachTheServerStopsTheChainWithADialog() throws Exception {
        // With the servers stopped, the update check fails and a dialog with 确定 shows; no screen
        // opens and no startup is recorded.
        servers.stop();
        Activity splash = AppRunner.launch();
        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(AppRunner.screenText(splash).contains("确定"));
        assertNull(AppRunner.nextStarted(splash));
        assertTrue(servers.gateway().startups.isEmpty());
    }

    @Test
    public void backOnTheSplashEndsTheApp() throws Exception {
        Activity splash = AppRunner.launch();
        // exitStatus runs the key press and returns the exit status the app asks for; back on the
        // splash asks for 0 and kills the process.
        Integer status = AppRunner.exitStatus(() -> splash.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Integer.valueOf(0), status);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void testServerNotificationSwitchesBackToTheDefaultServerAndRestarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a test server that is down
        GestureSettingHelper.putString(app, "IAPUrl", "http://127.0.0.1:9/clients/nav");
        // Launching against the unreachable server shows the network-error toast and sends no nav
        // request to the test servers.
        AppRunner.launch();
        assertTrue(AppRunner.runUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("网络好像出问题了", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt)).getText().toString());
        assertFalse(servers.requests.contains("/clients/nav"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test-server notification is looked up by the app's package name and the id it is
        // posted under.
        Notification notification = shadowOf(manager).getNotification(app.getPackageName(), 629145);
        // Inflates its custom RemoteViews layout to read the title, which names the test server's
        // host.
        View content = notification.contentView.apply(app, null);
        assertEquals("当前为测试服务器:127.0.0.1", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());

        // Tapping it writes the default nav Url back into the IAPUrl preference, restarts
        // SplashActivity in a cleared task and kills the process.
        notification.contentIntent.send();
        // The switch runs asynchronously, and the process kill marks its end.
        AppRunner.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()));

        assertEquals("http://203.0.113.10:1080/clients/nav", GestureSettingHelper.getString(app, "IAPUrl", ""));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The client server offers release 2 (saved as app-2.0.apk) in the file given, which clients below minVersionCode must take. */
    private void publish(int versionCode, int minVersionCode, String file) {
        // Writes straight into the release JSON the client server answers update checks with.
        // versionName is fixed and names the saved file, while file chooses which served APK is
        // downloaded.
        JsonObject release = servers.release();
        release.addProperty("versionCode", versionCode);
        release.addProperty("minVersionCode", minVersionCode);
        release.addProperty("versionName", "app-2.0.apk");
        release.addProperty("file", "download/" + file);
    }

    private static Dialog updateDialog(Activity splash) throws InterruptedException {
        // Waits for the update dialog's 更新提示 title, then takes it as the latest dialog shown.
        assertTrue(AppRunner.runUntil(() -> AppRunner.screenText(splash).contains("更新提示")));
        return ShadowDialog.getLatestDialog();
    }

    /** The splash's clean-up: a light-app package unused for 30 days goes, file and record; a recent one stays. */
    @Test
    public void splashRemovesLightAppPackagesUnusedFor30Days() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CacheDbManager db = CacheDbManager.getInstance(app);
        // Entries are seeded before launch so the splash's clean-up sees them on its first run;
        // removal happens in the background, hence runUntil.
        File old = cached(db, "old.zip", 31);
        File recent = cached(db, "recent.zip", 29);
        AppRunner.launch();
        assertTrue(AppRunner.runUntil(() -> !old.exists()));
        // The 31-day entry loses both its file and its database record, while the 29-day one keeps
        // both.
        assertNull(db.findByName("old.zip"));
        assertTrue(recent.exists());
        assertNotNull(db.findByName("recent.zip"));
    }

    private static File cached(CacheDbManager db, String name, int daysUnused) throws Exception {
        // Places the zip in the app's cache directory, the path the clean-up deletes the old file
        // from.
        File zip = new File(CacheUtil.getInstance().getCachePath(RuntimeEnvironment.getApplication().getPackageName()), name);
        zip.getParentFile().mkdirs();
        // Any real zip will do; copying the served pay.zip gives the record a true length.
        Files.copy(new File("stubs/server/www/apps/pay.zip").toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        CacheFileInfo info = new CacheFileInfo();
        info.setFileName(name);
        info.setFileLenth(String.valueOf(zip.length()));
        // Last access is now minus daysUnused days. The 24L keeps the product in long, since 31
        // days is 2,678,400,000 ms, beyond int's 2,147,483,647.
        info.setFileLastAccessTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - daysUnused * 24L * 3600 * 1000)));
        // The record is stored under the file name, the key findByName looks up afterwards.
        db.replaceEntry(info, name);
        return zip;
    }
}
