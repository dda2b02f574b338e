/*
 * Holds one row of the live_match table and moves it between objects and SQLite through DbStorage.
 * getValues flattens the fields into backtick-quoted column values for insert and update, and
 * fromCursor rebuilds an object from a queried row. Each static query builds its where clause by
 * formatting numbers straight into the SQL, catches any failure and then closes its cursor. A
 * query error therefore yields null, zero or a partly filled list rather than an exception. The
 * two list queries also load both Team objects for each match, and those are kept only in memory.
 */
package com.valberex.fm.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valberex.fm.common.DbStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class LiveMatch implements Serializable {

	private static final long serialVersionUID = 1;

	/**
	 * These are the values for mStatus and for the status filter of countByStatusAndRound and
	 * getByStatusAndRound. The column stores the plain int, so these numbers must not be
	 * renumbered once rows exist.
	 */
	public static final int STATUS_COMING = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_FINISHED = 2;

	/**
	 * Column names are kept unquoted here. getValues and the where clauses wrap them in backticks,
	 * which lets a name such as group, an SQL keyword, serve as a column. fromCursor looks them up
	 * bare, since a cursor reports column names without quotes.
	 */
	public static final String COL_ID = "id";
	public static final String COL_ROUND_ID = "round_id";
	public static final String COL_COUNTRY_ID = "country_id";
	public static final String COL_CHAMPIONSHIP_ID = "championship_id";
	public static final String COL_DATE = "date";
	public static final String COL_DAY = "day";
	public static final String COL_TEAM1_ID = "team1_id";
	public static final String COL_TEAM2_ID = "team2_id";
	public static final String COL_SCORE1 = "score1";
	public static final String COL_SCORE2 = "score2";
	public static final String COL_SCORE_PEN1 = "score_pen1";
	public static final String COL_SCORE_PEN2 = "score_pen2";
	public static final String COL_HAS_PROLONGATIONS = "has_prolongations";
	public static final String COL_HAS_PENALTIES = "has_penalties";
	public static final String COL_MINUTE = "minute";
	public static final String COL_MINUTE_EXTRA = "minute_extra";
	public static final String COL_IS_HALF_TIME = "is_half_time";
	public static final String COL_STATUS = "status";
	public static final String COL_GROUP = "group";
	public static final String COL_ARBITER = "arbiter";
	public static final String COL_STADIUM = "stadium";
	public static final String COL_PERIOD = "period";
	public static final String COL_URL = "url";
	public static final String COL_COMMENTS_COUNT = "comments_count";

	public static final String TABLE_NAME = "live_match";

	/**
	 * These fields mirror the table columns one to one; the two Team fields below do not.
	 */
	private long mId;
	private long mRoundId;
	private long mCountryId;
	private long mChampionshipId;
	private long mDate;
	private long mDay;
	private long mTeam1Id;
	private long mTeam2Id;
	private int mScore1;
	private int mScore2;
	private int mScorePen1;
	private int mScorePen2;
	private boolean mHasProlongations;
	private boolean mHasPenalties;
	private int mMinute;
	private int mMinuteExtra;
	private boolean mIsHalfTime;
	private int mStatus;
	private String mGroup;
	private String mArbiter;
	private String mStadium;
	private String mPeriod;
	private String mUrl;
	private int mCommentsCount;

	/**
	 * Only the two list queries fill these, from the team ids. getValues does not store them, so
	 * an object from getById or from either constructor has both null until setTeam1 and setTeam2
	 * are called.
	 */
	private Team mTeam1;
	private Team mTeam2;

	/**
	 * Leaves every field except the id at its default of zero, false or null.
	 */
	public LiveMatch(long id) {
		mId = id;
	}

	/**
	 * The parameter order is group, stadium, arbiter, period. fromCursor passes its values in
	 * exactly that order, so any reordering here must be matched there.
	 */
	public LiveMatch(long id, long roundId, long countryId,
			long championshipId, long date, long day, long team1Id,
			long team2Id, int score1, int score2, int scorePen1, int scorePen2,
			boolean hasProlongations, boolean hasPenalties, int minute,
			int minuteExtra, boolean isHalfTime, int status, String group,
			String stadium, String arbiter, String period, String url,
			int commentsCount) {
		mId = id;
		mRoundId = roundId;
		mCountryId = countryId;
		mChampionshipId = championshipId;
		mDate = date;
		mDay = day;
		mTeam1Id = team1Id;
		mTeam2Id = team2Id;
		mScore1 = score1;
		mScore2 = score2;
		mScorePen1 = scorePen1;
		mScorePen2 = scorePen2;
		mHasProlongations = hasProlongations;
		mHasPenalties = hasPenalties;
		mMinute = minute;
		mMinuteExtra = minuteExtra;
		mIsHalfTime = isHalfTime;
		mStatus = status;
		mGroup = group;
		mStadium = stadium;
		mArbiter = arbiter;
		mPeriod = period;
		mUrl = url;
		mCommentsCount = commentsCount;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public long getRoundId() {
		return mRoundId;
	}

	public void setRoundId(long roundId) {
		mRoundId = roundId;
	}

	public long getCountryId() {
		return mCountryId;
	}

	public void setCountryId(long countryId) {
		mCountryId = countryId;
	}

	public long getChampionshipId() {
		return mChampionshipId;
	}

	public void setChampionshipId(long championshipId) {
		mChampionshipId = championshipId;
	}

	public long getDate() {
		return mDate;
	}

	public void setDate(long date) {
		mDate = date;
	}

	public long getDay() {
		return mDay;
	}

	public void setDay(long day) {
		mDay = day;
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

	public int getScorePen1() {
		return mScorePen1;
	}

	public int getScorePen2() {
		return mScorePen2;
	}

	public void setScorePen1(int scorePen1) {
		mScorePen1 = scorePen1;
	}

	public void setScorePen2(int scorePen2) {
		mScorePen2 = scorePen2;
	}

	public boolean hasProlongations() {
		return mHasProlongations;
	}

	public void setHasProlongations(boolean hasProlongations) {
		mHasProlongations = hasProlongations;
	}

	public boolean hasPenalties() {
		return mHasPenalties;
	}

	public void setHasPenalties(boolean hasPenalties) {
		mHasPenalties = hasPenalties;
	}

	public int getMinute() {
		return mMinute;
	}

	public void setMinute(int minute) {
		mMinute = minute;
	}

	public int getMinuteExtra() {
		return mMinuteExtra;
	}

	public void setMinuteExtra(int minuteExtra) {
		mMinuteExtra = minuteExtra;
	}

	public boolean isHalfTime() {
		return mIsHalfTime;
	}

	public void setIsHalfTime(boolean isHalfTime) {
		mIsHalfTime = isHalfTime;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public String getGroup() {
		return mGroup;
	}

	public void setGroup(String group) {
		mGroup = group;
	}

	public String getArbiter() {
		return mArbiter;
	}

	public void setArbiter(String arbiter) {
		mArbiter = arbiter;
	}

	public String getStadium() {
		return mStadium;
	}

	public void setStadium(String stadium) {
		mStadium = stadium;
	}

	public String getPeriod() {
		return mPeriod;
	}

	public void setPeriod(String period) {
		mPeriod = period;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public int getCommentsCount() {
		return mCommentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		mCommentsCount = commentsCount;
	}

	public Team getTeam1() {
		return mTeam1;
	}

	public void setTeam1(Team team) {
		mTeam1 = team;
	}

	public Team getTeam2() {
		return mTeam2;
	}

	public void setTeam2(Team team) {
		mTeam2 = team;
	}

	/**
	 * Returns one constant for every object, which stays consistent with equals because equal
	 * objects always get the same hash.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Two matches are equal when their ids match, whatever their other fields or round. Any
		// other object is compared through Object.equals.
		if (o instanceof LiveMatch) {
			return ((LiveMatch) o).getId() == mId;
		}
		return super.equals(o);
	}

	/**
	 * Keys are backtick-quoted column names so the statement built from them accepts keyword
	 * columns. Booleans go in as Boolean values and fromCursor reads them back as integers. Null
	 * strings are stored as null.
	 */
	protected ContentValues getValues() {
		ContentValues cv = new ContentValues();

		cv.put("`" + COL_ID + "`", mId);
		cv.put("`" + COL_ROUND_ID + "`", mRoundId);
		cv.put("`" + COL_COUNTRY_ID + "`", mCountryId);
		cv.put("`" + COL_CHAMPIONSHIP_ID + "`", mChampionshipId);
		cv.put("`" + COL_DATE + "`", mDate);
		cv.put("`" + COL_DAY + "`", mDay);
		cv.put("`" + COL_TEAM1_ID + "`", mTeam1Id);
		cv.put("`" + COL_TEAM2_ID + "`", mTeam2Id);
		cv.put("`" + COL_SCORE1 + "`", mScore1);
		cv.put("`" + COL_SCORE2 + "`", mScore2);
		cv.put("`" + COL_SCORE_PEN1 + "`", mScorePen1);
		cv.put("`" + COL_SCORE_PEN2 + "`", mScorePen2);
		cv.put("`" + COL_HAS_PROLONGATIONS + "`", mHasProlongations);
		cv.put("`" + COL_HAS_PENALTIES + "`", mHasPenalties);
		cv.put("`" + COL_MINUTE + "`", mMinute);
		cv.put("`" + COL_MINUTE_EXTRA + "`", mMinuteExtra);
		cv.put("`" + COL_IS_HALF_TIME + "`", mIsHalfTime);
		cv.put("`" + COL_STATUS + "`", mStatus);
		cv.put("`" + COL_GROUP + "`", mGroup);
		cv.put("`" + COL_ARBITER + "`", mArbiter);
		cv.put("`" + COL_STADIUM + "`", mStadium);
		cv.put("`" + COL_PERIOD + "`", mPeriod);
		cv.put("`" + COL_URL + "`", mUrl);
		cv.put("`" + COL_COMMENTS_COUNT + "`", mCommentsCount);

		return cv;
	}

	/**
	 * Does nothing when no database instance is returned. The insert result is ignored, so the
	 * caller cannot learn whether a row was added.
	 */
	public void insert(Context context) {
		DbStorage db = DbStorage.getInstance(context);
		if (db != null) {
			db.insert(TABLE_NAME, null, getValues());
		}
	}

	/**
	 * Returns the number of rows updated, or -1 when there is no database. Every row of the match
	 * (the live one under round 0, the one of its round) is matched by id and keeps its round, so
	 * zero means no row with that id exists.
	 */
	public int update(Context context) {
		DbStorage db = DbStorage.getInstance(context);
		if (db != null) {
			ContentValues values = getValues();
			values.remove("`" + COL_ROUND_ID + "`");
			// The id is concatenated straight into the clause, so with id 42 it reads `id`=42 and
			// no argument array is needed.
			return db.update(TABLE_NAME, values, "`" + COL_ID + "`=" + mId,
					null);
		}
		return -1;
	}

	public static int deleteByRoundId(Context context, long roundId) {
		DbStorage db = DbStorage.getInstance(context);
		if (db != null) {
			// With roundId 3 the clause reads `round_id`=3. Locale.US keeps the digits ASCII
			// whatever the device locale.
			String whereClause = String.format(Locale.US, "`%s`=%d", COL_ROUND_ID, roundId);
			return db.delete(TABLE_NAME, whereClause, null);
		}
		return -1;
	}

	public static int deleteAll(Context context) {
		DbStorage db = DbStorage.getInstance(context);
		if (db != null) {
			// A null where clause removes every row of the table. The method returns -1 instead
			// when no database is available.
			return db.delete(TABLE_NAME, null, null);
		}
		return -1;
	}

	/**
	 * Expects a cursor already positioned on a row that holds every live_match column under its
	 * bare name, so a selection must include all of them, as lm.* does below.
	 */
	private static LiveMatch fromCursor(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
		long roundId = cursor.getLong(cursor.getColumnIndex(COL_ROUND_ID));
		long countryId = cursor.getLong(cursor.getColumnIndex(COL_COUNTRY_ID));
		long championshipId = cursor.getLong(cursor.getColumnIndex(COL_CHAMPIONSHIP_ID));
		long date = cursor.getLong(cursor.getColumnIndex(COL_DATE));
		long day = cursor.getLong(cursor.getColumnIndex(COL_DAY));
		long team1Id = cursor.getLong(cursor.getColumnIndex(COL_TEAM1_ID));
		long team2Id = cursor.getLong(cursor.getColumnIndex(COL_TEAM2_ID));
		int score1 = cursor.getInt(cursor.getColumnIndex(COL_SCORE1));
		int score2 = cursor.getInt(cursor.getColumnIndex(COL_SCORE2));
		int scorePen1 = cursor.getInt(cursor.getColumnIndex(COL_SCORE_PEN1));
		int scorePen2 = cursor.getInt(cursor.getColumnIndex(COL_SCORE_PEN2));
		// Booleans come back as integers, and any nonzero value counts as true.
		boolean hasProlongations = cursor.getInt(cursor
				.getColumnIndex(COL_HAS_PROLONGATIONS)) != 0;
		boolean hasPenalties = cursor.getInt(cursor
				.getColumnIndex(COL_HAS_PENALTIES)) != 0;
		int minute = cursor.getInt(cursor.getColumnIndex(COL_MINUTE));
		int minuteExtra = cursor.getInt(cursor
				.getColumnIndex(COL_MINUTE_EXTRA));
		boolean isHalftime = cursor.getInt(cursor
				.getColumnIndex(COL_IS_HALF_TIME)) != 0;
		int status = cursor.getInt(cursor.getColumnIndex(COL_STATUS));
		String group = cursor.getString(cursor.getColumnIndex(COL_GROUP));
		String stadium = cursor.getString(cursor.getColumnIndex(COL_STADIUM));
		String arbiter = cursor.getString(cursor.getColumnIndex(COL_ARBITER));
		String period = cursor.getString(cursor.getColumnIndex(COL_PERIOD));
		String url = cursor.getString(cursor.getColumnIndex(COL_URL));
		int commentsCount = cursor.getInt(cursor
				.getColumnIndex(COL_COMMENTS_COUNT));

		return new LiveMatch(id, roundId, countryId, championshipId, date, day,
				team1Id, team2Id, score1, score2, scorePen1, scorePen2,
				hasProlongations, hasPenalties, minute, minuteExtra,
				isHalftime, status, group, stadium, arbiter, period, url,
				commentsCount);
	}

	/**
	 * If no database instance is returned, db.query throws and the catch yields null, the same
	 * result as an unknown id. The limit of 1 stops the query after the first row.
	 */
	public static LiveMatch getById(Context context, long id) {
		LiveMatch object = null;
		DbStorage db = DbStorage.getInstance(context);
		Cursor cursor = null;
		try {
			String whereClause = String.format(Locale.US, "`%s`=%d", COL_ID, id);
			cursor = db.query(TABLE_NAME, null, whereClause, null, null, null,
					null, String.valueOf(1));
			if (cursor.moveToNext()) {
				object = LiveMatch.fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbStorage.closeCursor(cursor);
		return object;
	}

	/**
	 * A count(*) query returns one row, so moveToNext normally succeeds. count stays 0 on any
	 * error, which cannot be told apart from having no matches.
	 */
	public static int countByStatusAndRound(Context context, int status, long roundId) {
		int count = 0;
		DbStorage db = DbStorage.getInstance(context);
		Cursor cursor = null;
		try {
			String whereClause = String.format(Locale.US, "`%s`=%d AND `%s`=%d", COL_STATUS, status, COL_ROUND_ID, roundId);
			cursor = db.query(TABLE_NAME, new String[]{"count(*)"}, whereClause, null,
					null, null, null, null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbStorage.closeCursor(cursor);
		return count;
	}

	public static ArrayList<LiveMatch> getByStatusAndRound(Context context, int status, long roundId) {
		ArrayList<LiveMatch> objects = new ArrayList<>();
		DbStorage db = DbStorage.getInstance(context);
		Cursor cursor = null;
		try {
			// Comma-joined tables combined with the equality tests below act as an inner join. A
			// match whose country or championship row is missing is therefore left out of the
			// result.
			String tables = String.format(Locale.US, "`%s` as lm, `%s` as co, `%s` as ch", TABLE_NAME, "country", "championship");
			String whereClause = String.format(Locale.US, "co.`%s`=lm.`%s` AND ch.`%s`=lm.`%s` AND lm.`%s`=%d AND lm.`%s`=%d", "id", LiveMatch.COL_COUNTRY_ID,
					"id", LiveMatch.COL_CHAMPIONSHIP_ID, LiveMatch.COL_STATUS, status, LiveMatch.COL_ROUND_ID, roundId);
			// Sorts by the order column of country, then by that of championship, then by group.
			// order is an SQL keyword, hence the backticks.
			String orderBy = String.format(Locale.US, "co.`%s` ASC, ch.`%s` ASC, lm.`%s` ASC", "order", "order",
					LiveMatch.COL_GROUP);
			// Selecting only lm.* keeps the joined tables' own id columns out of the cursor, so
			// fromCursor reads the match's id.
			cursor = db.query(tables, new String[]{"lm.*"}, whereClause, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				LiveMatch liveMatch = fromCursor(cursor);
				// Each match costs two more queries for its teams. If one of them throws, the loop
				// stops and the list holds only the matches added before it.
				Team team1 = Team.getById(context, liveMatch.getTeam1Id());
				Team team2 = Team.getById(context, liveMatch.getTeam2Id());
				liveMatch.setTeam1(team1);
				liveMatch.setTeam2(team2);
				objects.add(liveMatch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbStorage.closeCursor(cursor);
		return objects;
	}

	public static ArrayList<LiveMatch> getByCountryAndChampionshipAndRound(Context context, long countryId, long championshipId,
																		   long roundId) {
		ArrayList<LiveMatch> objects = new ArrayList<>();
		DbStorage db = DbStorage.getInstance(context);
		Cursor cursor = null;
		try {
			String whereClause = String.format(Locale.US, "`%s`=%d AND `%s`=%d AND `%s`=%d", COL_COUNTRY_ID, countryId,
					COL_CHAMPIONSHIP_ID, championshipId, COL_ROUND_ID, roundId);
			// Results run by day, then by group within a day.
			String orderBy = String.format(Locale.US, "`%s` ASC, `%s` ASC", COL_DAY, COL_GROUP);
			cursor = db.query(TABLE_NAME, null, whereClause, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				LiveMatch liveMatch = fromCursor(cursor);
				Team team1 = Team.getById(context, liveMatch.getTeam1Id());
				Team team2 = Team.getById(context, liveMatch.getTeam2Id());
				liveMatch.setTeam1(team1);
				liveMatch.setTeam2(team2);
				objects.add(liveMatch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbStorage.closeCursor(cursor);
		return objects;
	}
}
