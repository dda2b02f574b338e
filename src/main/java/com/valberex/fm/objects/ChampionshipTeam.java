/*
 * Writes and deletes rows of a link table pairing a championship id with a team id; each instance
 * holds one pair, and the class never reads rows back. Each method gets the shared DbStorage from
 * the Context and skips the database when none is available, in which case the delete methods
 * return -1.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;

import com.valberex.fm.common.DbStorage;

public class ChampionshipTeam {
    public static final String TABLE_NAME = "championship_team";
    public static final String COL_CHAMPIONSHIP_ID = "championship_id";
    public static final String COL_TEAM_ID = "team_id";

    private long mChampionshipId;
    private long mTeamId;

    public ChampionshipTeam(long championshipId, long teamId) {
        mChampionshipId = championshipId;
        mTeamId = teamId;
    }

    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("`" + COL_CHAMPIONSHIP_ID + "`", mChampionshipId);
        values.put("`" + COL_TEAM_ID + "`", mTeamId);
        return values;
    }

    public void insert(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        if (database != null) {
            database.insert(TABLE_NAME, null, getValues());
        }
    }

    public static int deleteAll(Context context) {
        DbStorage database = DbStorage.getInstance(context);
        int rows = -1;
        if (database != null) {
            rows = database.delete(TABLE_NAME, null, null);
        }
        return rows;
    }

    public static int deleteByChampionshipId(Context context, long championshipId) {
        DbStorage database = DbStorage.getInstance(context);
        int rows = -1;
        if (database != null) {
            // Removes every link of one championship, e.g. championship 7 linked to teams 3 and 9
            // loses both rows; the column name needs no backticks since it is not a keyword.
            rows = database.delete(TABLE_NAME, "championship_id=" + championshipId, null);
        }
        return rows;
    }
}
