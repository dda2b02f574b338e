/*
 * Represents one event in a match timeline (goal, card, substitution) and maps it to and from the
 * match_action table. The constructor stores the event fields and uses the type string to derive
 * display state: a color, whether the icon sits above or below, and an icon bitmap taken from a
 * static cache with one slot per icon kind. Later constructions reuse a filled slot instead of
 * decoding again. getValues writes only the event fields. The display state is rebuilt from the
 * type each time fromCursor calls the constructor, which getByMatchId does for every row it reads.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.valberex.fm.R;
import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;
import java.util.Locale;

public class MatchAction {

    /**
     * Values for mIconPosition. Goal types get top and the other three known types get bottom; an
     * unmatched type leaves it at 0, which matches neither.
     */
    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM = 2;

    public static final String TABLE_NAME = "match_action";

    public static final String COL_MINUTE = "minute";
    public static final String COL_TYPE = "type";
    public static final String COL_TEAM_ID = "team_id";
    public static final String COL_MATCH_ID = "match_id";
    public static final String COL_PLAYER_ID = "player_id";
    public static final String COL_MINUTE_EXTRA = "minute_extra";
    public static final String COL_DESCRIPTION = "description";

    public static final String TYPE_GOAL = "goal";
    public static final String TYPE_YELLOW_CARD = "yellow_card";
    public static final String TYPE_RED_CARD = "red_card";
    public static final String TYPE_PLAYER_CHANGE = "player_change";
    /**
     * The stored strings differ from the constant names for these two, and both the database rows
     * and the constructor's comparisons use the string values.
     */
    public static final String TYPE_GOAL_AOT = "goal_csc";
    public static final String TYPE_GOAL_PENALTY = "goal_penalty";
    public static final String TYPE_GOAL_MISSED = "penalty_missed";

    private int mMinute;
    private String mType;
    private long mTeamId;
    private long mMatchId;
    private long mPlayerId;
    private int mMinuteExtra;
    private String mDescription;

    /**
     * Display state set by the constructor from the type. getValues writes none of these four
     * fields. mIconCenter is never set here and stays null until setIconCenter is called.
     */
    private int mIconPosition;
    private int mColor;
    private Bitmap mIcon;
    private PointF mIconCenter;

    /**
     * Static caches shared by all instances and filled lazily. An instance built while its slot is
     * still null and with null resources keeps a null icon, even if a later instance fills the
     * slot.
     */
    private static Bitmap mBitmapGoal;
    private static Bitmap mBitmapYellowCard;
    private static Bitmap mBitmapRedCard;
    private static Bitmap mBitmapPlayerChange;

    /**
     * type must be non-null, because equals is called on it. A type matching none of the branches
     * leaves color 0, icon position 0 and icon null. The missed-penalty type also gets the goal
     * styling and the top position.
     */
    public MatchAction(Resources resources, int minute, String type,
                       long teamId, long matchId, long playerId,
                       int minuteExtra, String description) {

        this.mType = type;
        this.mMinute = minute;
        this.mTeamId = teamId;
        this.mMatchId = matchId;
        this.mPlayerId = playerId;
        this.mMinuteExtra = minuteExtra;
        this.mDescription = description;

        if (type.equals(TYPE_GOAL)
                || type.equals(TYPE_GOAL_AOT)
                || type.equals(TYPE_GOAL_PENALTY)
                || type.equals(TYPE_GOAL_MISSED)) {

            mColor = 0xFF89B520;
            mIconPosition = POSITION_TOP;

            // Decoding happens only when the slot is empty and resources were given. With null
            // resources the action is built without an icon unless the slot was already filled.
            if (mBitmapGoal == null && resources != null)
                mBitmapGoal = BitmapFactory.decodeResource(resources, R.drawable.icon_tl_goal);

            mIcon = mBitmapGoal;

        } else if (type.equals(TYPE_PLAYER_CHANGE)) {

            mColor = 0xFF435267;
            mIconPosition = POSITION_BOTTOM;

            if (mBitmapPlayerChange == null && resources != null)
                mBitmapPlayerChange = BitmapFactory.decodeResource(resources, R.drawable.icon_tl_change_player);

            mIcon = mBitmapPlayerChange;
        } else if (type.equals(TYPE_YELLOW_CARD)) {


            mColor = 0xFF435267;
            mIconPosition = POSITION_BOTTOM;

            if (mBitmapYellowCard == null && resources != null)
                mBitmapYellowCard = BitmapFactory.decodeResource(resources, R.drawable.icon_tl_yellow_card);

            mIcon = mBitmapYellowCard;

        } else if (type.equals(TYPE_RED_CARD)) {

            mColor = 0xFF435267;
            mIconPosition = POSITION_BOTTOM;

            if (mBitmapRedCard == null && resources != null)
                mBitmapRedCard = BitmapFactory.decodeResource(resources, R.drawable.icon_tl_red_card);

            mIcon = mBitmapRedCard;

        }
    }

    public int getMinute() {
        return mMinute;
    }

    public void setMinute(int minute) {
        this.mMinute = minute;
    }

    public String getType() {
        return mType;
    }

    /**
     * Changing the type afterwards does not recompute color, position or icon. Those follow only
     * the type passed to the constructor.
     */
    public void setType(String type) {
        this.mType = type;
    }

    public long getTeamId() {
        return mTeamId;
    }

    public void setTeamId(long teamId) {
        this.mTeamId = teamId;
    }

    public long getMatchId() {
        return mMatchId;
    }

    public void setMatchId(long matchId) {
        this.mMatchId = matchId;
    }

    public long getPlayerId() {
        return mPlayerId;
    }

    public void setPlayerId(long playerId) {
        this.mPlayerId = playerId;
    }

    public int getMinuteExtra() {
        return mMinuteExtra;
    }

    public void setMinuteExtra(int minuteExtra) {
        this.mMinuteExtra = minuteExtra;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        this.mIcon = icon;
    }

    public PointF getIconCenter() {
        return mIconCenter;
    }

    public void setIconCenter(PointF iconCenter) {
        this.mIconCenter = iconCenter;
    }

    public int getIconPosition() {
        return mIconPosition;
    }

    public void setIconPosition(int iconPosition) {
        this.mIconPosition = iconPosition;
    }


    /**
     * Database
     */

    protected ContentValues getValues() {

        // Column keys are wrapped in backticks, SQLite's quoted-identifier form, matching how the
        // queries in this class name columns. Color, icon and position are not stored, because
        // they are derived again from the type on load.
        ContentValues values = new ContentValues();
        values.put("`" + COL_MINUTE_EXTRA + "`", mMinuteExtra);
        values.put("`" + COL_DESCRIPTION + "`", mDescription);
        values.put("`" + COL_PLAYER_ID + "`", mPlayerId);
        values.put("`" + COL_MATCH_ID + "`", mMatchId);
        values.put("`" + COL_TEAM_ID + "`", mTeamId);
        values.put("`" + COL_MINUTE + "`", mMinute);
        values.put("`" + COL_TYPE + "`", mType);

        return values;
    }

    public void insert(Context context) {

        DbStorage helper = DbStorage.getInstance(context);
        if (helper != null) {
            // The insert result is discarded, so callers cannot tell whether the row was written.
            helper.insert(TABLE_NAME, null, getValues());
        }
    }

    public static int deleteByMatchId(Context context, long matchId) {

        DbStorage helper = DbStorage.getInstance(context);
        if (helper != null)
            return helper.delete(TABLE_NAME, String.format(Locale.US, "`%s`=%d", COL_MATCH_ID, matchId), null);

        return -1;
    }

    public static int deleteAll(Context context) {

        DbStorage helper = DbStorage.getInstance(context);
        // A null where clause removes every row in the table.
        if (helper != null)
            return helper.delete(TABLE_NAME, null, null);

        return -1;
    }

    private static MatchAction fromCursor(Resources resources, Cursor cursor) {

        // Columns are looked up by name, so the cursor must include all seven. resources is passed
        // through so the icon is derived as it is for a newly created action.
        int minute = cursor.getInt(cursor.getColumnIndex(COL_MINUTE));
        String type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
        long teamId = cursor.getLong(cursor.getColumnIndex(COL_TEAM_ID));
        long matchId = cursor.getLong(cursor.getColumnIndex(COL_MATCH_ID));
        long playerId = cursor.getLong(cursor.getColumnIndex(COL_PLAYER_ID));
        int minuteExtra = cursor.getInt(cursor.getColumnIndex(COL_MINUTE_EXTRA));
        String description = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));


        return new MatchAction(resources, minute, type, teamId, matchId, playerId, minuteExtra, description);
    }


    public static ArrayList<MatchAction> getByMatchId(Context context, long matchId) {

        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        ArrayList<MatchAction> objects = new ArrayList<MatchAction>();

        try {

            // Latest first: minute 90 extra 3, then 90 extra 0, then 45 extra 2. minute_extra only
            // breaks ties within the same minute.
            String orderBy = String.format(Locale.US, "`%s` DESC, `%s` DESC", COL_MINUTE, COL_MINUTE_EXTRA);
            String selection = String.format(Locale.US, "`%s`=%d", COL_MATCH_ID, matchId);
            // If getInstance returned null, this call throws inside the try and an empty list is
            // returned.
            cursor = helper.query(TABLE_NAME, null, selection, null, null, null, orderBy, null);

            while (cursor.moveToNext()) {

                objects.add(fromCursor(context.getResources(), cursor));
            }

        } catch (Exception e) {
            // Any failure, including one in the middle of the loop, is logged, and the rows read
            // so far are returned.
            e.printStackTrace();
        }

        // Runs after the try whether it succeeded or not, so cursor can still be null here when
        // the query itself failed.
        DbStorage.closeCursor(cursor);

        return objects;
    }
}
