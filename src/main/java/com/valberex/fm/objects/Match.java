/*
 * Maps rows of the match table to objects and back. getValues turns the fields into
 * backtick-quoted column values for insert, and fromCursor builds a Match from a queried row. The
 * static readers share one pattern: get the DbStorage instance, query, convert each row, catch any
 * exception and close the cursor. A failure therefore returns null or whatever rows were read
 * before it. Unlike LiveMatch, this class has no update and no equality by id.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.util.ArrayList;
import java.util.Locale;

public class Match {

	public static final String COL_ID = "id";
	public static final String COL_CHAMPIONSHIP_ID = "championship_id";
	public static final String COL_TEAM1_ID = "team1_id";
	public static final String COL_TEAM2_ID = "team2_id";
	public static final String COL_SCORE1 = "score1";
	public static final String COL_SCORE2 = "score2";
	public static final String COL_DATE = "date";
	public static final String COL_IS_FINISHED = "is_finished";

	public static final String TABLE_NAME = "match";

	private long mId;
	private long mChampionshipId;
	private long mTeam1Id;
	private long mTeam2Id;
	private int mScore1;
	private int mScore2;
	private long mDate;
	private boolean mIsFinished;

	public Match(long id, long championshipId, long team1Id, long team2Id,
			int score1, int score2, long date, boolean isFinished) {
		super();
		mId = id;
		mChampionshipId = championshipId;
		mTeam1Id = team1Id;
		mTeam2Id = team2Id;
		mScore1 = score1;
		mScore2 = score2;
		mDate = date;
		mIsFinished = isFinished;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public long getChampionshipId() {
		return mChampionshipId;
	}

	public void setChampionshipId(long championshipId) {
		mChampionshipId = championshipId;
	}

	public long getTeam1Id() {
		return mTeam1Id;
	}

	public void setTeam1Id(long team1Id) {
		mTeam1Id = team1Id;
	}

	public long getTeam2Id() {
		return mTeam2Id;
	}

	public void setTeam2Id(long team2Id) {
		mTeam2Id = team2Id;
	}

	public int getScore1() {
		return mScore1;
	}

	public void setScore1(int score1) {
		mScore1 = score1;
	}

	public int getScore2() {
		return mScore2;
	}

	public void setScore2(int score2) {
		mScore2 = score2;
	}

	public long getDate() {
		return mDate;
	}

	public void setDate(long date) {
		mDate = date;
	}

	public boolean isFinished() {
		return mIsFinished;
	}

	public void setIsFinished(boolean isFinished) {
		mIsFinished = isFinished;
	}

	protected ContentValues getValues() {
		ContentValues cv = new ContentValues();

		cv.put("`" + COL_ID + "`", mId);
		cv.put("`" + COL_CHAMPIONSHIP_ID + "`", mChampionshipId);
		cv.put("`" + COL_TEAM1_ID + "`", mTeam1Id);
		cv.put("`" + COL_TEAM2_ID + "`", mTeam2Id);
		cv.put("`" + COL_SCORE1 + "`", mScore1);
		cv.put("`" + COL_SCORE2 + "`", mScore2);
		cv.put("`" + COL_DATE + "`", mDate);
		// Stored as a Boolean. getByTeamId filters it as 1 or 0, and fromCursor reads any nonzero
		// value as true.
		cv.put("`" + COL_IS_FINISHED + "`", mIsFinished);

		return cv;
	}

	/**
	 * Silently skips the insert when no database instance is returned, and the insert result is
	 * not reported.
	 */
	public void insert(Context context) {
		DbStorage db = DbStorage.getInstance(context);
		if (db != null) {
			db.insert(TABLE_NAME, null, getValues());
		}
	}

	/**
	 * Deletes every row, and returns -1 when no database instance exists.
	 */
	public static int deleteAll(Context context) {
		DbStorage db = DbStorage.getInstance(context);
		if (db != null) {
			return db.delete(TABLE_NAME, null, null);
		}
		return -1;
	}

	private static Match fromCursor(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
		long championshipId = cursor.getLong(cursor
				.getColumnIndex(COL_CHAMPIONSHIP_ID));
		long team1Id = cursor.getLong(cursor.getColumnIndex(COL_TEAM1_ID));
		long team2Id = cursor.getLong(cursor.getColumnIndex(COL_TEAM2_ID));
		int score1 = cursor.getInt(cursor.getColumnIndex(COL_SCORE1));
		int score2 = cursor.getInt(cursor.getColumnIndex(COL_SCORE2));
		long date = cursor.getLong(cursor.getColumnIndex(COL_DATE));
		// Any nonzero integer in the column reads as finished.
		boolean isFinished = cursor.getInt(cursor
				.getColumnIndex(COL_IS_FINISHED)) != 0;

		return new Match(id, championshipId, team1Id, team2Id, score1, score2,
				date, isFinished);
	}

	/**
	 * No order is given, so rows come in whatever order the database returns them. An empty table
	 * or a failed query gives an empty list.
	 */
	public static ArrayList<Match> getAll(Context context) {
		DbStorage db = DbStorage.getInstance(context);
		ArrayList<Match> objects = new ArrayList<Match>();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				objects.add(fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbStorage.closeCursor(cursor);
		return objects;
	}

	/**
	 * Returns null both for an unknown id and when the query fails, including when no database
	 * instance is returned.
	 */
	public static Match getById(Context context, long id) {
		Match object = null;
		DbStorage db = DbStorage.getInstance(context);
		Cursor cursor = null;
		try {
			String whereClause = String.format(Locale.US, "`%s`=%d", COL_ID,
					id);
			cursor = db.query(TABLE_NAME, null, whereClause, null, null, null,
					null, String.valueOf(1));
			if (cursor.moveToNext()) {
				object = fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbStorage.closeCursor(cursor);
		return object;
	}

	/**
	 * Finds matches in which the team played on either side and whose finished flag equals
	 * isFinished. orderType is placed after the date column as is, so it should be ASC or DESC,
	 * and limit becomes the SQL LIMIT. For example, teamId 7, finished, limit 5 and DESC give the
	 * five finished matches of team 7 with the largest date.
	 */
	public static ArrayList<Match> getByTeamId(Context context, long teamId,
			boolean isFinished, int limit, String orderType) {
		DbStorage db = DbStorage.getInstance(context);
		ArrayList<Match> objects = new ArrayList<Match>();
		Cursor cursor = null;
		try {
			String order = String.format(Locale.US, "`%s` %s", COL_DATE,
					orderType);
			String whereClause = String
					.format(Locale.US,
							"(`%s`=%d OR `%s`=%d) AND `%s`=%d",
							COL_TEAM1_ID,
							teamId,
							COL_TEAM2_ID,
							teamId,
							COL_IS_FINISHED,
							isFinished ? 1 : 0);
			cursor = db.query(TABLE_NAME, null, whereClause, null, null, null,
					order, String.valueOf(limit));
			while (cursor.moveToNext()) {
				objects.add(fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbStorage.closeCursor(cursor);
		return objects;
	}
}
