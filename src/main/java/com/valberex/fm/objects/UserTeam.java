/*
 * Records which teams the user follows, each with two notification flags, in a table keyed by team
 * id. Writes go through getValues to the shared DbStorage instance, and update and deleteByTeamId
 * target rows by team id. The single-row reads, hasTeam and getByTeamId, query the user table
 * alone. getAll joins it with the team table so that each result carries its Team, read from the
 * same cursor row.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;
import java.util.Locale;

public class UserTeam {

    public static final String TABLE_NAME = "user_team";

    public static final String COL_TEAM_ID = "team_id";
    public static final String COL_PUSH_NEWS = "push_news";
    public static final String COL_PUSH_LIVE = "push_live";

    private long mTeamId;
    private boolean mPushNews;
    private boolean mPushLive;
    /**
     * Not stored in the table: getValues leaves it out, and only getAll fills it.
     */
    private Team mTeam;

    public UserTeam(long teamId, boolean pushNews, boolean pushLive) {
        mTeamId = teamId;
        mPushNews = pushNews;
        mPushLive = pushLive;
    }

    public long getTeamId() {
        return mTeamId;
    }

    public void setTeamId(long teamId) {
        this.mTeamId = teamId;
    }

    public boolean hasPushNews() {
        return mPushNews;
    }

    public void setPushNews(boolean pushNews) {
        this.mPushNews = pushNews;
    }

    public boolean hasPushLive() {
        return mPushLive;
    }

    public void setPushLive(boolean pushLive) {
        this.mPushLive = pushLive;
    }
    
    public Team getTeam() {
        return mTeam;
    }
    
    public void setTeam(Team team) {
        mTeam = team;
    }

    /**
     * The two flags are put as Java booleans; fromCursor reads them back as integers, where any
     * non-zero value means true.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("`" + COL_TEAM_ID + "`", mTeamId);
        values.put("`" + COL_PUSH_NEWS + "`", mPushNews);
        values.put("`" + COL_PUSH_LIVE + "`", mPushLive);
        return values;
    }

    /**
     * Matches on team_id, not on a separate row id, so every row for that team is overwritten with
     * these flags. Returns -1 when no DbStorage instance is available.
     */
    public int update(Context context) {
        int count = -1;
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            count = db.update(TABLE_NAME, getValues(), "`" + COL_TEAM_ID + "`=" + mTeamId, null);
        }
        return count;
    }

    /**
     * Discards the insert's result, and does nothing when there is no DbStorage instance.
     */
    public void insert(Context context) {
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            db.insert(TABLE_NAME, null, getValues());
        }
    }

    /**
     * For teamId 12, the selection is "`team_id`=12". Returns the number of rows DbStorage reports
     * removed, or -1 without a database instance.
     */
    public static int deleteByTeamId(Context context, long teamId) {
        int count = -1;
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            String selection = String.format(Locale.US, "`%s`=%d", COL_TEAM_ID, teamId);
            count = db.delete(TABLE_NAME, selection, null);
        }
        return count;
    }

    public static int deleteAll(Context context) {
        int count = -1;
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            count = db.delete(TABLE_NAME, null, null);
        }
        return count;
    }

    /**
     * Converts the integer flag columns to booleans; the Team reference stays null here.
     */
    private static UserTeam fromCursor(Cursor cursor) {
        long teamId = cursor.getLong(cursor.getColumnIndex(COL_TEAM_ID));
        boolean pushNews = cursor.getInt(cursor.getColumnIndex(COL_PUSH_NEWS)) != 0;
        boolean pushLive = cursor.getInt(cursor.getColumnIndex(COL_PUSH_LIVE)) != 0;
        return new UserTeam(teamId, pushNews, pushLive);
    }

    /**
     * True as soon as one row with that team id exists; false when there is none or when the query
     * throws.
     */
    public static boolean hasTeam(Context context, long teamId) {
        boolean exists = false;
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        try {
            String selection = String.format(Locale.US, "`%s`=%d", COL_TEAM_ID, teamId);
            cursor = db.query(TABLE_NAME, null, selection, null, null, null, null, null);
            if (cursor.moveToNext()) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return exists;
    }

    /**
     * True when the table holds at least one row, whichever team it belongs to.
     */
    public static boolean hasTeams(Context context) {
        boolean exists = false;
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
            if (cursor.moveToNext()) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return exists;
    }

    /**
     * Returns the first row for the team id, or null when there is none or the lookup throws.
     */
    public static UserTeam getByTeamId(Context context, long teamId) {
        UserTeam ut = null;
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        try {
            String selection = String.format(Locale.US, "`%s`=%d", COL_TEAM_ID, teamId);
            cursor = db.query(TABLE_NAME, null, selection, null, null, null, null, null);
            if (cursor.moveToNext()) {
                ut = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return ut;
    }

    /**
     * Returns one entry per joined row, with its Team attached. Follow rows whose team id has no
     * team row are dropped by the join.
     */
    public static ArrayList<UserTeam> getAll(Context context) {
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<UserTeam> list = new ArrayList<UserTeam>();
        try {
            String table = String.format(Locale.US, "`%s` as ut, `%s` as t", TABLE_NAME, Team.TABLE_NAME);
            String selection = String.format(Locale.US, "t.`%s`=ut.`%s`", Team.COL_ID, UserTeam.COL_TEAM_ID);
            // The null projection returns the columns of both tables in one row. That lets
            // UserTeam.fromCursor and Team.fromCursor each read their own columns from the same
            // cursor position.
            cursor = db.query(table, null, selection, null, null, null, null, null);
            while (cursor.moveToNext()) {
                UserTeam ut = UserTeam.fromCursor(cursor);
                Team t = Team.fromCursor(cursor);
                ut.setTeam(t);
                list.add(ut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return list;
    }

}
