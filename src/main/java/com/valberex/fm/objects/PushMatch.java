/*
 * Maps the push_match table, where each row records a match id. Rows are added with insert, looked
 * up or removed by match id, and rebuilt from query rows by the private fromCursor.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.Locale;

public class PushMatch {

    public static final String TABLE_NAME = "push_match";

    public static final String COL_ID = "id";
    public static final String COL_MATCH_ID = "match_id";

    private long mId;
    private long mMatchId;

    public PushMatch(long id, long matchId) {
        mId = id;
        mMatchId = matchId;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getMatchId() {
        return mMatchId;
    }

    public void setMatchId(long matchId) {
        mMatchId = matchId;
    }

    /**
     * Only match_id is put, so the id held by the object is never written by insert.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put("`" + COL_MATCH_ID + "`", mMatchId);

        return values;
    }

    public void insert(Context context) {

        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            db.insert(TABLE_NAME, null, getValues());
        }
    }

    public static int deleteByMatchId(Context context, long matchId) {

        DbStorage db = DbStorage.getInstance(context);
        int count = -1;
        if (db != null) {
            // Concatenation gives the same text as the %d formatting used elsewhere, e.g. matchId
            // 7 yields `match_id`=7. Every row with that match id is removed and the count is
            // returned, or -1 without DbStorage.
            count = db.delete(TABLE_NAME, "`" + COL_MATCH_ID + "`=" + matchId, null);
        }

        return count;
    }

    private static PushMatch fromCursor(Cursor c) {

        int index;

        index = c.getColumnIndex(COL_ID);
        long id = c.getLong(index);

        index = c.getColumnIndex(COL_MATCH_ID);
        long matchId = c.getLong(index);

        return new PushMatch(id, matchId);
    }

    public static PushMatch getByMatchId(Context context, long matchId) {

        Cursor c = null;
        DbStorage db = DbStorage.getInstance(context);
        PushMatch object = null;
        try {
            String selection = String.format(Locale.US, "`%s`=%d", COL_MATCH_ID, matchId);

            // Only the first row for the match is read; null means no row exists or the query
            // failed.
            c = db.query(TABLE_NAME, null, selection, null, null, null, null, String.valueOf(1));
            if (c.moveToNext()) {
                object = fromCursor(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DbStorage.closeCursor(c);

        return object;
    }
}
