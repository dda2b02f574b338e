/*
 * Represents one row of the news_team table, linking a news id to a team id. insert writes the
 * pair, and the static deletes remove rows either by news id or all at once, each through the
 * DbStorage instance for the given Context.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;

import com.valberex.fm.common.DbStorage;

import java.util.Locale;

public class NewsTeam {

    public static final String TABLE_NAME = "news_team";

    public static final String COL_TEAM_ID = "team_id";
    public static final String COL_NEWS_ID = "news_id";

    private long mNewsId;
    private long mTeamId;

    public NewsTeam(long newsId, long teamId) {
        mNewsId = newsId;
        mTeamId = teamId;
    }

    public long getNewsId() {
        return mNewsId;
    }

    public void setNewsId(long id) {
        mNewsId = id;
    }

    public long getTeamId() {
        return mTeamId;
    }

    public void setTeamId(long id) {
        mTeamId = id;
    }

    protected ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put("`" + COL_TEAM_ID + "`", mTeamId);
        values.put("`" + COL_NEWS_ID + "`", mNewsId);

        return values;
    }

    public void insert(Context context) {

        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            db.insert(TABLE_NAME, null, getValues());
        }
    }

    public static int deleteByNewsId(Context context, long newsId) {

        DbStorage db = DbStorage.getInstance(context);
        int count = -1;
        if (db != null) {
            // Formatting with Locale.US keeps the id in ASCII digits, so newsId 12 gives
            // `news_id`=12. That removes every team link of that news item. The number of removed
            // rows is returned, or -1 when no DbStorage was obtained.
            String selection = String.format(Locale.US, "`%s`=%d", COL_NEWS_ID, newsId);
            count = db.delete(TABLE_NAME, selection, null);
        }

        return count;
    }

    public static int deleteAll(Context context) {

        DbStorage db = DbStorage.getInstance(context);
        int count = -1;
        if (db != null) {
            count = db.delete(TABLE_NAME, null, null);
        }

        return count;
    }
}
