/*
 * Keeps a local SQLite table of feed messages, each with a read flag, shared through one lazily
 * created helper. Every query method opens the database through a reference counter and closes it
 * again before returning, so one connection stays open while any caller still holds it. cleanTable
 * deletes every row but first collects the ids marked read and returns them. getCount counts
 * unread rows, and setRead marks a single row read.
 */
package ru.taltavia.faktura.multibank.api.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.taltavia.faktura.multibank.util.FakturaApp;

public class RssDbHelper extends SQLiteOpenHelper {

    public static final String TABLE = "rss";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String DATE = "date";
    public static final String LINK = "link";
    public static final String READ = "read";

    /**
     * Created on the first getInstance call; synchronized creation keeps concurrent first calls
     * from building two helpers.
     */
    private static RssDbHelper instance;

    private SQLiteDatabase database;
    /**
     * Number of opens not yet matched by a close. The database is opened only on the step from 0
     * to 1 and closed only on the step from 1 to 0.
     */
    private int openCounter;

    private RssDbHelper() {
        super(FakturaApp.getAppContext(), "rss.db", null, 1);
    }

    public static synchronized RssDbHelper getInstance() {
        if (instance == null) {
            instance = new RssDbHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is UNIQUE, and read starts at 0 until setRead stores 1.
        db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER UNIQUE, " + TITLE + " TEXT, "
                + TEXT + " TEXT, " + DATE + " TEXT, " + LINK + " TEXT, " + READ + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Post-increment: only the call that finds the counter at 0 calls getWritableDatabase, and
        // later callers reuse the same handle.
        if (openCounter++ == 0) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Each openDatabase must be matched by exactly one closeDatabase, or the connection either
        // stays open or is closed under another holder.
        if (--openCounter == 0) {
            database.close();
        }
    }

    public Set<Integer> cleanTable() {
        Set<Integer> read = new HashSet<>();
        SQLiteDatabase db = openDatabase();
        // The read ids are collected before the delete, because the delete removes every row and
        // its flag with it.
        try (Cursor cursor = db.query(TABLE, new String[]{ID}, READ + " = ?", new String[]{"1"}, null, null, null)) {
            while (cursor.moveToNext()) {
                read.add(cursor.getInt(0));
            }
        }
        db.delete(TABLE, null, null);
        closeDatabase();
        return read;
    }

    public int getCount() {
        SQLiteDatabase db = openDatabase();
        // Only rows with read = 0 are counted.
        int count = (int) DatabaseUtils.queryNumEntries(db, TABLE, READ + " = ?", new String[]{"0"});
        closeDatabase();
        return count;
    }

    public void setRead(int id) {
        ContentValues values = new ContentValues();
        values.put(READ, 1);
        SQLiteDatabase db = openDatabase();
        db.update(TABLE, values, ID + " = ?", new String[]{String.valueOf(id)});
        closeDatabase();
    }

    public ArrayList<RssMessage> getMessages() {
        ArrayList<RssMessage> messages = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        // Rows are returned in rowid order, which is insertion order. The stored integer read
        // value maps to true only when it is 1.
        try (Cursor c = db.query(TABLE, new String[]{ID, TITLE, TEXT, DATE, LINK, READ}, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                messages.add(new RssMessage(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getInt(5) == 1));
            }
        }
        closeDatabase();
        return messages;
    }
}
