/*
 * Opens the SQLite database named by the caller and runs whole-table queries, inserts and
 * key-based deletes against the single table name given to the constructor. On first creation
 * onCreate builds both CacheTab01 and CacheTab02 from the two fixed statements below, whatever
 * table this helper targets, and keeps that handle for deleteByKey.
 */
package com.melvitix.framework.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库数据库表管理类
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {
    private static String createTable01Sql = "create table CacheTab01(FilePath text,ZipName text)";// 语句1
    /**
     * Column names here must match the keys CacheDbManager writes and reads for CacheTab02.
     */
    private static String createTable02Sql = "create table CacheTab02(ZipName text,ZipLength text,ZipMD5 text,ZipPassword text,ZipVersion text,ZipLastAccessTime text)";// 语句2
    private SQLiteDatabase sqLiteDatabase;
    private String dbName = "";
    private String tableName = "";
    private String schema = "";

    public CacheDatabaseHelper(Context context, String name, String tableName, String schema) {
        // The version is fixed at 1, so onCreate runs only when the database file does not exist
        // yet and onUpgrade is never invoked.
        super(context, name, null, 1);
        this.dbName = name;
        this.tableName = tableName;
        this.schema = schema;
    }

    /**
     * 查询数据库table中的所有数据
     * @return 所有数据的游标
     */
    public Cursor queryAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The cursor and database are left open; the caller must close the cursor and then the
        // helper.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        return cursor;
    }

    /**
     * 向数据库table中插入数据
     * @param values 需要插入的数据
     */
    public void insertValues(ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(tableName, null, values);

        // Each insert closes the connection, so the next call reopens it through
        // getWritableDatabase.
        db.close();
    }

    /**
     * 删除某行数据
     * @param key 键
     * @param value 值
     */
    public void deleteByKey(String key, String value) {
        if (sqLiteDatabase == null) {
            sqLiteDatabase = this.getWritableDatabase();
        }
        // The key is put into the WHERE text as a column name while value is bound as a parameter;
        // every matching row is removed, and no match is not an error.
        sqLiteDatabase.delete(tableName, key +"=?",new String[] {  
                value});  
        sqLiteDatabase.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the handle so deleteByKey can reuse it instead of opening a new one.
        sqLiteDatabase = db;
        // 数据库首次创建时执行
        db.execSQL(CacheDatabaseHelper.createTable01Sql);// 执行建表语句
        db.execSQL(CacheDatabaseHelper.createTable02Sql);// 执行建表语句
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
