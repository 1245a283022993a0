/*
 * Stores metadata for cached zip packages in table CacheTab02 of cache02.db, with the password
 * column DES-encrypted and Base64-encoded. Every public operation builds a fresh
 * CacheDatabaseHelper into the single dbHelper field, which each call overwrites. replaceEntry
 * drives the write path: findByName scans all rows, deleteByName removes old rows with the same
 * name, and the password is encrypted only for the insert and restored on the caller's object
 * afterwards. loadAll and findByName read rows back and decrypt the password into each
 * CacheFileInfo.
 */
package com.melvitix.framework.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.melvitix.framework.entity.CacheFileInfo;
import com.melvitix.framework.util.Logger;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 缓存管理数据库表的操作工具类
 */
public class CacheDbManager {
    /**
     * Holds the one instance created by the first getInstance call.
     */
    private static CacheDbManager instance = null;
    private CacheDatabaseHelper dbHelper = null;
    private static String schema = "create table CacheTab02(ZipName text,ZipLength text,ZipMD5 text,ZipPassword text,ZipVersion text,ZipLastAccessTime text)";;
    private Context context;
    private SecretKey secretKey = null;
    private CacheDbManager(Context context){
        // Keeps the application context so the long-lived singleton does not hold on to the
        // caller's Activity or Service.
        this.context = context.getApplicationContext();
        // Overwrites the static schema with another column order; the helper receives it, but its
        // tables come from its own fixed statements.
        schema = "create table CacheTab02(ZipLength text,ZipName text,ZipMD5 text,ZipPassword text,ZipVersion text,ZipLastAccessTime text)";
    }
    
    /**
     * 获得{@link CacheDbManager}单例对象
     * @return 单例对象
     */
    public static CacheDbManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if(instance == null){
            instance = new CacheDbManager(context);
        }
        return instance;
    }

    /**
     * 根据列名在Cursor里查找列的值，Cursor调用后必须关闭
     * @param cursor 指定Cursor
     * @param columnName 指定列名
     * @return 对应列名的值
     */
    private String getColumnString(Cursor cursor, String columnName) {
        String cacheColumn = "";
        // A column missing from the cursor yields an empty string instead of an exception; a NULL
        // cell yields whatever getString returns for it.
        if (cursor.getColumnIndex(columnName) != -1) cacheColumn = cursor.getString(cursor.getColumnIndex(columnName));
        return cacheColumn;
    }

    /**
     * 获取key
     * @return DES密钥
     */
    private Key getSecretKey() {
        // The key is built once and cached; if building it throws, secretKey stays null and the
        // next call tries again.
        if (secretKey == null) {
            String seedString = "CHANGEME"; // DES密钥
            try {
                // Key bytes are the UTF-8 bytes of the seed string; any exception is swallowed and
                // null is returned.
                secretKey = new SecretKeySpec(seedString.getBytes("UTF-8"), "DES");
            } catch (Exception e) {

            }
        }
        return secretKey;
    }

    /**
     * 加密
     * @param input 原文
     * @return 密文
     */
    private String encrypt(String input) {
        String result = "";
        // Null or empty input returns an empty string without encrypting; any failure also returns
        // an empty string, so the two cases look the same to callers.
        if (input != null && !"".equals(input)) {
            try {
                byte[] inputBytes = input.getBytes("UTF-8");
                Key key = getSecretKey();
                // The bare "DES" transformation leaves the cipher mode and padding to the provider
                // default, and decrypt must use the same string.
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, key);

                // Base64.DEFAULT wraps long output and appends a newline, which decrypt's
                // Base64.DEFAULT decoding accepts.
                result = Base64.encodeToString(cipher.doFinal(inputBytes), Base64.DEFAULT);
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 解密
     * @param input 密文
     * @return 原文
     */
    private String decrypt(String input) {
        String result = "";
        if (input != null && !"".equals(input)) {
            try {
                // Reverses encrypt: Base64 decode, then DES decrypt, then UTF-8; a wrong key, bad
                // padding or malformed text ends in an empty string.
                byte[] inputBytes = Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT);
                Key key = getSecretKey();
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] resultBytes = cipher.doFinal(inputBytes);
                result = new String(resultBytes, "UTF-8");
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 从数据库中获得所有的压缩包信息
     * @return ArrayList<CacheFileInfo> 压缩包信息
     */
    public List<CacheFileInfo> loadAll() {
        List<CacheFileInfo> list = new ArrayList<CacheFileInfo>();
        dbHelper = new CacheDatabaseHelper(context, "cache02.db", "CacheTab02", schema);
        Cursor cursor = dbHelper.queryAll();
        // Builds one CacheFileInfo per row in cursor order; an empty table gives an empty list.
        while (cursor.moveToNext()) {
            CacheFileInfo cacheFileInfo = new CacheFileInfo();
            String FileLength = getColumnString(cursor, "ZipLength");
            String FileMD5 = getColumnString(cursor, "ZipMD5");
            String FileName = getColumnString(cursor, "ZipName");
            String FilePassword = getColumnString(cursor, "ZipPassword");
            String FileVersion = getColumnString(cursor, "ZipVersion");
            String FileLastAccessTime = getColumnString(cursor, "ZipLastAccessTime");
            cacheFileInfo.setFileLenth(FileLength);
            cacheFileInfo.setFileMD5(FileMD5);
            cacheFileInfo.setFileName(FileName);
            // Empty if the stored password was empty or could not be decrypted.
            cacheFileInfo.setFilePassword(decrypt(FilePassword));
            cacheFileInfo.setFileVersion(FileVersion);
            cacheFileInfo.setFileLastAccessTime(FileLastAccessTime);
            list.add(cacheFileInfo);
        }
        // The cursor is closed before the helper that owns its database.
        cursor.close();
        dbHelper.close();
        return list;
    }

    /**
     * 向数据库中插入一条数据
     * @param cacheFileInfo 需要存入的数据
     */
    public void insert(CacheFileInfo cacheFileInfo) {
        dbHelper = new CacheDatabaseHelper(context, "cache02.db", "CacheTab02", schema);
        // Values are stored as given; the password is encrypted only when the call comes through
        // replaceEntry.
        dbHelper.insertValues(toContentValues(cacheFileInfo));
        dbHelper.close();
    }
    /**
     * 如果数据库中存在ZipName重复的数据，则进行替换
     * @param cacheFileInfo 新数据
     */
    public void replaceEntry(CacheFileInfo cacheFileInfo, String ZipName){
        // findByName, deleteByName and insert each replace this helper with their own before using
        // dbHelper.
        dbHelper = new CacheDatabaseHelper(context, "cache02.db", "CacheTab02", schema);
        /**
         * 数据库中含有ZipName属性，进行插入替换
         * 数据库中不含有ZipName，进行添加
         */
        CacheFileInfo findInBase = findByName(ZipName);
        // Deleting every row with this name first means the table holds one row for it after the
        // insert.
        if(findInBase != null){
            deleteByName(ZipName);
        }
        String filePassword = cacheFileInfo.getFilePassword();
        // A null or empty password is stored as an empty string, since encrypt returns one for
        // such input.
        cacheFileInfo.setFilePassword(encrypt(filePassword));
        insert(cacheFileInfo);
        // Restores the plain password so the caller's object is unchanged after the call.
        cacheFileInfo.setFilePassword(filePassword);
    }
    /**
     * 删除相应的文件
     * @param ZipName 压缩包名
     */
    public void deleteByName(String ZipName) {
        dbHelper = new CacheDatabaseHelper(context, "cache02.db", "CacheTab02", schema);
        // Removes every row whose ZipName equals the argument; the helper closes the database
        // afterwards.
        dbHelper.deleteByKey("ZipName", ZipName);
    }
    /**
     * 将CacheFileInfo转换成ContentValues格式
     * @param cacheFileInfo {@link CacheFileInfo}
     * @return ContentValues values 格式化之后的数据
     */
    public ContentValues toContentValues(CacheFileInfo cacheFileInfo) {
        // Keys match the CacheTab02 column names the helper creates.
        ContentValues values = new ContentValues();
        values.put("ZipLength", cacheFileInfo.getFileLenth());
        values.put("ZipName", cacheFileInfo.getFileName());
        values.put("ZipMD5", cacheFileInfo.getFileMD5());
        values.put("ZipPassword", cacheFileInfo.getFilePassword());
        values.put("ZipVersion", cacheFileInfo.getFileVersion());
        values.put("ZipLastAccessTime", cacheFileInfo.getFileLastAccessTime());
        return values;
    }

    /**
     * 通过文件名找到文件的信息
     * @param fileName 实际缓存的文件名称
     * @return CacheFileInfo 备份数据库中抓到的缓存数据
     */
    public CacheFileInfo findByName(String fileName) {
        CacheFileInfo cacheFileInfo = null;
        dbHelper = new CacheDatabaseHelper(context, "cache02.db", "CacheTab02", schema);
        //按位置读取数据
        Cursor cursor = dbHelper.queryAll();
        // Scans every row; if several rows share the name, the last one read is returned, and a
        // null fileName throws NullPointerException at the comparison.
        while (cursor.moveToNext()) {
            String FileLength = getColumnString(cursor, "ZipLength");
            String FileMD5 = getColumnString(cursor, "ZipMD5");
            String FileName = getColumnString(cursor, "ZipName");
            String FilePassword = getColumnString(cursor, "ZipPassword");
            String FileVersion = getColumnString(cursor, "ZipVersion");
            String FileLastAccessTime = getColumnString(cursor, "ZipLastAccessTime");
            
            //判断文件名是否是所需文件
            if(fileName.equals(FileName)){
                // The password is masked in the log line.
                Logger.debug("SqlFilePathUtil", "query--查找到数据-FileLength:"+FileLength+"---FileMD5:"+FileMD5
                        +"---FileName:"+FileName+"---FilePassword:"+"******"
                        +"---FileVersion:"+FileVersion+"---FileLastAccessTime:"+FileLastAccessTime
                        );
                cacheFileInfo= new CacheFileInfo();
                cacheFileInfo.setFileLenth(FileLength);
                cacheFileInfo.setFileMD5(FileMD5);
                cacheFileInfo.setFileName(FileName);
                cacheFileInfo.setFilePassword(decrypt(FilePassword));
                cacheFileInfo.setFileVersion(FileVersion);
                cacheFileInfo.setFileLastAccessTime(FileLastAccessTime);
            }
        }
        cursor.close();
        dbHelper.close();
        // Null when no row has the given name.
        return cacheFileInfo;
    }
}
