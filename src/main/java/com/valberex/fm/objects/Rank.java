/*
 * Maps the rank table, with one row per team standing in a championship holding its group,
 * position, points and match totals. A Rank is written with insert, and all rows are cleared with
 * deleteAll. geByChampionship reads a championship's standings by joining team rows, so each Rank
 * carries its Team. Reading goes through the private fromCursor, which takes columns by name from
 * the current cursor row, alongside Team.fromCursor on the same row.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;
import java.util.Locale;

public class Rank {

    public static final String TABLE_NAME = "rank";

    public static final String COL_TEAM_ID = "team_id";
    public static final String COL_CHAMPIONSHIP_ID = "championship_id";
    public static final String COL_RANK = "rank";
    public static final String COL_GROUP = "group";
    public static final String COL_POINTS = "points";
    public static final String COL_PLAYED = "played";
    public static final String COL_WIN = "win";
    public static final String COL_DRAWN = "drawn";
    public static final String COL_LOST = "lost";
    public static final String COL_GOALS = "goals";
    public static final String COL_GOALS_AGAINST = "goals_against";

    private long mTeamId;
    private long mChampionshipId;
    private int mRank;
    private String mGroup;
    private int mPoints;
    private int mPlayed;
    private int mWin;
    private int mDrawn;
    private int mLost;
    private int mGoals;
    private int mGoalsAgainst;

    /**
     * Not stored by getValues. It is filled only when a Rank is read through geByChampionship and
     * stays null for instances built by the constructor.
     */
    private Team mTeam;

    public Rank(long teamId, long championshipId, int rank, String group, int points, int played, int win, int drawn, int lost, int goals, int goalsAgainst) {
        mTeamId = teamId;
        mChampionshipId = championshipId;
        mRank = rank;
        mGroup = group;
        mPoints = points;
        mPlayed = played;
        mWin = win;
        mDrawn = drawn;
        mLost = lost;
        mGoals = goals;
        mGoalsAgainst = goalsAgainst;
    }

    public long getTeamId() {
        return mTeamId;
    }

    public void setTeamId(long teamId) {
        mTeamId = teamId;
    }

    public long getChampionshipId() {
        return mChampionshipId;
    }

    public void setChampionshipId(long championshipId) {
        mChampionshipId = championshipId;
    }

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        mRank = rank;
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        mGroup = group;
    }

    public int getPoints() {
        return mPoints;
    }

    public void setPoints(int points) {
        mPoints = points;
    }

    public int getPlayed() {
        return mPlayed;
    }

    public void setPlayed(int played) {
        mPlayed = played;
    }

    public int getWin() {
        return mWin;
    }

    public void setWin(int win) {
        mWin = win;
    }

    public int getDrawn() {
        return mDrawn;
    }

    public void setDrawn(int drawn) {
        mDrawn = drawn;
    }

    public int getLost() {
        return mLost;
    }

    public void setLost(int lost) {
        mLost = lost;
    }

    public int getGoals() {
        return mGoals;
    }

    public void setGoals(int goals) {
        mGoals = goals;
    }

    public int getGoalsAgainst() {
        return mGoalsAgainst;
    }

    public void setGoalsAgainst(int goalsAgainst) {
        mGoalsAgainst = goalsAgainst;
    }

    public Team getTeam() {
        return mTeam;
    }

    public void setTeam(Team team) {
        mTeam = team;
    }

    /**
     * Every column name is backtick-quoted. This matters for group, which is an SQL keyword and
     * would not parse as a bare column name.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put("`" + COL_TEAM_ID + "`", mTeamId);
        values.put("`" + COL_CHAMPIONSHIP_ID + "`", mChampionshipId);
        values.put("`" + COL_RANK + "`", mRank);
        values.put("`" + COL_GROUP + "`", mGroup);
        values.put("`" + COL_POINTS + "`", mPoints);
        values.put("`" + COL_PLAYED + "`", mPlayed);
        values.put("`" + COL_WIN + "`", mWin);
        values.put("`" + COL_DRAWN + "`", mDrawn);
        values.put("`" + COL_LOST + "`", mLost);
        values.put("`" + COL_GOALS + "`", mGoals);
        values.put("`" + COL_GOALS_AGAINST + "`", mGoalsAgainst);

        return values;
    }

    public void insert(Context context) {

        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            db.insert(TABLE_NAME, null, getValues());
        }
    }

    /**
     * Clears all standings regardless of championship; returns the deleted count, or -1 without
     * DbStorage.
     */
    public static int deleteAll(Context context) {

        DbStorage db = DbStorage.getInstance(context);
        int count = -1;
        if (db != null) {
            count = db.delete(TABLE_NAME, null, null);
        }

        return count;
    }

    /**
     * Reads columns by unquoted name from the current row. In the joined query of
     * geByChampionship, a name present in both team and rank resolves to only one of them, since
     * getColumnIndex returns a single index.
     */
    private static Rank fromCursor(Cursor c) {

        int index;

        index = c.getColumnIndex(COL_TEAM_ID);
        long teamId = c.getLong(index);

        index = c.getColumnIndex(COL_CHAMPIONSHIP_ID);
        long championshipId = c.getLong(index);

        index = c.getColumnIndex(COL_RANK);
        int rank = c.getInt(index);

        index = c.getColumnIndex(COL_GROUP);
        String group = c.getString(index);

        index = c.getColumnIndex(COL_POINTS);
        int points = c.getInt(index);

        index = c.getColumnIndex(COL_PLAYED);
        int played = c.getInt(index);

        index = c.getColumnIndex(COL_WIN);
        int win = c.getInt(index);

        index = c.getColumnIndex(COL_DRAWN);
        int drawn = c.getInt(index);

        index = c.getColumnIndex(COL_LOST);
        int lost = c.getInt(index);

        index = c.getColumnIndex(COL_GOALS);
        int goals = c.getInt(index);

        index = c.getColumnIndex(COL_GOALS_AGAINST);
        int goalsAgainst = c.getInt(index);

        return new Rank(teamId, championshipId, rank, group, points, played, win, drawn, lost, goals, goalsAgainst);
    }

    public static ArrayList<Rank> geByChampionship(Context context, long championshipId) {

        Cursor c = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<Rank> objects = new ArrayList<>();
        try {
            // Rows sort by group first, then by rank within each group, so for groups A and B all
            // of A's rows come before B's.
            String orderBy = String.format(Locale.US, "r.`%s` ASC, r.`%s` ASC", COL_GROUP, COL_RANK);
            // Listing both tables with aliases forms a join whose pairing condition is in the
            // selection below; the team table name is written literally here.
            String table = String.format(Locale.US, "`%s` as t, `%s` as r", "team", TABLE_NAME);
            // For championshipId 4 this gives t.`id`=r.`team_id` AND r.`championship_id`=4. That
            // keeps only rank rows of that championship, each with its matching team row; a rank
            // row with no team row is dropped.
            String selection = String.format(Locale.US, "t.`%s`=r.`%s` AND r.`%s`=%d", "id", COL_TEAM_ID, COL_CHAMPIONSHIP_ID, championshipId);

            // Passing null for columns selects every column of both tables, which fromCursor and
            // Team.fromCursor both need.
            c = db.query(table, null, selection, null, null, null, orderBy, null);
            while (c.moveToNext()) {
                Rank rank = fromCursor(c);
                // Both readers work on the same cursor row, since the join returns the team and
                // rank columns together.
                Team team = Team.fromCursor(c);

                rank.setTeam(team);

                objects.add(rank);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DbStorage.closeCursor(c);

        return objects;
    }

}
