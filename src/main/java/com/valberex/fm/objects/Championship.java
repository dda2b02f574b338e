/*
 * Maps rows of the championship table to Championship objects and back: getValues turns the fields
 * into backtick-quoted column values for insert and update, and the private fromCursor builds an
 * object from the current cursor row in each query method. Every database method fetches the
 * shared DbStorage instance from the given Context, and the write methods return -1 instead of
 * touching the database when no instance is available. Query methods catch any exception, print
 * it, close the cursor through DbStorage.closeCursor and return whatever was gathered, so callers
 * get null or a possibly empty list rather than an exception.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;
import java.util.Locale;

public class Championship {
    public final static String TABLE_NAME = "championship";
    public final static String COL_ID = "id";
    public final static String COL_COUNTRY_ID = "country_id";
    public final static String COL_NAME = "name";
    public final static String COL_TYPE = "type";
    public final static String COL_ORDER = "order";
    public final static String COL_LIVE_COUNT = "live_count";

    private long mId;
    private long mCountryId;
    private String mName;
    private String mType;
    private int mOrder;
    private int mLiveCount;

    /**
     * Filled only by getById or setCountry; the list queries leave it null, and getValues never
     * writes it to the database.
     */
    private Country mCountry;

    public Championship(long id, long countryId, String name, String type, int order, int liveCount) {
        mId = id;
        mName = name;
        mType = type;
        mOrder = order;
        mCountryId = countryId;
        mLiveCount = liveCount;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getCountryId() {
        return mCountryId;
    }

    public void setCountryId(long countryId) {
        mCountryId = countryId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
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

    public Country getCountry() { return mCountry; }

    public void setCountry(Country country) {
        mCountry = country;
    }

    /**
     * Column names are wrapped in backticks because order is an SQL keyword; the id is included,
     * so an insert writes whatever mId holds rather than leaving the id column out.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("`" + COL_ID + "`", mId);
        values.put("`" + COL_COUNTRY_ID + "`", mCountryId);
        values.put("`" + COL_NAME + "`", mName);
        values.put("`" + COL_TYPE + "`", mType);
        values.put("`" + COL_ORDER + "`", mOrder);
        values.put("`" + COL_LIVE_COUNT + "`", mLiveCount);
        return values;
    }

    public long insert(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        long id = -1;
        if (database != null) {
            // The returned row id replaces mId so later update and delete calls target the stored
            // row.
            mId = database.insert(TABLE_NAME, null, getValues());
            id = mId;
        }
        return id;
    }

    public int update(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        int changedRows = -1;
        if (database != null) {
            // Matches on the current mId, so calling this before insert, or after changing the id,
            // updates a different row or none; the result is the affected row count reported by
            // the database.
            changedRows = database.update(TABLE_NAME, getValues(), "`" + COL_ID + "`=" + mId, null);
        }
        return changedRows;
    }

    public static void resetLiveCount(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("`" + COL_LIVE_COUNT + "`", 0);
            // A null where clause applies the zero to every row of the table.
            database.update(TABLE_NAME, values, null, null);
        }
    }

    public int delete(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        int rows = -1;
        if (database != null) {
            // Removes only the row whose id equals mId; the object itself keeps its fields.
            rows = database.delete(TABLE_NAME, "`" + COL_ID + "`=" + mId, null);
        }
        return rows;
    }

    public static int deleteAll(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        int rows = -1;
        if (database != null) {
            // A null where clause deletes every championship row; rows in other tables are not
            // touched here.
            rows = database.delete(TABLE_NAME, null, null);
        }
        return rows;
    }

    private static Championship fromCursor(Cursor cursor) {
        // Columns are looked up by their plain names, without backticks, since that is how the
        // cursor reports them; getColumnIndex returns -1 for a column the query did not return.
        long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
        long countryId = cursor.getLong(cursor.getColumnIndex(COL_COUNTRY_ID));
        String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        String type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
        int order = cursor.getInt(cursor.getColumnIndex(COL_ORDER));
        int liveCount = cursor.getInt(cursor.getColumnIndex(COL_LIVE_COUNT));

        return new Championship(id, countryId, name, type, order, liveCount);
    }

    public static Championship getById(Context context, long id) {
        Cursor cursor = null;
        DbStorage database = DbStorage.getInstance(context);
        Championship championship = null;
        try {
            // Locale.US keeps %d as plain ASCII digits with no grouping, e.g. id 42 gives `id`=42
            // on any device locale.
            String where = String.format(Locale.US, "`%s`=%d", COL_ID, id);
            // If getInstance returned null this call throws, and the catch below leaves the result
            // null.
            cursor = database.query(TABLE_NAME, null, where, null, null, null, null, null);
            if (cursor.moveToNext()) {
                championship = fromCursor(cursor);
                // A second query attaches the owning Country; it stays null when no country row
                // has that id.
                Country country = Country.getById(context, championship.getCountryId());
                championship.setCountry(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return championship;
    }

    public static ArrayList<Championship> getAll(Context context) {
        Cursor cursor = null;
        DbStorage database = DbStorage.getInstance(context);
        ArrayList<Championship> results = new ArrayList<Championship>();
        try {
            // The ascending order column sets the list order; rows come back without their Country
            // attached.
            String orderBy = String.format(Locale.US, "`%s` ASC", COL_ORDER);
            cursor = database.query(TABLE_NAME, null, null, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                results.add(Championship.fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return results;
    }

    public static ArrayList<Championship> getAllByCountry(Context context, long countryId) {
        Cursor cursor = null;
        DbStorage database = DbStorage.getInstance(context);
        ArrayList<Championship> results = new ArrayList<>();
        try {
            // Returns championships of every type for the country, unlike
            // getChampionshipsByCountry, which also filters on type.
            String where = String.format(Locale.US, "`%s`=%d", COL_COUNTRY_ID, countryId);
            String orderBy = String.format(Locale.US, "`%s` ASC", COL_ORDER);
            cursor = database.query(TABLE_NAME, null, where, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                results.add(Championship.fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return results;
    }

    public static ArrayList<Championship> getChampionshipsByCountry(Context context, long countryId) {
        Cursor cursor = null;
        DbStorage database = DbStorage.getInstance(context);
        ArrayList<Championship> results = new ArrayList<>();
        try {
            String where = String.format(Locale.US, "`%s`=%d AND `%s`=?", COL_COUNTRY_ID, countryId, COL_TYPE);
            String orderBy = String.format(Locale.US, "`%s` ASC", COL_ORDER);
            // The type is bound through the ? placeholder, so only rows whose type equals
            // championship are returned, sorted by order.
            cursor = database.query(TABLE_NAME, null, where, new String[]{"championship"}, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                results.add(Championship.fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return results;
    }
}
