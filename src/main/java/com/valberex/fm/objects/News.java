/*
 * Models a news or flash item stored in the news table and provides the queries screens use to
 * list, count and look up items. Every list and single-item query turns rows into objects through
 * fromCursor, and getValues is the inverse used by insert and update. Several queries join
 * news_team, which links news ids to team ids, and the "my" feed also joins user_team. Those joins
 * group or count by news id so that an item linked to several teams is handled once. getNewsArrays
 * then splits a loaded list into fixed-width rows of NewsItem for display.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.adapters.items.NewsItem;
import com.valberex.fm.common.DbStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Expected values of the type column. Most queries here filter on type through a bound
     * selection argument.
     */
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_FLASH = "flash";

    public static final String TABLE_NAME = "news";

    public static final String COL_ID = "id";
    public static final String COL_DATE = "date";
    public static final String COL_URL = "url";
    public static final String COL_TITLE = "title";
    public static final String COL_START = "start";
    public static final String COL_IMAGE = "image";
    public static final String COL_THUMB = "thumb";
    public static final String COL_AUHTOR = "author";
    public static final String COL_CONTENT = "content";
    public static final String COL_COMMENTS_COUNT = "comments_count";
    public static final String COL_IS_TOP_NEWS = "is_top_news";
    public static final String COL_TYPE = "type";
    public static final String COL_VIDEO_ID = "video_id";
    public static final String COL_VIDEO_POSITION = "video_position";
    public static final String COL_FROM_LAST_SYNC = "from_last_sync";

    public static final String POSITION_TOP = "top";
    public static final String POSITION_BOTTOM = "bottom";

    private long mId;
    private long mDate;
    private String mUrl;
    private String mTitle;
    private String mStart;
    private String mImage;
    private String mThumb;
    private String mAuhtor;
    private String mContent;
    private int mCommentsCount;
    private boolean mIsTopNews;
    private String mType;
    private String mVideoId;
    private String mVideoPosition;
    /**
     * Read back by countFromLastSyncByTeam, which counts rows where this flag is set.
     */
    private boolean mFromLastSync;

    public News(long id, long date, String url, String title, String start, String image,
                String thumb, String author, String content, int commentsCount, boolean topNews,
                String type, String videoId, String videoPosition, boolean fromLastSync) {

        this.mId = id;
        this.mDate = date;
        this.mUrl = url;
        this.mTitle = title;
        this.mStart = start;
        this.mImage = image;
        this.mThumb = thumb;
        this.mAuhtor = author;
        this.mContent = content;
        this.mCommentsCount = commentsCount;
        this.mIsTopNews = topNews;
        this.mType = type;
        this.mVideoId = videoId;
        this.mVideoPosition = videoPosition;
        this.mFromLastSync = fromLastSync;
    }


    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getStart() {
        return mStart;
    }

    public void setStart(String start) {
        this.mStart = start;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String thumb) {
        this.mThumb = thumb;
    }

    public String getAuhtor() {
        return mAuhtor;
    }

    public void setAuhtor(String author) {
        this.mAuhtor = author;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.mCommentsCount = commentsCount;
    }

    public boolean isTopNews() {
        return mIsTopNews;
    }

    public void setTopNews(boolean isTopNews) {
        this.mIsTopNews = isTopNews;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getVideoPosition() {
        return mVideoPosition;
    }

    public void setVideoPosition(String position) {
        this.mVideoPosition = position;
    }

    public boolean isFromLastSync() {
        return mFromLastSync;
    }

    public void setFromLastSync(boolean fromLastSync) {
        this.mFromLastSync = fromLastSync;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof News)
            return ((News) o).getId() == mId;
        else if (o instanceof NewsItem) {

            // items of type 0 carry no news
            if (((NewsItem) o).getType() == NewsItem.TYPE_AD)
                return false;

            // A non-ad item is expected to hold a News; getNews() must not be null here.
            return ((NewsItem) o).getNews().getId() == mId;
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Database
     */
    protected ContentValues getValues() {

        // Unlike MatchAction, the id is written too, so update rewrites the same id it matches on.
        // The two booleans go in as Boolean values and are read back by fromCursor as integers,
        // where nonzero means true.
        ContentValues values = new ContentValues();
        values.put("`" + COL_ID + "`", mId);
        values.put("`" + COL_DATE + "`", mDate);
        values.put("`" + COL_URL + "`", mUrl);
        values.put("`" + COL_TITLE + "`", mTitle);
        values.put("`" + COL_START + "`", mStart);
        values.put("`" + COL_IMAGE + "`", mImage);
        values.put("`" + COL_THUMB + "`", mThumb);
        values.put("`" + COL_AUHTOR + "`", mAuhtor);
        values.put("`" + COL_CONTENT + "`", mContent);
        values.put("`" + COL_COMMENTS_COUNT + "`", mCommentsCount);
        values.put("`" + COL_IS_TOP_NEWS + "`", mIsTopNews);
        values.put("`" + COL_TYPE + "`", mType);
        values.put("`" + COL_VIDEO_ID + "`", mVideoId);
        values.put("`" + COL_VIDEO_POSITION + "`", mVideoPosition);
        values.put("`" + COL_FROM_LAST_SYNC + "`", mFromLastSync);

        return values;
    }

    /**
     * Stores the row and returns the value returned by insert, which replaces mId on success.
     * Returns -1 without touching mId on failure or if no storage helper is available.
     */
    public long insert(Context context) {
        DbStorage helper = DbStorage.getInstance(context);
        if (helper != null) {
            long id = helper.insert(TABLE_NAME, null, getValues());
            if (id != -1) {
                mId = id;
            }
            return id;
        }

        return -1;
    }

    public int update(Context context) {

        DbStorage helper = DbStorage.getInstance(context);
        if (helper != null)
            return helper.update(TABLE_NAME, getValues(), "`" + COL_ID + "`" + "=" + mId, null);

        return -1;
    }

    public int delete(Context context) {

        DbStorage helper = DbStorage.getInstance(context);
        if (helper != null)
            return helper.delete(TABLE_NAME, "`" + COL_ID + "`" + "=" + mId, null);

        return -1;
    }

    public static int deleteAll(Context context) {

        DbStorage helper = DbStorage.getInstance(context);
        if (helper != null)
            return helper.delete(TABLE_NAME, null, null);

        return -1;
    }

    private static News fromCursor(Cursor cursor) {

        long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
        long date = cursor.getLong(cursor.getColumnIndex(COL_DATE));
        String url = cursor.getString(cursor.getColumnIndex(COL_URL));
        String title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
        String start = cursor.getString(cursor.getColumnIndex(COL_START));
        String imageUrl = cursor.getString(cursor.getColumnIndex(COL_IMAGE));
        String thumbUrl = cursor.getString(cursor.getColumnIndex(COL_THUMB));
        String author = cursor.getString(cursor.getColumnIndex(COL_AUHTOR));
        String content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
        int commentsCount = cursor.getInt(cursor.getColumnIndex(COL_COMMENTS_COUNT));
        // Booleans come back as integers, and any nonzero value counts as true.
        boolean isTopNews = cursor.getInt(cursor.getColumnIndex(COL_IS_TOP_NEWS)) != 0;
        String type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
        String videoId = cursor.getString(cursor.getColumnIndex(COL_VIDEO_ID));
        String videoPosition = cursor.getString(cursor.getColumnIndex(COL_VIDEO_POSITION));
        boolean fromLastSync = cursor.getInt(cursor.getColumnIndex(COL_FROM_LAST_SYNC)) != 0;

        return new News(id, date, url, title, start, imageUrl, thumbUrl, author, content, commentsCount,
                isTopNews, type, videoId, videoPosition, fromLastSync);
    }


    public static ArrayList<News> getAllMyFM(Context context, String type) {

        Cursor cursor = null;

        DbStorage helper = DbStorage.getInstance(context);
        ArrayList<News> news = new ArrayList<News>();

        try {
            // Grouping by news id collapses the duplicate rows the join produces when one news is
            // linked to several teams present in user_team. For example, a story tagged with two
            // such teams would otherwise appear twice.
            String groupBy = String.format(Locale.US, "n.`%s`", COL_ID);
            String orderBy = String.format(Locale.US, "n.`%s` DESC", COL_DATE);
            // Comma-separated tables form an inner join whose join conditions live in the
            // selection.
            String tables = String.format(Locale.US, "`%s` as n, `%s` as nt, `%s` as ut",
                    TABLE_NAME, "news_team", "user_team");

            // Keeps only non-top items of the requested type whose news_team link points to a team
            // present in user_team. The type is bound as ? rather than formatted into the string.
            String selection = String.format(Locale.US,
                    "ut.`%s`=nt.`%s` AND nt.`%s`=n.`%s` AND n.`%s`=0 AND n.`%s`=?",
                    "team_id", "team_id", "news_id",
                    COL_ID, COL_IS_TOP_NEWS, COL_TYPE);

            // With null columns, every column of the joined tables is returned, ordered newest
            // first, and fromCursor picks the news fields by name.
            cursor = helper.query(tables, null, selection, new String[]{type},
                    groupBy, null, orderBy, null);

            while (cursor.moveToNext()) {
                news.add(fromCursor(cursor));
            }

        } catch (Exception e) {
            // Failures are logged and whatever was read is returned. With no helper the query
            // throws here and the list stays empty.
            e.printStackTrace();
        }

        DbStorage.closeCursor(cursor);

        return news;
    }

    public static int countAllMyFM(Context context, String type) {

        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        int count = 0;

        try {
            String tables = String.format(Locale.US, "`%s` as n, `%s` as nt, `%s` as ut",
                    TABLE_NAME, "news_team", "user_team");

            String selection = String.format(Locale.US,
                    "ut.`%s`=nt.`%s` AND nt.`%s`=n.`%s` AND n.`%s`=0 AND n.`%s`=?",
                    "team_id", "team_id", "news_id",
                    COL_ID, COL_IS_TOP_NEWS, COL_TYPE);

            // This applies the same join as getAllMyFM and counts its distinct news, once each
            // however many followed teams they are linked to.
            cursor = helper.query(tables, new String[]{"count(DISTINCT n.`id`)"}, selection, new String[]{type},
                    null, null, null, null);

            while (cursor.moveToNext()) {
                // An aggregate without grouping yields exactly one row, so the first value read is
                // the count.
                count = cursor.getInt(0);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        DbStorage.closeCursor(cursor);

        return count;
    }

    public static int countAll(Context context, String type) {

        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        int count = 0;

        try {
            String selection = String.format(Locale.US, "`%s`=?", COL_TYPE);
            // Counts every item of the type, top news included, unlike countAllMyFM, which
            // excludes top news.
            cursor = helper.query(TABLE_NAME, new String[]{"count(*)"}, selection, new String[]{type}, null, null, null, null);

            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        DbStorage.closeCursor(cursor);

        return count;
    }

    public static ArrayList<News> getAllNotTop(Context context, String type) {

        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        ArrayList<News> news = new ArrayList<News>();

        try {
            String orderBy = String.format(Locale.US, "`%s` DESC", COL_DATE);
            // The same filter as the my-feed query without the team join: all non-top items of the
            // type, newest first.
            String selection = String.format(Locale.US, "`%s`=0 AND `%s`=?", COL_IS_TOP_NEWS, COL_TYPE);

            cursor = helper.query(TABLE_NAME, null, selection, new String[]{type}, null, null, orderBy, null);

            while (cursor.moveToNext()) {
                news.add(fromCursor(cursor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        DbStorage.closeCursor(cursor);

        return news;
    }

    public static ArrayList<News> getAll(Context context, String type) {

        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        ArrayList<News> news = new ArrayList<News>();

        try {
            String selection = String.format(Locale.US, "`%s`=?", COL_TYPE);
            String orderBy = String.format(Locale.US, "`%s` DESC", COL_DATE);

            // Includes top news; only the type narrows the rows.
            cursor = helper.query(TABLE_NAME, null, selection, new String[]{type}, null, null, orderBy, null);

            while (cursor.moveToNext()) {
                news.add(fromCursor(cursor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        DbStorage.closeCursor(cursor);

        return news;
    }

    public static ArrayList<News> getByTeam(Context context, long teamId) {

        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        ArrayList<News> news = new ArrayList<News>();

        try {
            String orderBy = String.format(Locale.US, "`%s` DESC", COL_DATE);
            String groupBy = String.format(Locale.US, "n.`%s`", COL_ID);
            String tables = String.format(Locale.US, "`%s` as n, `%s` as nt", TABLE_NAME, "news_team");
            // teamId is formatted in with %d under Locale.US, so it always appears as plain ASCII
            // digits.
            String selection = String.format(Locale.US, "n.`%s`=nt.`%s` AND nt.`%s`=%d", COL_ID, "news_id", "team_id", teamId);

            // Projecting n.* limits the columns to the news table. Grouping by news id drops
            // repeated links between one news and this team.
            cursor = helper.query(tables, new String[]{"n.*"}, selection, null, groupBy, null, orderBy, null);

            while (cursor.moveToNext()) {
                news.add(fromCursor(cursor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        DbStorage.closeCursor(cursor);

        return news;
    }

    public static int countFromLastSyncByTeam(Context context, long teamId) {

        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        int count = 0;

        try {
            String tables = String.format(Locale.US, "`%s` as n, `%s` as nt", TABLE_NAME, "news_team");
            String selection = String.format(Locale.US, "n.`%s`=nt.`%s` AND nt.`%s`=%d AND n.`%s`!=0", COL_ID, "news_id", "team_id", teamId, COL_FROM_LAST_SYNC);

            // count(n.id) has no DISTINCT and no grouping, so it counts join rows: one for each
            // news_team link to this team whose news has the flag set.
            cursor = helper.query(tables, new String[]{"count(n.`id`)"}, selection, null, null, null, null, null);

            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        DbStorage.closeCursor(cursor);

        return count;
    }

    public static News getLastestTopNews(Context context) {

        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        News oneNews = null;

        try {
            String orderBy = String.format(Locale.US, "`%s` DESC", COL_DATE);
            String selection = String.format(Locale.US, "`%s`!=0", COL_IS_TOP_NEWS);

            // The limit of "1" plus the date ordering yields only the newest top item. null is
            // returned when none exists or the query fails.
            cursor = helper.query(TABLE_NAME, null, selection, null, null, null, orderBy, String.valueOf(1));

            while (cursor.moveToNext()) {
                oneNews = fromCursor(cursor);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        DbStorage.closeCursor(cursor);

        return oneNews;
    }

    public static ArrayList<NewsItem[]> getNewsArrays(Context context, ArrayList<News> news, int newsPerLine) {

        ArrayList<NewsItem[]> allNews = new ArrayList<NewsItem[]>();

        // Each outer step starts a row at index i and fills newsPerLine slots, and slots past the
        // end of the list stay null. For example, 5 news with newsPerLine 2 give rows [0,1],
        // [2,3], [4,null]. An empty list yields no rows. newsPerLine is expected to be positive.
        for (int i = 0; i < news.size(); i = i + newsPerLine) {

            NewsItem[] row = new NewsItem[newsPerLine];

            for (int j = 0; j < newsPerLine; j++) {

                if ((i + j) < news.size()) {
                    row[j] = new NewsItem(news.get(i + j));

                }

            }

            allNews.add(row);
        }

        return allNews;
    }

    public static long getMaxDate(Context context) {
        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        long result = 0;
        try {
            // Takes the maximum date over all rows of every type. result stays 0 when no row is
            // read or the query throws.
            cursor = helper.query(TABLE_NAME, new String[]{"MAX(`date`)"}, null, null, null, null, null, String.valueOf(1));
            while (cursor.moveToNext()) {
                result = cursor.getLong(0);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return result;
    }

    public static News getById(Context context, long id, String type) {
        Cursor cursor = null;
        DbStorage helper = DbStorage.getInstance(context);
        News oneNews = null;
        try {
            // Both id and type must match, so an id stored under the other type returns null.
            String selection = String.format(Locale.US, "`%s`=%d AND `%s`=?", COL_ID, id, COL_TYPE);
            cursor = helper.query(TABLE_NAME, null, selection, new String[]{type}, null, null, null, String.valueOf(1));

            while (cursor.moveToNext()) {
                oneNews = fromCursor(cursor);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return oneNews;
    }
}
