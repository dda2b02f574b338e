/*
 * Maps the player table: a Player holds one row's fields, getValues turns them into quoted column
 * keys for insert, and the private fromCursor rebuilds a Player from the current row of a query
 * cursor. The static readers all follow one pattern. Each builds a selection with the id formatted
 * in, queries through DbStorage, converts each row with fromCursor, logs any exception, closes the
 * cursor and returns what it collected. A failure therefore yields an empty list or null rather
 * than a thrown error.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;
import java.util.Locale;

public class Player {

    public static final String TABLE_NAME = "player";

    public static final String COL_TEAM_ID = "team_id";
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_POSITION = "position";
    public static final String COL_AGE = "age";
    public static final String COL_MATCHS = "matchs";
    public static final String COL_GOALS = "goals";
    public static final String COL_NUMBER = "number";
    public static final String COL_TYPE = "type"; // titularStatus

    /**
     * Values written to the type column; the match query selects on this column with its type
     * argument.
     */
    public static final String TYPE_TITULAR = "titular";
    public static final String TYPE_SUBSTITUTE = "substitute";

    /**
     * Position labels stored as text in the position column; getByTeamAndPositionAndTypeForMatch
     * compares its position argument against this column with LIKE.
     */
    public static final String POSITION_GOAL = "Gardien";
    public static final String POSITION_DEFENSE = "Défenseur";
    public static final String POSITION_MIDDLE = "Milieu";
    public static final String POSITION_ATTACK = "Attaquant";

    private long mId;
    private String mName;
    private String mPosition;
    private int mAge;
    private int mMatchs;
    private int mGoals;
    private long mTeamId;
    private int mNumber;
    private String mType;

    public Player(long id, String name, String position, int age, int matchs, int goals, long teamId, int number, String type) {
        mId = id;
        mName = name;
        mPosition = position;
        mAge = age;
        mMatchs = matchs;
        mGoals = goals;
        mTeamId = teamId;
        mNumber = number;
        mType = type;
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

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public int getMatchs() {
        return mMatchs;
    }

    public void setMatchs(int matchs) {
        mMatchs = matchs;
    }

    public int getGoals() {
        return mGoals;
    }

    public void setGoals(int goals) {
        mGoals = goals;
    }

    public long getTeamId() {
        return mTeamId;
    }

    public void setTeamId(long teamId) {
        mTeamId = teamId;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * The id is written as given, so the caller chooses the stored row's id.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put("`" + COL_TEAM_ID + "`", mTeamId);
        values.put("`" + COL_ID + "`", mId);
        values.put("`" + COL_MATCHS + "`", mMatchs);
        values.put("`" + COL_NAME + "`", mName);
        values.put("`" + COL_POSITION + "`", mPosition);
        values.put("`" + COL_AGE + "`", mAge);
        values.put("`" + COL_GOALS + "`", mGoals);
        values.put("`" + COL_NUMBER + "`", mNumber);
        values.put("`" + COL_TYPE + "`", mType);

        return values;
    }

    public void insert(Context context) {

        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            db.insert(TABLE_NAME, null, getValues());
        }
    }

    /**
     * Removes every player row and returns the count, or -1 when DbStorage.getInstance gave null.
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
     * Looks each column up by its unquoted name, so the query must select all of them. The cursor
     * must already sit on a row, which the callers ensure with moveToNext.
     */
    private static Player fromCursor(Cursor c) {

        int index;

        index = c.getColumnIndex(COL_ID);
        long id = c.getLong(index);

        index = c.getColumnIndex(COL_TEAM_ID);
        long teamId = c.getLong(index);

        index = c.getColumnIndex(COL_NAME);
        String name = c.getString(index);

        index = c.getColumnIndex(COL_POSITION);
        String position = c.getString(index);

        index = c.getColumnIndex(COL_MATCHS);
        int matchs = c.getInt(index);

        index = c.getColumnIndex(COL_AGE);
        int age = c.getInt(index);

        index = c.getColumnIndex(COL_GOALS);
        int goals = c.getInt(index);

        index = c.getColumnIndex(COL_NUMBER);
        int number = c.getInt(index);

        index = c.getColumnIndex(COL_TYPE);
        String type = c.getString(index);

        return new Player(id, name, position, age, matchs, goals, teamId, number, type);
    }

    /**
     * Returns the team's players sorted by name; with teamId 3 the selection is `team_id`=3. If
     * getInstance returned null, db.query throws, the catch logs it and the empty list comes back.
     */
    public static ArrayList<Player> getByTeam(Context context, long teamId) {

        Cursor c = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<Player> objects = new ArrayList<>();
        try {
            String orderBy = String.format(Locale.US, "`%s` ASC", COL_NAME);
            String selection = String.format(Locale.US, "`%s`=%d", COL_TEAM_ID, teamId);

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

    public static ArrayList<Player> getByTeamAndPositionAndTypeForMatch(Context context, long teamId, String position, String type) {

        Cursor c = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<Player> objects = new ArrayList<>();
        try {
            // Players come back in ascending order of the number column, not by name as in
            // getByTeam.
            String orderBy = String.format(Locale.US, "`%s` ASC", COL_NUMBER);
            // The two ? placeholders take args in order, type then position, so the array must
            // match that order. LIKE with no % or _ in an argument matches the whole value, while
            // those characters in type or position act as wildcards.
            String selection = String.format(Locale.US, "`%s`=%d AND `%s` LIKE ? AND `%s` LIKE ?", COL_TEAM_ID, teamId, COL_TYPE, COL_POSITION);

            String[] args = new String[]{type, position};
            c = db.query(TABLE_NAME, null, selection, args, null, null, orderBy, null);
            while (c.moveToNext()) {
                objects.add(fromCursor(c));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DbStorage.closeCursor(c);

        return objects;
    }

    public static Player getById(Context context, long id) {

        Cursor c = null;
        DbStorage db = DbStorage.getInstance(context);
        Player object = null;
        try {
            String selection = String.format(Locale.US, "`%s`=%d", COL_ID, id);

            // The limit of 1 stops after the first matching row; null is returned when no row has
            // this id or the query fails.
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
