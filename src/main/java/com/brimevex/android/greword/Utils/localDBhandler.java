/*
 * Keeps an SQLite table, cachedlog, that maps each resource key to its last access time in
 * seconds. Each method opens the database, runs its statements and closes it again. addResource
 * inserts a key, or updates it when the key already exists. getOldestResource returns the least
 * recently accessed key. A version change or truncateTable drops and rebuilds the table, losing
 * every row.
 */
package com.brimevex.android.greword.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimevex.android.greword.models.Resource;

import java.util.ArrayList;
import java.util.List;

public class localDBhandler extends SQLiteOpenHelper{


    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CacheController";
    private static final String TABLE_NAME = "cachedlog";
    private static final String KEY_ID = "r_key";
    private static final String KEY_TIMESTAMP = "access_timestamp";


    public localDBhandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // r_key is the primary key, so there is at most one row per key; SQLite does not enforce
        // the VARCHAR length.
        String CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " VARCHAR(15) PRIMARY KEY," + KEY_TIMESTAMP + " INTEGER)";

        db.execSQL(CREATE_LOG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        onCreate(db);

    }



    public void addResource(Resource resource) {

        // A null key writes nothing.
        if(resource.getR_key()==null)
            return;
        // getResource opens and closes its own connection before this insert opens another.
        if(getResource(resource.getR_key())==null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_ID, resource.getR_key());
            values.put(KEY_TIMESTAMP, resource.getAccess_timestamp());


            if (resource.getR_key() != null) {
                db.insert(TABLE_NAME, null, values);
            }
            db.close();
        }
        else
        {
            updateResource(resource);
        }
    }

    public Resource getResource(String r_key) {
        SQLiteDatabase db = this.getReadableDatabase();
        Resource resource ;
        if(r_key==null)
            return null;
        // The key is bound as a ? argument rather than joined into the SQL.
        Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ID, KEY_TIMESTAMP }, KEY_ID + "=?",
                new String[] { String.valueOf(r_key) }, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
             resource = new Resource((cursor.getString(0)),
                    cursor.getInt(1));

        }
        else {
            resource=null;
        }


        if (cursor != null)
            cursor.close();
        db.close();
        return resource;

    }

    /**
     * Rows are sorted by ascending timestamp, so the first row is the least recently accessed; an
     * empty table gives null.
     */
    public Resource getOldestResource(){
        SQLiteDatabase db = this.getReadableDatabase();
        Resource resource = null;
        Cursor cursor= db.query(TABLE_NAME, new String[] { KEY_ID, KEY_TIMESTAMP }, null,
                null, null, null, KEY_TIMESTAMP);

        if (cursor != null && cursor.moveToFirst()) {
            resource = new Resource((cursor.getString(0)),
                    cursor.getInt(1));

        }

        if (cursor != null)
            cursor.close();
        db.close();
        return resource;
    }

    /**
     * Column indexes 0 and 1 depend on the creation order, r_key then access_timestamp.
     */
    public List<Resource> getAllResources() {
        List<Resource> resourceList = new ArrayList<Resource>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                Resource resource = new Resource();
                resource.setR_key(cursor.getString(0));
                resource.setAccess_timestamp((long) cursor.getInt(1));

                resourceList.add(resource);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return resourceList;
    }


    /**
     * Returns the number of rows changed, which is 0 when the key is null or has no row.
     */
    public int updateResource(Resource resource) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIMESTAMP,resource.getAccess_timestamp());
        int check=0;
        if (resource.getR_key() != null) {
            check=db.update(TABLE_NAME, values,
                    KEY_ID + " = ?",
                    new String[]{String.valueOf(resource.getR_key())});
        }

        db.close();
        return check;

    }

    /**
     * A null key deletes nothing, but the database is still opened and closed.
     */
    public void deleteResource(Resource resource) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (resource.getR_key() != null) {
            db.delete(TABLE_NAME, KEY_ID + " = ?",
                    new String[]{String.valueOf(resource.getR_key())});
        }
        db.close();
    }

    public void truncateTable()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Drop and recreate removes every row and restores the table as onCreate defines it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
        db.close();
    }

    /**
     * Counts by loading every row into a cursor and reading its size.
     */
    public int getResourceCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count= cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }


}
