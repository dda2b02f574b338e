/*
 * Holds video entries in a table split into named groups, keyed by a string id. Single rows are
 * written with insert, update and delete, using getValues for the column data and a bound argument
 * for the id. getAll returns the newest entries of one group, up to a limit. getVideosArrays then
 * splits such a list into fixed-size arrays, padding the last one with nulls.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;
import java.util.Locale;

public class Video {

    public static final String TABLE_NAME = "video";

    public static final String COL_ID = "id";
    public static final String COL_DATE = "date";
    public static final String COL_TITLE = "title";
    public static final String COL_IMAGE = "image";
    /**
     * The column is named group, an SQL keyword, which is why getValues and getAll wrap column
     * names in backticks.
     */
    public static final String COL_GROUP = "group";
    public static final String COL_STREAM = "stream";
    public static final String COL_VIEWS_COUNT = "views_count";

    public static final String GROUP_TV = "tv";
    public static final String GROUP_BUZZ = "buzz";

    /**
     * The id is a string, unlike the numeric ids of the other tables, so statements pass it as a
     * bound argument rather than concatenating it.
     */
    private String mId;
    private long mDate;
    private String mTitle;
    private String mImage;
    private String mGroup;
    private String mStream;
    private int mViewsCount;

    /**
     * The parameter order differs from the column order: title comes before date, and group is
     * last. fromCursor passes its values in this constructor order.
     */
    public Video(String id, String title, long date, String stream, String image, int viewsCount, String group) {
        mId = id;
        mTitle = title;
        mDate = date;
        mStream = stream;
        mImage = image;
        mViewsCount = viewsCount;
        mGroup = group;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public String getStream() {
        return mStream;
    }

    public void setStream(String stream) {
        this.mStream = stream;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public int getViewsCount() {
        return mViewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.mViewsCount = viewsCount;
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        this.mGroup = group;
    }

    /**
     * Each key is backtick-quoted, including the group column; the date is stored as a long and
     * the view count as an int.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("`" + COL_ID + "`", mId);
        values.put("`" + COL_DATE + "`", mDate);
        values.put("`" + COL_TITLE + "`", mTitle);
        values.put("`" + COL_IMAGE + "`", mImage);
        values.put("`" + COL_GROUP + "`", mGroup);
        values.put("`" + COL_STREAM + "`", mStream);
        values.put("`" + COL_VIEWS_COUNT + "`", mViewsCount);
        return values;
    }

    public void insert(Context context) {
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            db.insert(TABLE_NAME, null, getValues());
        }
    }

    /**
     * The "?" in the where clause is filled with mId from the argument array, so an id containing
     * quotes cannot change the statement. Returns -1 when no DbStorage instance is available.
     */
    public int update(Context context) {
        int count = -1;
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            count = db.update(TABLE_NAME, getValues(), "`" + COL_ID + "`=?", new String[]{mId});
        }
        return count;
    }

    /**
     * Uses the same bound-id clause as update and returns -1 without a database instance.
     */
    public int delete(Context context) {
        int count = -1;
        DbStorage db = DbStorage.getInstance(context);
        if (db != null) {
            count = db.delete(TABLE_NAME, "`" + COL_ID + "`=?", new String[]{mId});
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
     * Reads the columns by name and passes them to the constructor in its own parameter order.
     */
    private static Video fromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(COL_ID));
        long date = cursor.getLong(cursor.getColumnIndex(COL_DATE));
        String title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
        String image = cursor.getString(cursor.getColumnIndex(COL_IMAGE));
        String group = cursor.getString(cursor.getColumnIndex(COL_GROUP));
        String stream = cursor.getString(cursor.getColumnIndex(COL_STREAM));
        int viewsCount = cursor.getInt(cursor.getColumnIndex(COL_VIEWS_COUNT));
        return new Video(id, title, date, stream, image, viewsCount, group);
    }

    /**
     * Filters by the bound group value, sorts by date with the newest first, and passes count as
     * the row limit. For group "tv" and a count of 10, at most 10 tv rows come back, latest first.
     * A failed query yields the rows read so far.
     */
    public static ArrayList<Video> getAll(Context context, String group, int count) {
        Cursor cursor = null;
        DbStorage db = DbStorage.getInstance(context);
        ArrayList<Video> list = new ArrayList<Video>();
        try {
            String selection = String.format(Locale.US, "`%s`=?", COL_GROUP);
            String orderBy = String.format(Locale.US, "`%s` DESC", COL_DATE);
            cursor = db.query(TABLE_NAME, null, selection, new String[]{group}, null, null, orderBy, String.valueOf(count));
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbStorage.closeCursor(cursor);
        return list;
    }

    /**
     * Groups the list into arrays of length count, starting a new array every count items. With 5
     * videos and a count of 2, the result is [v0,v1], [v2,v3] and [v4,null]. An empty list gives
     * an empty result, and the count must be above zero for the index to advance.
     */
    public static ArrayList<Video[]> getVideosArrays(Context context, ArrayList<Video> listOfVideos, int count) {
        ArrayList<Video[]> listOfVideosArrays = new ArrayList<Video[]>();
        for (int i = 0; i < listOfVideos.size(); i += count) {
            Video[] videosArray = new Video[count];
            for (int j = 0; j < count; j++) {
                // Slots past the end of the list are skipped, so they keep the array's default
                // null.
                if (i + j < listOfVideos.size()) {
                    videosArray[j] = listOfVideos.get(i + j);
                }
            }
            listOfVideosArrays.add(videosArray);
        }
        return listOfVideosArrays;
    }

}
