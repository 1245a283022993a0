/*
 * Keeps one downloaded resource file in the app's cache folder valid and removes stale ones. The
 * constructor reads the file's URL and optional title from a JSON object and takes the file name
 * from the last segment of the URL path. check shows a loading dialog, then either confirms the
 * cached copy against the database record's length and MD5 or calls downloadCache. downloadCache
 * streams the file through CacheUtil, writes a fresh CacheFileInfo record via CacheDbManager, and
 * reports through CacheCallback. clearExpiredCache walks the database records one by one and
 * deletes the file and record of each entry judged expired.
 */
package com.melvitix.iap.core;

import android.content.Context;

import com.melvitix.framework.entity.CacheFileInfo;
import com.melvitix.framework.cache.CacheDbManager;
import com.melvitix.framework.cache.CacheUtil;
import com.melvitix.framework.util.Logger;
import com.melvitix.iap.util.DateUtils;
import com.melvitix.iap.view.LoadingDialog;
import com.melvitix.network.Network;
import com.melvitix.network.okhttp.Request;
import com.melvitix.network.okhttp.callback.ResultStreamCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONObject;

public class CacheChecker {
    private final String tag="CacheChecker";
    /**
     * Day count passed to DateUtils.isDateWithinDays in clearExpiredCache.
     */
    private final int expireDays=30;
    /**
     * 下载地址
     */
    private String url;
    /**
     * 文件名
     */
    private String fileName;

    /**
     * 上下文
     */
    private Context context;
    /**
     * 回调设置监听器
     */
    private CacheCallback listener;
    /**
     * 加载对话框
     */
    private LoadingDialog loadingDialog;
    /**
     * 构造函数
     */
    public CacheChecker(){

    }
    /**
     * If AppUrl is not a valid URI, the exception is only printed and url, listener and
     * loadingDialog stay null; check then returns at once because url is null.
     */
    public CacheChecker(Context context,JSONObject cacheObject,CacheCallback loadCallBack){
        this.context=context;
        try {
            URI uri=new URI(cacheObject.optString("AppUrl"));
            // For example, a path of /apps/pack.zip gives the name pack.zip; a path with no slash
            // keeps its whole text, because lastIndexOf returns -1 and adding 1 makes it 0.
            fileName=uri.getPath().substring(uri.getPath().lastIndexOf("/")+1);
            url=cacheObject.optString("AppUrl");
            this.listener=loadCallBack;
            String title="";
            if(cacheObject.has("Title")) {
                title=cacheObject.optString("Title");
            }
            // The dialog is created once here and reused by check and by every download callback.
            loadingDialog = new LoadingDialog(context,title);
            Logger.debug(tag,"下载地址："+url);
            Logger.debug(tag,"下载地址资源路径："+uri.getPath());
            Logger.debug(tag,"下载资源："+fileName);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成要保存到数据库的对象
     */
    private CacheFileInfo buildCacheInfo(String fileName,File file, String fileUniqueToken,
                                         String fileVersion, String fileLastUpdateTime) {
        // Length and MD5 are read from the file as it is on disk, so this has to run after the
        // download finished writing; check later compares against these two values.
        CacheFileInfo cacheFileInfo = new CacheFileInfo();
        // 文件名
        cacheFileInfo.setFileName(fileName);
        // 文件大小
        cacheFileInfo.setFileLenth(file.length() + "");
        // 文件密码
        cacheFileInfo.setFilePassword(fileUniqueToken);
        // MD5哈希值
        cacheFileInfo.setFileMD5(CacheUtil.getInstance().fileMd5(file));
        // 文件版本
        cacheFileInfo.setFileVersion(fileVersion);
        // 最后一次更新时间
        cacheFileInfo.setFileLastAccessTime(fileLastUpdateTime);
        return cacheFileInfo;
    }

    //下载缓存文件
    private void downloadCache(){
        //检查目录是否存在
        if(!CacheUtil.getInstance().isCached(context.getPackageName())){
            //创建文件夹
            CacheUtil.getInstance().createNativeCacheDir(context.getPackageName());
            Logger.debug(tag,"下载缓存文件---"+"缓存目录不存在，进行文件夹创建");
        }
        //下载文件
        Logger.debug(tag,"下载缓存文件---"+"开始下载...");
        //进行下载网络操作
        Network.getInstance(context)
                .requestGetStreamAsyn(url, 4, null, new ResultStreamCallback() {

                    @Override
                    public void downloadProgress(float progress, boolean done) {
                        super.downloadProgress(progress, done);
                        // Progress goes only to the log; the loading dialog shows no percentage.
                        if(!done){
                            Logger.debug(tag,"下载缓存文件---"+"进度："+(int)(progress*100)+"%");
                        }else{
                            Logger.debug(tag,"下载缓存文件---"+"进度："+"100%");
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // In either branch the dialog is dismissed; when a listener is set, it
                        // receives the original exception.
                        if(listener!=null){
                            Logger.debug(tag,"下载缓存文件---"+"文件下载错误，错误信息："+e.getMessage());
                            loadingDialog.dismiss();
                            listener.onFailure(e);
                        }else if(listener==null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(InputStream result) {
                        // Saved under the same cache path and name that check reads, so the next
                        // check finds this copy.
                        File cacheFile=new File(CacheUtil.getInstance().getCachePath(context.getPackageName())+File.separator+fileName);
                        Logger.debug(tag,"下载缓存文件---"+"预期存放缓存地址："+cacheFile.getAbsolutePath());
                        if(!CacheUtil.getInstance().downloadToCache(context.getPackageName(),cacheFile, result)){
                            Logger.debug(tag,"下载缓存文件---"+"文件下载出现异常");
                            if(listener!=null){
                                loadingDialog.dismiss();
                                listener.onFailure(new Exception("文件下载出现异常"));
                            }else if(loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }else{
                            //更新数据库
                            Logger.debug(tag,"下载缓存文件---"+"文件下载完毕，更新缓存");
                            String lastTime=DateUtils.currentDateTime();
                            Logger.debug(tag,"下载缓存文件---"+"文件下载完毕,格式化当前时间---"+lastTime);
                            // replaceEntry, keyed by fileName, overwrites any earlier record, so a
                            // re-download after a length or MD5 mismatch resets the stored values;
                            // the token and version are fixed strings and the access time is the
                            // moment of download.
                            CacheDbManager.getInstance(context.getApplicationContext()).replaceEntry(buildCacheInfo(fileName,cacheFile, "111111", "1.0" ,lastTime), fileName);
                            Logger.debug(tag,"下载缓存文件---"+"文件下载完毕，更新缓存数据库记录");
                            if(listener!=null){
                                Logger.debug(tag,"下载缓存文件---"+"文件下载完毕，下载流程结束");
                                loadingDialog.dismiss();
                                listener.onComplete();
                            }else if(loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * 加载缓存文件
     */
    public void check(){
        // Guards against a constructor whose URL failed to parse; without it, loadingDialog.show()
        // would throw on null.
        if(url==null){
            return;
        }
        loadingDialog.show();
        //文件存在情况下判断是否存在篡改行为
        if(!CacheUtil.getInstance().hasCache(context.getPackageName(), fileName)){
            Logger.debug(tag,"缓存文件是否存在检测："+"不存在");
            //文件不存在，下载缓存
            downloadCache();
        }else{
            //文件存在
            //检查是否被篡改--因篡改只有大小与MD5两种方式
            CacheFileInfo cfi=CacheDbManager.getInstance(context).findByName(fileName);
            if(cfi==null){
                //无数据库缓存记录

                Logger.debug(tag,"缓存文件篡改检测---"+"本地数据库记录信息："+"无缓存信息");
                //下载缓存文件
                downloadCache();
            }else{
                //检测大小与md5值
                Logger.debug(tag,"缓存文件篡改检测---"+"本地数据库记录信息："+"md5="+cfi.getFileMD5()+";  length="+cfi.getFileLenth()+";  pwd=******"+";  lastAccessTime="+cfi.getFileLastAccessTime());
                File cacheFile=new File(CacheUtil.getInstance().getCachePath(context.getPackageName())+File.separator+fileName);
                Logger.debug(tag,"缓存文件篡改检测---"+"本地缓存信息："+"md5="+CacheUtil.getInstance().fileMd5(cacheFile)+";  length="+String.valueOf(cacheFile.length()));
                // Length is compared as decimal text, matching how buildCacheInfo stored it; for
                // example, a 2048-byte file must match the string "2048". The cheap length check
                // runs before hashing.
                if(!String.valueOf(cacheFile.length()).equals(cfi.getFileLenth())){
                    //文件长度不一致
                    Logger.debug(tag,"缓存文件篡改检测---"+"缓存文件大小不一致认定被篡改");
                    //下载缓存文件
                    downloadCache();
                }else{
                    if(!CacheUtil.getInstance().fileMd5(cacheFile).equals(cfi.getFileMD5())){
                        //文件MD5不一致
                        Logger.debug(tag,"缓存文件篡改检测---"+"缓存文件MD5不一致认定被篡改");
                        //下载缓存文件
                        downloadCache();
                    }else{
                        // Only when both values match is the cached file accepted and onComplete
                        // called without any network request.
                        if(listener!=null){
                            Logger.debug(tag,"缓存文件检测完毕---"+"无问题");
                            loadingDialog.dismiss();
                            listener.onComplete();
                        }else if(listener==null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * 定期检测所有缓存文件
     */
    public void clearExpiredCache(Context context){
        // Takes a context argument instead of using the field, so it also works on an instance
        // made with the empty constructor.
        List<CacheFileInfo> fileList=CacheDbManager.getInstance(context).loadAll();
        //获取当前时间
        String currentDateTime=DateUtils.currentDateTime();
        //打印日志
        Logger.debug(tag,"定期检测所有缓存文件："+"检测开始");
        Logger.debug(tag,"定期检测所有缓存文件："+"当前时间:"+currentDateTime);
        Logger.debug(tag,"检测轻应用日期规定使用间隔:"+expireDays+"天");
        Logger.debug(tag,"===================================================");
        if(fileList==null || fileList.size()==0){
            //缓存数据库无任何缓存
            Logger.debug(tag,"检测轻应用检测结果："+"缓存数据库无缓存记录,即未使用过轻应用,不处理");
        }else{
            //缓存数据库有记录，判断最晚一次使用是否超过了规定的使用间隔
            String lastAccessTime="";
            // Each record is judged on its own, and its record is deleted even when the file is
            // already missing, so the table does not point at a file that no longer exists.
            for(CacheFileInfo info:fileList){
                lastAccessTime=info.getFileLastAccessTime();
                Logger.debug(tag,"检测轻应用:"+info.getFileName());
                Logger.debug(tag,"检测轻应用最后使用时间:"+lastAccessTime);
                //检查最后使用时间距离当前是否大于规定的使用间隔
                if(DateUtils.isDateWithinDays(lastAccessTime,currentDateTime,expireDays)){
                    //达到使用间隔，清除该文件与数据库记录
                    Logger.debug(tag,"检测轻应用检测结果:"+"达到使用间隔,开始清除");
                    //检测文件是否存在
                    File cacheFile=new File(CacheUtil.getInstance().getCachePath(context.getPackageName())+File.separator+info.getFileName());
                    if(cacheFile.exists()){
                        cacheFile.delete();
                        Logger.debug(tag,"检测轻应用文件是否存在："+"缓存文件存在,将其删除");
                    }else{
                        Logger.debug(tag,"检测轻应用文件是否存在："+"缓存文件不存在");
                    }
                    CacheDbManager.getInstance(context).deleteByName(info.getFileName());
                    Logger.debug(tag,"检测轻应用删除记录信息");
                }else{
                    Logger.debug(tag,"检测轻应用检测结果:"+"未达使用间隔,不处理");
                }
                Logger.debug(tag,"*********************************************");
            }
        }
        Logger.debug(tag,"=====================================================");
        Logger.debug(tag,"定期检测所有缓存文件："+"检测结束");
    }

    /**
     * 回调接口
     *
     */
    public interface CacheCallback{
        /**
         * Called after a verified cache hit or after a successful download and record update.
         */
        void onComplete();
        /**
         * Receives the network exception, or a new exception when saving the stream to the cache
         * fails.
         */
        void onFailure(Exception Exception);
    }
}
