/*
 * Maps one row of the team table to an in-memory object and back, and holds the queries that read
 * and change that table. Writes build a ContentValues from the fields with getValues and pass it
 * to the shared DbStorage instance. Reads run a query, turn each cursor row into a Team with
 * fromCursor, close the cursor and return the result. getForUser and getByChampionship join the
 * team table to a link table on the team id. getById checks a team cache in Utils before it
 * queries, and fills that cache on a miss.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;
import com.valberex.fm.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class Team implements Serializable {

    /**
     * Every statement in this class targets this table, and the column constants below give its
     * column names without quotes.
     */
    public static final String TABLE_NAME = "team";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_IMAGE = "image";
    public static final String COL_PRESIDENT = "president";
    public static final String COL_COACH = "coach";
    public static final String COL_WEBSITE = "website";

    private static final long serialVersionUID = 1L;

    private long mId;
    private String mName;
    private String mImage;
    private String mPresident;
    private String mCoach;
    private String mWebsite;

    public Team(long id, String name, String image, String president, String coach, String website) {
        mId = id;
        mName = name;
        mImage = image;
        mPresident = president;
        mCoach = coach;
        mWebsite = website;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getPresident() {
        return mPresident;
    }

    public void setPresident(String president) {
        this.mPresident = president;
    }

    public String getCoach() {
        return mCoach;
    }

    public void setCoach(String coach) {
        this.mCoach = coach;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        this.mWebsite = website;
    }

    /**
     * Column keys are wrapped in backticks, and the id is included, so an insert writes mId as an
     * explicit value rather than leaving the column out.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("`" + COL_ID + "`", mId);
        values.put("`" + COL_NAME + "`", mName);
        values.put("`" + COL_IMAGE + "`", mImage);
        values.put("`" + COL_PRESIDENT + "`", mPresident);
        values.put("`" + COL_COACH + "`", mCoach);
        values.put("`" + COL_WEBSITE + "`", mWebsite);
        return values;
    }

    /**
     * Returns the new row id, or -1 when there is no DbStorage instance or the insert reports -1.
     * mId is overwritten only on success, so a failed insert leaves the object's id unchanged.
     */
    public long insert(Context context) {
        long id = -1;
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            id = db.insert(TABLE_NAME, null, getValues());
            if (id != -1) {
                mId = id;
            }
        }
        return id;
    }

    /**
     * The where clause is built by concatenating the numeric id, so an mId of 42 gives "`id`=42".
     * Returns -1 without touching the database when no DbStorage instance is available; otherwise
     * it returns whatever DbStorage.update returns.
     */
    public int update(Context context) {
        int count = -1;
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            count = db.update(TABLE_NAME, getValues(), "`" + COL_ID + "`=" + mId, null);
        }
        return count;
    }

    /**
     * Deletes by the same "`id`=<mId>" clause as update and returns -1 when no DbStorage instance
     * is available. The object keeps its fields afterwards.
     */
    public int delete(Context context) {
        int count = -1;
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            count = db.delete(TABLE_NAME, "`" + COL_ID + "`=" + mId, null);
        }
        return count;

    }

    /**
     * A null where clause matches every row, so the whole team table is emptied.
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
     * Two teams are equal when their ids match, whatever their other fields hold. For any argument
     * that is not a Team, including null, the call falls back to Object's identity check, which
     * gives false here.
     */
    public boolean equals(Object thatObject) {
        if (thatObject instanceof Team) {
            Team that = (Team) thatObject;
            return (that.getId() == mId);
        } else {
            return super.equals(thatObject);
        }
    }

    /**
     * Returns the same constant for every instance, which keeps it consistent with equals
     * comparing only ids.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Reads each column by its bare name, so the cursor must expose id, name, image, president,
     * coach and website under exactly those names. Callers that join other tables select only the
     * team columns, or columns whose names do not clash, for that reason.
     */
    public static Team fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
        String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        String image = cursor.getString(cursor.getColumnIndex(COL_IMAGE));
        String president = cursor.getString(cursor.getColumnIndex(COL_PRESIDENT));
        String coach = cursor.getString(cursor.getColumnIndex(COL_COACH));
        String website = cursor.getString(cursor.getColumnIndex(COL_WEBSITE));
        return new Team(id, name, image, president, coach, website);
    }

    /**
     * Returns every team sorted by name in ascending order. If the query or a row conversion
     * throws, the exception is printed and the teams read so far are returned, so the result is
     * never null.
     */
    public static ArrayList<Team> getAll(Context context) {
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<Team> clubs = new ArrayList<Team>();
        try {
            String orderBy = String.format(Locale.US, "`%s` ASC", COL_NAME);
            cursor = db.query(TABLE_NAME, null, null, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                clubs.add(Team.fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the cursor is handed to closeCursor on both success and
        // failure, and may be null if the query itself threw.
        DbStorage.closeCursor(cursor);
        return clubs;
    }

    /**
     * Returns the teams linked to one championship through the championship_team table, sorted by
     * name. For championshipId 7, the selection is "t.`id`=ct.`team_id` AND `championship_id`=7".
     */
    public static ArrayList<Team> getByChampionship(Context context, long championshipId) {
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<Team> clubs = new ArrayList<Team>();
        try {
            String table = String.format(Locale.US, "`%s` as t, `%s` as ct", TABLE_NAME, "championship_team");
            String selection = String.format(Locale.US, "t.`%s`=ct.`%s` AND `%s`=%d", COL_ID, "team_id", "championship_id", championshipId);
            String orderBy = String.format(Locale.US, "`%s` ASC", COL_NAME);
            // Projecting only t.* keeps the join table's columns out of the row, so fromCursor
            // reads the team's own id and name.
            cursor = db.query(table, new String[]{"t.*"}, selection, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                clubs.add(Team.fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return clubs;
    }

    /**
     * Inner-joins team with user_team on the team id, so only teams that have a user_team row are
     * returned, sorted by name.
     */
    public static ArrayList<Team> getForUser(Context context) {
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<Team> clubs = new ArrayList<Team>();
        try {
            String table = String.format(Locale.US, "`%s` as t, `%s` as ut", TABLE_NAME, UserTeam.TABLE_NAME);
            String selection = String.format(Locale.US, "t.`%s`=ut.`%s`", COL_ID, UserTeam.COL_TEAM_ID);
            String orderBy = String.format(Locale.US, "`%s` ASC", COL_NAME);
            cursor = db.query(table, new String[]{"t.*"}, selection, null, null, null, orderBy, null);
            while (cursor.moveToNext()) {
                clubs.add(Team.fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return clubs;
    }

    /**
     * Returns the cached team when there is one. Otherwise it queries by id and caches the result,
     * and returns null if the id has no row or the lookup throws.
     */
    public static Team getById(Context context, long teamId) {
        Team club = null;
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        try {
            club = Utils.getCachedTeam(teamId);
            if (club == null) {
                String selection = String.format(Locale.US, "`%s`=%d", COL_ID, teamId);
                cursor = db.query(TABLE_NAME, null, selection, null, null, null, null, null);
                // Only the first matching row is used; the team is cached only when a row was
                // found.
                if (cursor.moveToNext()) {
                    club = Team.fromCursor(cursor);
                    Utils.putTeamInCache(club);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return club;
    }

}
