/*
 * Manages per-application directories under /data/data/<appId>: NativeCache holds downloaded zip
 * files and TempCache stages them. downloadToCache is the main path: it removes any old target,
 * writes the stream into a temp file with saveStreamToFile, copies it into place with copyFile,
 * deletes the temp file, and reports success only if the target exists at the end. The singleton's
 * only state is cachePath, which resolveNativeCacheDir overwrites with the last resolved
 * NativeCache path and getCachePath reuses. Other helpers compute MD5 hex strings and open zip
 * entries through ZipUtil.
 */
package com.melvitix.framework.cache;

import android.util.Log;

import com.melvitix.framework.util.Logger;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * 缓存工具类
 */
public class CacheUtil {
    public static CacheUtil instance = null;
    static final Object lock = new Object();
    /** /data/data/<packageName>/NativeCache/  */
    private String cachePath = "";
    
    /**
     * 获得{@link CacheUtil}单例对象
     * @return 单例对象
     */
    public static CacheUtil getInstance() {
        // Created on first use; every later call returns the same object.
        if(instance == null){
            instance = new CacheUtil();
        }
        return instance;
    }
    
    /**
     * 创建离线包的临时目录
     * @param appId 应用id
     */
    private void createTempDir(String appId) {
        // mkdirs also creates missing parents; its result is not checked, so a failure shows up
        // later when the temp file is written.
        File tempDir = CacheUtil.getInstance().tempDir(appId);
        if (tempDir != null) {
            tempDir.mkdirs();
        }
    }
    
    /**
     * 判断离线包临时下载目录是否存在
     * @param appId 应用id
     * @return true存在，false不存在
     */
    private boolean tempDirExists(String appId) {
        return tempDir(appId).exists();
    }
    
    /**
     * 获取离线包临时下载目录
     * @param appId 应用id
     * @return 离线包临时下载目录
     * <br>/data/data/<packageName>/TempCache/
     */
    private File tempDir(String appId) {
        // The appId is used directly as the directory name under /data/data.
        return new File("/data/data/" + appId + "/TempCache");
    }
    
    /**
     * 判断是否存在离线包缓存
     * @param appId 应用id
     * @return true存在，false不存在
     * <br>/data/data/<packageName>/NativeCache/
     */
    private boolean nativeCacheExists(String appId) {
        return getNativeCacheDir(appId).exists();
    }
    
    /**
     * 判断某个应用下的文件是否在离线包缓存中
     * @param appId 应用id
     * @param fileName 文件名
     * @return true存在，false不存在
     */
    private boolean cacheFileExists(String appId, String fileName) {
        return cacheFile(appId, fileName).exists();
    }
    
    /**
     * 解析缓存文件的位置
     * @param appId 应用id
     * @param fileName 文件名
     * @return 指定文件
     * <br>/data/data/<packageName>/NativeCache/<fileName>
     */
    private File cacheFile(String appId, String fileName) {
        // The file name is joined to the path as given, with no checks.
        return new File("/data/data/" + appId + File.separator + "NativeCache" + File.separator + fileName);
    }
    
    /**
     * 复制临时文件到缓存文件
     * @param sourcefile 临时文件地址
     * @param objfile    缓存文件地址
     */
    @SuppressWarnings({ "resource", "unused" })
    private boolean copyFile(File sourcefile, File objfile) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            Logger.debug("WebBridge-CacheUtil", "复制临时文件到缓存文件-----准备...");
            Logger.debug("WebBridge-CacheUtil", "复制临时文件到缓存文件-----临时文件地址："+sourcefile.getAbsolutePath());
            Logger.debug("WebBridge-CacheUtil", "复制临时文件到缓存文件-----缓存文件地址："+objfile.getAbsolutePath());
            fi = new FileInputStream(sourcefile);
            // Opening the output stream creates objfile or truncates an existing one.
            fo = new FileOutputStream(objfile);
            in = fi.getChannel();//得到对应的文件通道 
            out = fo.getChannel();//得到对应的文件通道 
            // transferTo may move fewer than in.size() bytes, so its return value marks where the
            // copy stopped.
            long transferred = in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道 
            // transferTo不移动in通道的位置，跳过已写入的部分，只复制剩余数据
            in.position(transferred);
      
            // Copies whatever transferTo left in chunks of up to 102400 bytes; flip exposes the
            // bytes just read for writing and clear resets the buffer; if transferTo moved
            // everything, the first read returns -1 and nothing more is written.
            ByteBuffer bf = ByteBuffer.allocate(1024*100); 
            while(in.read(bf) != -1){ 
                bf.flip(); 
                out.write(bf);
                bf.clear(); 
            } 
        } catch (IOException e) {
            Logger.debug("WebBridge-CacheUtil", "复制临时文件到缓存文件----复制出现异常");
            Logger.error("WebBridge-CacheUtil", e.getMessage());
            // Any IOException while opening or copying returns false; the finally block still
            // closes what was opened.
            return false;
        } finally {
            try {
                // A failed close is only logged and does not change the returned value.
                if (fi != null) fi.close(); if (in != null) in.close(); if (fo != null) fo.close(); if (out != null) out.close(); 
            } catch (IOException e) {
                Logger.debug("WebBridge-CacheUtil", "复制临时文件到缓存文件----关闭文件流失败");
                Logger.error("WebBridge-CacheUtil", e.getMessage());
            }
        }
        
        return true;
    }
    
    /**
     * 解析离线包缓存文件存放路径
     * @param appId 应用id
     * @return 离线包缓存文件存放路径
     */
    private File resolveNativeCacheDir(String appId) {
        File nativeCache = new File("/data/data/" + appId + "/NativeCache");
        // Side effect: cachePath now holds this appId's path, so the most recent call decides what
        // getCachePath returns.
        cachePath = nativeCache.getAbsolutePath();
        return nativeCache;
    }

    /**
     * 读取压缩包数据
     * @param zipFile 压缩包文件
     * @param entryName 压缩包内文件名
     * @param password  压缩包解压密码
     * @return 输入流
     * @throws ZipException 异常 
     */
    public InputStream openZipStream(String zipFile, String entryName, String password) throws ZipException {
        return ZipUtil.openEntry(zipFile, entryName, password);
    }

    /**
     * 获得文件的MD5值
     * @param file 文件
     * @return MD5字符串
     */
    public String fileMd5(File file) {
        MessageDigest buffer;
        String md5 = null;
        // A missing path or a directory returns null without reading.
        if (file.isFile()) {
            byte[] buffertmp = new byte[1024];
            int len;
            FileInputStream in = null;
            try {
                // The digest is updated in chunks of up to 1024 bytes until the stream ends.
                buffer = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffertmp, 0, 1024)) != -1) {
                    buffer.update(buffertmp, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while reading returns null rather than a partial digest.
                return md5;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Signum 1 keeps the value positive, and toString(16) drops leading zeros, so a digest
            // whose first byte is 0x0f gives 31 hex characters instead of 32.
            BigInteger bi = new BigInteger(1, buffer.digest());
            md5 = bi.toString(16);

        } else {
            return md5;
        }
        return md5;
    }
    
    /**
     * 将输入流写入到文件中
     */
    public boolean saveStreamToFile(File targetFile, InputStream is) {
        boolean state = false;
        FileOutputStream fos = null;
        try {
            Logger.debug("WebBridge-CacheUtil", "临时文件是否存在："+targetFile.exists()+"---"+targetFile.getAbsolutePath());
            // An existing file is kept as is and the stream is not read, yet the method still
            // returns true.
            if (targetFile.exists()) {
                Logger.debug("WebBridge-CacheUtil", "临时文件读取时已存在");
            } else {
                Logger.debug("WebBridge-CacheUtil", "临时文件不存在,准备读取...");
                // The parent directory must already exist; downloadToCache creates TempCache
                // before calling here.
                targetFile.createNewFile();
                fos = new FileOutputStream(targetFile);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
                Logger.debug("WebBridge-CacheUtil", "临时文件读取完毕");
            }
            // Reached both when the file was written and when it already existed.
            state = true;
        } catch (Exception e) {
            Logger.debug("WebBridge-CacheUtil", "临时文件读取异常");
            Logger.error("WebBridge-CacheUtil", e.getMessage());
            // Any failure, including file creation, returns false; bytes already written stay in
            // the file.
            state = false;
        } finally {
            // Only the output stream is closed here; the input stream belongs to the caller.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Logger.debug("WebBridge-CacheUtil", "关闭临时文件流失败");
                }
            }
        }
        return state;
    }

    /**
     * 判断所指定应用是否已经缓存
     * @param appId 应用id
     * @return true已缓存，false未缓存
     */
    public boolean hasNativeCache(String appId) {
        return nativeCacheExists(appId);
    }

    /**
     * 将输入流下载到临时目录后复制到缓存文件
     * @param appId 应用id
     * @param zipFile 缓存文件
     * @param is 输入流
     * @return true成功，false失败
     */
    public boolean downloadToCache(String appId, File zipFile, InputStream is) {
        boolean res = false;
        // 检测是否重复保存
        if (zipFile.exists()) {
            // Removing the old target first means a failed download does not leave a stale file to
            // count as success.
            zipFile.delete();
        }
        // 检测临时文件夹目录是否存在
        if (!tempDirExists(appId)) {
            Log.d("WebBridge-CacheUtil", "临时目录不存在，准备创建...");
            // Creates TempCache with any missing parents.
            createTempDir(appId);
            Log.d("WebBridge-CacheUtil", "临时目录创建完毕，目录地址："+tempDir(appId).getAbsolutePath());
        }
        
        // 拷贝到临时文件
        File tempFile = new File(tempDir(appId) + File.separator + zipFile.getName());
        // The old temp file has to go, because saveStreamToFile skips writing when its target
        // already exists.
        if(tempFile.exists()){
            Log.d("WebBridge-CacheUtil", "临时文件夹已存在准备存放的临时文件，准备删除");
            tempFile.delete();
            Log.d("WebBridge-CacheUtil", "临时文件夹已存在准备存放的临时文件，删除完毕，检验是否还存在："+tempFile.exists());
        }
        // Fills the temp file from the stream; the target file is touched only after this
        // succeeds.
        boolean state = saveStreamToFile(tempFile, is);
        if(!state){
            // 未成功
            Log.d("WebBridge-CacheUtil", "下载到临时文件夹未成功");
        }else{
            // 成功
            Log.d("WebBridge-CacheUtil", "下载到临时文件夹成功");
            // 复制到指定文件夹
            boolean copyState = copyFile(tempFile, zipFile);
            if(!copyState){
                // 未成功
                Log.d("WebBridge-CacheUtil", "复制临时文件到缓存目录未成功");
                // Removes a partially written target so the check below reports failure.
                zipFile.delete();
            }else{
                Log.d("WebBridge-CacheUtil", "复制临时文件到缓存目录成功");
            }
            
            // 删除临时文件
            if(tempFile.exists()){
                Log.d("WebBridge-CacheUtil", "复制临时文件到缓存目录成功，删除临时文件");
                tempFile.delete();
                Log.d("WebBridge-CacheUtil", "复制临时文件到缓存目录成功，临时文件删除完毕，检验是否还存在："+tempFile.exists());
            }
            
            Log.d("WebBridge-CacheUtil", "复制临时文件到缓存目录成功,检测缓存文件是否复制成功...");
            // Success depends only on the target existing here; after a failed copy it was
            // deleted, so res stays false.
            if(!zipFile.exists()){
                Log.d("WebBridge-CacheUtil", "复制临时文件到缓存目录成功,缓存文件不存在，判定不成功");
            }else{
                Log.d("WebBridge-CacheUtil", "复制临时文件到缓存目录成功,缓存文件存在，判定下载成功");
                res = true;
            }
        }

        // False when saving to the temp file or copying into place failed.
        return res;
    }

    /**
     * 判断压缩包是否存在
     * @param appId 应用id
     * @param zipFile 压缩包名称
     * @return true是，false否
     */
    public boolean hasCache(String appId, String zipFile) {
        // Checks NativeCache/<zipFile> under this appId's directory.
        return cacheFileExists(appId, zipFile);
    }

    /**
     * 获得离线包缓存地址
     * @param appId 应用id
     * @return nativeCache 离线包缓存地址
     * <br>    /data/data/<packageName>/NativeCache/
     */
    public File getNativeCacheDir(String appId) {
        return resolveNativeCacheDir(appId);
    }
    
    /**
     * 获得离线包缓存地址
     * @param appId 应用id
     * @return 离线包缓存地址
     * <br>/data/data/<packageName>/NativeCache/
     */
    public String getCachePath(String appId) {
        // Resolves the path only while cachePath is empty; once set, the appId argument no longer
        // changes the result.
        if(cachePath ==null || "".equals(cachePath)){
            getNativeCacheDir(appId);
        }
        return cachePath; 
    }

    /**
     * 判断某个应用的离线包缓存是否存在
     * @param appId 应用id
     * @return true存在，false不存在
     */
    public boolean isCached(String appId) {
        return CacheUtil.getInstance().hasNativeCache(appId);
    }
    
    /**
     * 创建离线包缓存目录
     * @param appId 应用id
     * <br>/data/data/<packageName>/NativeCache/
     */
    public void createNativeCacheDir(String appId) {
        File nativeCache = CacheUtil.getInstance().getNativeCacheDir(appId);
        if (nativeCache != null) {
            // Creates NativeCache and any missing parents; the result of mkdirs is not checked.
            nativeCache.mkdirs();
        }
    }
}
