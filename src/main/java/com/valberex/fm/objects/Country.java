/*
 * Maps rows of the country table to Country objects and back: getValues feeds insert and update,
 * and fromCursor turns each query row into an object. All database calls go through the shared
 * DbStorage instance, and queries swallow exceptions after printing them, closing the cursor and
 * returning null or the rows collected so far. Equality rests on the id alone, so two objects
 * loaded separately for the same row compare equal.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;
import java.util.Locale;

public class Country {
    public final static String TABLE_NAME = "country";
    public final static String COL_ID = "id";
    public final static String COL_NAME = "name";
    public final static String COL_IMAGE = "image";
    public final static String COL_ORDER = "order";
    public final static String COL_LIVE_COUNT = "live_count";

    private long mId;
    private String mName;
    private String mImage;
    private int mOrder;
    private int mLiveCount;

    public Country(long id, String name, String image, int order, int liveCount) {
        mId = id;
        mName = name;
        mImage = image;
        mOrder = order;
        mLiveCount = liveCount;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public int getLiveCount() {
        return mLiveCount;
    }

    public void setLiveCount(int liveCount) {
        mLiveCount = liveCount;
    }

    // Constant hash keeps countries with equal ids in the same bucket
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id is compared, so name, image, order and live count may differ between equal
        // objects; any other object, including null, falls back to identity and is unequal.
        if (obj instanceof Country) {
            return ((Country) obj).getId() == mId;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Backticks quote every column because order is an SQL keyword; mId is written too, so insert
     * stores the id the object already holds.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("`" + COL_ID + "`", mId);
        values.put("`" + COL_NAME + "`", mName);
        values.put("`" + COL_IMAGE + "`", mImage);
        values.put("`" + COL_ORDER + "`", mOrder);
        values.put("`" + COL_LIVE_COUNT + "`", mLiveCount);
        return values;
    }

    public long insert(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        long id = -1;
        if (database != null) {
            // The row id returned by the insert becomes mId for later update and delete calls.
            mId = database.insert(TABLE_NAME, null, getValues());
            id = mId;
        }
        return id;
    }

    public int update(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        int changedRows = -1;
        if (database != null) {
            // Targets the row with the current mId and returns the number of rows changed, or -1
            // without a DbStorage instance.
            changedRows = database.update(TABLE_NAME, getValues(), "`" + COL_ID + "`=" + mId, null);
        }
        return changedRows;
    }

    public static void resetLiveCount(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("`" + COL_LIVE_COUNT + "`", 0);
            // No where clause, so every country's live count goes back to zero.
            database.update(TABLE_NAME, values, null, null);
        }
    }

    public int delete(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        int rows = -1;
        if (database != null) {
            // Deletes only the row matching mId.
            rows = database.delete(TABLE_NAME, "`" + COL_ID + "`=" + mId, null);
        }
        return rows;
    }

    public static int deleteAll(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        int rows = -1;
        if (database != null) {
            // A null where clause empties the whole country table.
            rows = database.delete(TABLE_NAME, null, null);
        }
        return rows;
    }

    private static Country fromCursor(Cursor cursor) {
        // Reads by unquoted column names as the cursor reports them; getColumnIndex gives -1 for a
        // column the query did not return.
        long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
        String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        String image = cursor.getString(cursor.getColumnIndex(COL_IMAGE));
        int order = cursor.getInt(cursor.getColumnIndex(COL_ORDER));
        int liveCount = cursor.getInt(cursor.getColumnIndex(COL_LIVE_COUNT));

        return new Country(id, name, image, order, liveCount);
    }

    public static ArrayList<Country> getAll(Context context) {
        Cursor cursor = null;
        DbStorage database = DbStorage.getInstance(context);
        ArrayList<Country> results = new ArrayList<>();
        try {
            // Higher live counts come first: e.g. live counts 2 and 0 put the 2 first whatever
            // their order values, and order only breaks ties.
            String orderBy = String.format(Locale.US, "`%s` DESC, `%s` ASC", COL_LIVE_COUNT, COL_ORDER);
            cursor = database.query(TABLE_NAME, null, null, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                results.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return results;
    }

    public static ArrayList<Country> getAllWithChampionship(Context context) {
        Cursor cursor = null;
        DbStorage database = DbStorage.getInstance(context);
        ArrayList<Country> results = new ArrayList<Country>();
        try {
            // Comma join of the country and championship tables, aliased c and cs.
            String tables = String.format(Locale.US, "`%s` as c, `%s` cs", TABLE_NAME, Championship.TABLE_NAME);
            String orderBy = String.format(Locale.US, "c.`%s` ASC", COL_ORDER);
            // Grouping on the country id collapses a country with several matching championship
            // rows into one result row.
            String groupBy = String.format(Locale.US, "c.`%s`", COL_ID);
            String where = String.format(Locale.US, "c.`%s`=cs.`%s` AND cs.`%s`=?", COL_ID, Championship.COL_COUNTRY_ID, Championship.COL_TYPE);
            // Selecting c.* returns only country columns, so fromCursor finds the names it
            // expects; the type is bound to championship through the ? placeholder.
            cursor = database.query(tables, new String[]{"c.*"}, where, new String[]{"championship"}, groupBy, null, orderBy, null);
            while (cursor.moveToNext()) {
                results.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return results;
    }

    public static Country getById(Context context, long id) {
        Cursor cursor = null;
        DbStorage database = DbStorage.getInstance(context);
        Country country = null;
        try {
            String where = String.format(Locale.US, "`%s`=%d", COL_ID, id);
            // The limit of 1 stops after the first matching row; a missing id leaves the result
            // null.
            cursor = database.query(TABLE_NAME, null, where, null, null, null, null, String.valueOf(1));
            if (cursor.moveToNext()) {
                country = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return country;
    }
}
