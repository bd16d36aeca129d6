/*
 * Creates the app's SQLite database, babyinpalm.db at version 1, by running each statement of
 * TABLES when the file is first made. Callers reach it through BabyInPalmApplication.getDbHelper.
 */
package com.sydefen.babyinpalm.common.component;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the saved user, own likes, and the caches of records and music, the contacts.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Nine tables. Only user, record_stu, par_connect and tea_connect have a primary key; in the
     * others the same row can be stored twice. Times are kept in integer columns.
     */
    private static final String[] TABLES = {
            "create table user(id text primary key, name text, phone text, password text, role text, url text,"
                    + " url_scale text, school_id text, school_name text, classids text)",
            "create table goods(id text, user_id text)",
            "create table record_history(type integer, num integer, time integer, per_id text)",
            "create table record_stu(id text primary key, status text, time integer, stu_id text, url text,"
                    + " url_scale text, way text, temperature text)",
            "create table music_group(id text, name text, pic_path text, detail text, music_type integer)",
            "create table music(id text, name text, url text, music_group_id text)",
            "create table sign(id text, user_id text, time integer)",
            "create table par_connect(id text primary key, name text, url_scale text)",
            "create table tea_connect(id text primary key, name text, url_scale text)"
    };

    public DBHelper(Context context) {
        super(context, "babyinpalm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
