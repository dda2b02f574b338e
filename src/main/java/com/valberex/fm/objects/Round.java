/*
 * Maps the round table, where each round has an id, a championship id and a name. Instances are
 * written with insert and cleared with deleteAll. They are read singly by id or all for one
 * championship, through the private fromCursor. Equality is by id alone, with a constant hash that
 * stays consistent with it.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;
import java.util.Locale;

public class Round {

    public static final String TABLE_NAME = "round";

    public static final String COL_ID = "id";
    /**
     * The column is spelled championshipId, not championship_id as in the rank table; the
     * selection in getByChampionship and fromCursor rely on this exact name.
     */
    public static final String COL_CHAMPIONSHIP_ID = "championshipId";
    public static final String COL_NAME = "name";

    private long mId;
    private long mChampionshipId;
    private String mName;

    public Round(long id, long championshipId, String name) {
        mId = id;
        mChampionshipId = championshipId;
        mName = name;
    }
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getChampionshipId() {
        return mChampionshipId;
    }

    public void setChampionshipId(long championshipId) {
        mChampionshipId = championshipId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Every Round returns 0, which keeps equal objects sharing a hash under the id-based equals.
     * Hashed collections then fall back to equals for each entry.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Two Rounds are equal when their ids match, whatever their names or championships. For any
     * other object, including null, Object.equals applies, which gives false since o is not this
     * Round.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof Round) {
            Round r = (Round)o;
            return r.getId() == mId;
        }
        else {
            return super.equals(o);
        }
    }

    protected ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put("`" + COL_ID + "`", mId);
        values.put("`" + COL_CHAMPIONSHIP_ID + "`", mChampionshipId);
        values.put("`" + COL_NAME + "`", mName);

        return values;
    }

    public void insert(Context context) {

        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            db.insert(TABLE_NAME, null, getValues());
        }
    }

    public static int deleteAll(Context context) {

        DbStorage db = DbStorage.getInstance(context);
        int count = -1;
        if (db != null) {
            count = db.delete(TABLE_NAME, null, null);
        }

        return count;
    }

    private static Round fromCursor(Cursor c) {

        int index;

        index = c.getColumnIndex(COL_ID);
        long id = c.getLong(index);

        index = c.getColumnIndex(COL_CHAMPIONSHIP_ID);
        long championshipId = c.getLong(index);

        index = c.getColumnIndex(COL_NAME);
        String name = c.getString(index);

        return new Round(id, championshipId, name);
    }

    public static Round getById(Context context, long id) {

        Cursor c = null;
        DbStorage db = DbStorage.getInstance(context);
        Round object = null;
        try {
            String selection = String.format(Locale.US, "`%s`=%d", COL_ID, id);

            // No limit is passed, so every row with the id is fetched but only the first becomes a
            // Round. Null is returned when none match or the query fails.
            c = db.query(TABLE_NAME, null, selection, null, null, null, null, null);
            if (c.moveToNext()) {
                object = fromCursor(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DbStorage.closeCursor(c);

        return object;
    }

    public static ArrayList<Round> getByChampionship(Context context, long championshipId) {

        Cursor c = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<Round> objects = new ArrayList<>();
        try {
            // Rounds are listed in ascending id order, e.g. ids 9, 3, 5 come back as 3, 5, 9.
            String orderBy = String.format(Locale.US, "`%s` ASC", COL_ID);
            String selection = String.format(Locale.US, "`%s`=%d", COL_CHAMPIONSHIP_ID, championshipId);

            c = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, null);
            while (c.moveToNext()) {
                objects.add(fromCursor(c));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DbStorage.closeCursor(c);

        return objects;
    }
}
