/*
 * Checks a server for a newer client version, offers it in a dialog, downloads the package,
 * verifies it and hands it to the system installer. checkUpdate posts the current version code and
 * parses the reply into updateInfo. Depending on the force flag it shows a dialog whose "now"
 * action calls downloadUpdate. downloadUpdate streams the body through saveStream into
 * downloadDir, compares signatures with isSignedLikeInstalledApp, and only on a match calls
 * installApk. downloadDir is set inside the download response and read by installApk, so
 * installApk depends on a finished download. Each dialog shown replaces the shared dialog field,
 * and results reach the caller only through UpdateListener.
 */
package com.melvitix.iap.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.melvitix.framework.util.HttpClient;
import com.melvitix.iap.core.bean.UpdateInfo;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.view.UpdateDialog;
import com.melvitix.network.okhttp.Request;
import com.melvitix.network.okhttp.callback.ResultStreamCallback;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppUpdater {
    private Context context;

    /**
     * Filled by checkUpdate from a reply whose Code is "200"; the dialog click handlers read it
     * when they start the download.
     */
    private UpdateInfo updateInfo;
    private static AppUpdater instance = null;
    private UpdateDialog dialog;
    /**
     * Assigned in downloadUpdate's onResponse, either the external download folder or the app's
     * files folder; it stays null until a download response arrives, and installApk resolves the
     * package file against it.
     */
    private String downloadDir;

    private AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * Builds a fresh AppUpdater on every call and stores it in instance, so separate callers never
     * share updateInfo or dialog state; the static field only keeps the most recent one.
     */
    public static AppUpdater getInstance(Context context) {
        instance = new AppUpdater(context);
        return instance;
    }

    /**
     * 安装已下载的安装包，然后结束当前进程
     */
    private void installApk(UpdateInfo updateInfo) {
        // The file name is the server's version name, the same name downloadUpdate saved under;
        // for example, a versionName of 2.1.0 gives downloadDir/2.1.0.
        File apkFile = new File(downloadDir, updateInfo.getVersionName());
        if (apkFile.exists()) {
            // Mode 644 gives the owner read-write and everyone else read, so the installer process
            // can read a package kept in the app's private files folder; a failure is only printed
            // and installation still goes ahead.
            String cmd = "chmod 644 " + apkFile.toString();
            try {
                Runtime.getRuntime().exec(cmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context.getApplicationContext(), "cn.zyt.mobile.provider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            // The process ends right after the installer is launched, so the running version does
            // not keep going alongside the update.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 开始下载
     */
    private void downloadUpdate(final UpdateInfo updateInfo, final UpdateListener listener) {
        // A separate progress-mode dialog with its buttons hidden replaces any earlier dialog in
        // the field and stays up for the whole download.
        dialog = new UpdateDialog(context);
        dialog.setProgressMode(true).setButtonsVisible(false).setTitleText("正在下载,请稍后...").show();
        HttpClient.getInstance(context).request(updateInfo.getVersionUrl(), 6, null, new ResultStreamCallback() {
            @Override
            public void downloadProgress(float progress, boolean done) {
                super.downloadProgress(progress, done);
                // progress arrives as a fraction from 0 to 1 and is scaled to a percentage; for
                // example, 0.42 shows 42.
                dialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onError(Request request, Exception exception) {
                // On a network failure the dialog closes and the listener gets a generic message;
                // nothing is written to disk.
                dialog.dismiss();
                if (listener != null) {
                    listener.onError2("下载发生了错误,请稍后再试");
                }
            }

            @Override
            public void onResponse(InputStream result) {
                // The target folder is chosen at response time: <external storage>/download when
                // external storage is mounted, otherwise the app's files folder under /data/data.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String rootDir = Environment.getExternalStorageDirectory() + "/";
                    downloadDir = rootDir + "download";
                } else {
                    downloadDir = "/data/data/" + context.getPackageName() + "/files";
                }
                File file_dir = new File(downloadDir);
                if (!file_dir.exists()) {
                    // mkdir creates only the last folder level and its result is not checked; if
                    // it fails, createNewFile in saveStream throws and saveStream returns false.
                    file_dir.mkdir();
                }
                File apkFile = new File(downloadDir, updateInfo.getVersionName());
                // Every outcome closes the dialog. A saved file is installed only when its package
                // name and signatures match the running app; any other saved file is deleted, so a
                // mismatched package does not stay on disk.
                if (saveStream(apkFile, result)) {
                    dialog.dismiss();
                    if (isSignedLikeInstalledApp(apkFile)) {
                        installApk(updateInfo);
                    } else {
                        apkFile.delete();
                        if (listener != null) {
                            listener.onError2("下载发生了错误,请稍后再试");
                        }
                    }
                } else {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onError2("下载发生了错误,请稍后再试");
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, names this app's
     * package, and has a signature array equal to the installed one element by element; missing
     * data or any exception yields false, so the caller treats doubt as failure.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            // Arrays.equals checks length and order as well as each Signature, so both arrays must
            // list the same signatures in the same sequence.
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports an offline device at once without sending a request; otherwise it posts clienttype=0
     * with this build's version code and routes the reply either to the listener or to an update
     * dialog.
     */
    public void checkUpdate(final UpdateListener listener) {
        if (!DeviceUtils.isNetworkConnected(context)) {
            if (listener != null) listener.onError2("网络未开启,请检查网络！");
            return;
        }
        Map<String, String> parmaeters = new HashMap<String, String>();
        parmaeters.put("clienttype","0");
        parmaeters.put("clientversionid", DeviceUtils.getVersionCode(context));

        HttpClient.getInstance(context).request("http://203.0.113.10:1080/clients/versionupdate", 3, parmaeters, new HttpClient.ResponseCallback() {
            @Override
            public void onError(Object error) {
                // The error object's toString text is passed on as the user-facing message.
                if (listener != null)
                    listener.onError2(error.toString());
            }

            @Override
            public void onSuccess(Object result) {
                // A null body counts as a server data error.
                if (result == null) {
                    if (listener != null)
                        listener.onError2("服务器返回数据异常,请联系管理人员");
                } else {
                    Logger.d(result.toString());
                    JSONObject json = JsonUtils.parseJson(result.toString());
                    // Only a Code of "200", compared as a string, is treated as a valid reply; any
                    // other code forwards the server's Message field to the listener.
                    if ("200".equals(JsonUtils.getString(json, "Code"))) {
                        //进行版本检查
                        updateInfo = NewsParser.parseUpdateInfo(json);
                        // Any ClientUpdate value other than "1" falls through to the ForceUpdate
                        // check.
                        if ("1".equals(updateInfo.getClientUpdate())) {
                            //不用升级
                            if (listener != null) listener.onSuccess2();
                        } else {
                            //用户升级
                            if ("0".equals(updateInfo.getForceUpdate())) {
                                //仅可立即更新
                                dialog = new UpdateDialog(context);
                                // With the buttons hidden and only a now-listener set, this branch
                                // has no path that calls onSuccess2; the listener hears back only
                                // through errors raised in downloadUpdate.
                                dialog.setProgressMode(false).setButtonsVisible(false)
                                        .setTitleText("更新提示").setVersionMessage(updateInfo.getHintMessage())
                                        .setNowListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The dialog field is read at click time and still
                                                // holds this dialog, because downloadUpdate replaces
                                                // it only afterwards.
                                                if (dialog.isShowing())
                                                    dialog.dismiss();
                                                downloadUpdate(updateInfo, listener);
                                            }
                                        }).show();
                            } else if ("1".equals(updateInfo.getForceUpdate())) {
                                // The "later" action closes the dialog and reports success, so the
                                // caller carries on with the current version. A ForceUpdate value
                                // other than "0" or "1" shows no dialog and never calls the
                                // listener.
                                dialog = new UpdateDialog(context);
                                dialog.setProgressMode(false).setButtonsVisible(true)
                                        .setTitleText("更新提示").setVersionMessage(updateInfo.getHintMessage())
                                        .setNowListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (dialog.isShowing())
                                                    dialog.dismiss();
                                                downloadUpdate(updateInfo, listener);
                                            }
                                        }).setLaterListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                        if (listener != null) listener.onSuccess2();
                                    }
                                }).show();
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError2(JsonUtils.getString(json, "Message"));
                        }
                    }
                }
            }
        });
    }

    /**
     * 保存输入流到指定路径文件
     */
    public boolean saveStream(File dir, InputStream inputStream) {
        FileOutputStream fos = null;
        try {
            // Despite its name, dir is the target file; an existing one is deleted and recreated
            // so writing starts from an empty file.
            if (!dir.exists()) {
                dir.createNewFile();
            } else {
                dir.delete();
                dir.createNewFile();
            }
            fos = new FileOutputStream(dir);
            // Copies in 10 KB chunks, flushing after each, until read returns -1; a zero-length
            // body yields an empty file and still returns true.
            byte[] data = new byte[10 * 1024];
            while (true) {
                int len = -1;
                if ((len = inputStream.read(data)) == -1)
                    break;
                fos.write(data, 0, len);
                fos.flush();
            }
            // Closing here means a close failure turns into a false return; the finally block then
            // closes the stream again, and it closes the input stream whichever path was taken.
            fos.close();
            return true;
        } catch (Exception e) {
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
        // Reached only when the empty catch swallowed an exception.
        return false;
    }

    /**
     * Reports checkUpdate's result: onSuccess2 when no update is needed or the user defers, and
     * onError2 with a user-facing message on each failure path.
     */
    public interface UpdateListener {
        void onSuccess2();
        void onError2(String errorMsg);
    }
}
