/*
 * Stores a list of matches as rows of two team ids and two scores, and rebuilds them with their
 * Team objects attached. Rows are written one at a time with insert and cleared together with
 * deleteAll. getAll reads every row and then resolves both team ids through Team.getById, which
 * may serve them from the team cache. count returns the number of stored rows.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;

public class TopLive {

    public static final String TABLE_NAME = "top_live";

    public static final String COL_ID = "id";
    public static final String COL_TEAM1_ID = "team1_id";
    public static final String COL_TEAM2_ID = "team2_id";
    public static final String COL_SCORE1 = "score1";
    public static final String COL_SCORE2 = "score2";

    private long mId;
    private long mTeam1Id;
    private long mTeam2Id;
    private int mScore1;
    private int mScore2;
    
    /**
     * Not stored in the table: getValues leaves these out, and only getAll fills them, from the
     * two team ids.
     */
    private Team mTeam1;
    private Team mTeam2;

    public TopLive(long id, long team1Id, long team2Id, int score1, int score2) {
        mId = id;
        mTeam1Id = team1Id;
        mTeam2Id = team2Id;
        mScore1 = score1;
        mScore2 = score2;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getTeam1Id() {
        return mTeam1Id;
    }

    public void setTeam1Id(long team1Id) {
        this.mTeam1Id = team1Id;
    }

    public long getTeam2Id() {
        return mTeam2Id;
    }

    public void setTeam2Id(long team2Id) {
        this.mTeam2Id = team2Id;
    }

    public int getScore1() {
        return mScore1;
    }

    public void setScore1(int score1) {
        this.mScore1 = score1;
    }

    public int getScore2() {
        return mScore2;
    }

    public void setScore2(int score2) {
        this.mScore2 = score2;
    }
    
    public Team getTeam1() {
        return mTeam1;
    }

    public void setTeam1(Team team1) {
        this.mTeam1 = team1;
    }
    
    public Team getTeam2() {
        return mTeam2;
    }

    public void setTeam2(Team team2) {
        this.mTeam2 = team2;
    }

    /**
     * Includes the id, so each insert writes mId as an explicit value alongside the two team ids
     * and scores.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("`" + COL_ID + "`", mId);
        values.put("`" + COL_TEAM1_ID + "`", mTeam1Id);
        values.put("`" + COL_TEAM2_ID + "`", mTeam2Id);
        values.put("`" + COL_SCORE1 + "`", mScore1);
        values.put("`" + COL_SCORE2 + "`", mScore2);
        return values;
    }

    /**
     * Discards the insert's result, so the caller cannot tell whether the row was written. Nothing
     * happens when no DbStorage instance is available.
     */
    public void insert(Context context) {
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            db.insert(TABLE_NAME, null, getValues());
        }
    }

    /**
     * Removes every row and returns the count DbStorage reports, or -1 when there is no instance.
     */
    public static int deleteAll(Context context) {
        int count = -1;
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            count = db.delete(TABLE_NAME, null, null);
        }
        return count;
    }

    /**
     * Builds a row object from its column values by name; the Team references stay null until
     * getAll sets them.
     */
    private static TopLive fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
        long team1Id = cursor.getLong(cursor.getColumnIndex(COL_TEAM1_ID));
        long team2Id = cursor.getLong(cursor.getColumnIndex(COL_TEAM2_ID));
        int score1 = cursor.getInt(cursor.getColumnIndex(COL_SCORE1));
        int score2 = cursor.getInt(cursor.getColumnIndex(COL_SCORE2));
        return new TopLive(id, team1Id, team2Id, score1, score2);
    }

    /**
     * Asks for count(*), so the cursor holds one row and one column. It returns 0 when the query
     * throws.
     */
    public static int count(Context context) {
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        int count = 0;
        try {
            cursor = db.query(TABLE_NAME, new String[]{"count(*)"}, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return count;
    }

    /**
     * No order is given, so the rows come back in whatever order the query returns them. Each team
     * lookup is made while this cursor is still open, and a team id with no matching row leaves
     * that side null.
     */
    public static ArrayList<TopLive> getAll(Context context) {
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<TopLive> list = new ArrayList<TopLive>();
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                TopLive topLive = TopLive.fromCursor(cursor);
                topLive.setTeam1(Team.getById(context, topLive.getTeam1Id()));
                topLive.setTeam2(Team.getById(context, topLive.getTeam2Id()));
                list.add(topLive);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return list;
    }

}
