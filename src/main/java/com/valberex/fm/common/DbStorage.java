/*
 * Keeps one process-wide SQLite handle for the app's local football data and routes reads, writes
 * and transactions through it. getInstance builds the helper and opens a writable database on
 * first use, or whenever either static field is null. Every other method forwards to that shared
 * static handle, so getInstance must run before any of them. SQLiteOpenHelper calls onCreate on a
 * fresh file to build all sixteen tables and their unique keys, and calls onUpgrade on files from
 * older schema versions. Inserts and updates use replace-on-conflict, so the unique keys declared
 * here decide which rows overwrite each other.
 */
package com.valberex.fm.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbStorage extends SQLiteOpenHelper {
	
	/**
	 * File name of the database; changing it makes the helper create a new empty file instead of
	 * opening the existing one.
	 */
	private static final String DATABASE_NAME = "fm_tablet";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on
	 * existing files, while fresh installs only run onCreate, so both paths must end at the same
	 * schema.
	 */
	private static final int 	DATABASE_VERSION = 2;

	/**
	 * Static, so all callers share one open connection; it is assigned only inside getInstance and
	 * is never closed in this class.
	 */
	private static SQLiteDatabase database;
	private static DbStorage instance = null;

	private DbStorage(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Builds a new helper and handle when either static field is null; otherwise the passed
	 * context is ignored and the existing instance is returned. getWritableDatabase is where
	 * SQLiteOpenHelper creates or upgrades the file, so the first call here is what triggers
	 * onCreate or onUpgrade.
	 */
	public static DbStorage getInstance(Context context) {
		
		if ((instance == null) || (database == null)) {
			instance = new DbStorage(context);
			database = instance.getWritableDatabase();
		}
		return instance;
			
	}
	
	/**
	 * Plain delegation to SQLiteDatabase.query; the caller owns the returned cursor and should
	 * release it, for example with closeCursor.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	/**
	 * With CONFLICT_REPLACE, a row that clashes with a primary key or unique index deletes the old
	 * row before inserting the new one, so inserting a rank for team 5 in championship 3 a second
	 * time overwrites the earlier row instead of failing. Tables with no key, such as match_action
	 * and top_live, never clash, so every call adds a row. Returns the new row id, or -1 on error.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return database.insertWithOnConflict(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		return database.delete(table, whereClause, whereArgs);
	}
	
	/**
	 * Also replaces on conflict: if the new values give a row the same key as another row, that
	 * other row is removed. Returns the number of rows changed.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return database.updateWithOnConflict(table, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Runs caller-written SQL; columns named group or order, and the table named match, must be
	 * backquoted in it as the create statements below do, because all three are SQL keywords.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
	    return database.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Accepts null so callers can close in a finally block even when the query never returned a
	 * cursor.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Must be paired with commitTransaction or rollbackTransaction; a transaction left open stays
	 * open on the shared handle.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}
	
	/**
	 * setTransactionSuccessful must come before endTransaction; ending without it, as
	 * rollbackTransaction does, discards the work.
	 */
	public void commitTransaction() {
		database.setTransactionSuccessful();
		database.endTransaction();
		
	}

	/**
	 * Ends the transaction without marking it successful, so its work is rolled back.
	 */
	public void rollbackTransaction() {
		database.endTransaction();
	}

	/**
	 * Runs once, from getWritableDatabase, when the database file does not exist yet. No foreign
	 * keys are declared, so the order of these sixteen calls does not matter. A table added here
	 * also needs a matching step in onUpgrade for existing installs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		createChampionshipDb(db);
		createChampionshipTeamDb(db);
		createCountryDb(db);
		createNewsDb(db);
		createTeamDb(db);
		createTopLiveDb(db);
		createVideoDb(db);
		createUserTeamDb(db);
		createNewsTeamDb(db);
		createMatchDb(db);
		createRankDb(db);
		createPlayerDb(db);
		createLiveMatchDb(db);
		createRoundDb(db);
		createMatchActionDb(db);
		createPushMatchDb(db);
	}

	/**
	 * Keeps one row per match id: the unique index on match_id makes a second insert of the same
	 * match replace the row. Unless the caller supplies id, AUTOINCREMENT gives the replacement a
	 * fresh id rather than reusing the old one.
	 */
	private void createPushMatchDb(SQLiteDatabase db) {

		final String PUSH_MATCH_TABLE 	= "push_match";
		final String COLUMN_ID 			= "id";
		final String COLUMN_MATCH_ID 	= "match_id";

		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + PUSH_MATCH_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_MATCH_ID + "` INTEGER");
		createTableStr.append(")");

		StringBuffer createIndexStr = new StringBuffer();
		createIndexStr.append("CREATE UNIQUE INDEX ");
		createIndexStr.append("PM_MID");
		createIndexStr.append(" ON ");
		createIndexStr.append(PUSH_MATCH_TABLE);
		createIndexStr.append("(");
		createIndexStr.append(COLUMN_MATCH_ID + " ASC");
		createIndexStr.append(")");

		// The table must exist before its index can be created, so these two statements keep this
		// order; the same holds in the other create methods.
		db.execSQL(createTableStr.toString());
		db.execSQL(createIndexStr.toString());

	}

	/**
	 * Builds a keyless table: nothing is unique, so the same action inserted twice is stored
	 * twice, and rows can only be removed through delete with a where clause.
	 */
	private void createMatchActionDb(SQLiteDatabase db) {

		final String MATCH_ACTION_TABLE = "match_action";
		final String COLUMN_DESCRIPTION = "description";
		final String COLUMN_MATCH_ID	= "match_id";
		final String COLUMN_MINUTE_EXTRA= "minute_extra";
		final String COLUMN_PLAYER_ID	= "player_id";
		final String COLUMN_TEAM_ID		= "team_id";
		final String COLUMN_MINUTE		= "minute";
		final String COLUMN_TYPE		= "type";

		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + MATCH_ACTION_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_DESCRIPTION + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_MATCH_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_MINUTE_EXTRA + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_PLAYER_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TEAM_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_MINUTE + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TYPE + "` TEXT");
		createTableStr.append(")");

		db.execSQL(createTableStr.toString());
	}

	/**
	 * The key is the pair (id, championshipId), so the same round id can exist once per
	 * championship. Here the championship column is spelled championshipId, unlike championship_id
	 * in the other tables, and queries must use this spelling.
	 */
	private void createRoundDb(SQLiteDatabase db) {
		
		final String ROUND_TABLE 		= "round";
		final String COLUMN_ID 			= "id";
		final String COLUMN_CH_ID 		= "championshipId";
		final String COLUMN_NAME		= "name";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + ROUND_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_CH_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_NAME + "` TEXT");
		createTableStr.append(")");
		
		StringBuffer createIndexStr = new StringBuffer();
		createIndexStr.append("CREATE UNIQUE INDEX ");
		createIndexStr.append("RN_ID_CID");
		createIndexStr.append(" ON ");
		createIndexStr.append(ROUND_TABLE);
		createIndexStr.append("(");
		createIndexStr.append(COLUMN_ID + " ASC");
		createIndexStr.append(",");
		createIndexStr.append(COLUMN_CH_ID + " ASC");
		createIndexStr.append(")");
		
		db.execSQL(createTableStr.toString());
		db.execSQL(createIndexStr.toString());
		
	}

	/**
	 * Whatever its name says, the unique index covers id together with round_id, so a match id may
	 * hold one row per round; country and championship ids are not part of the key.
	 */
	private void createLiveMatchDb(SQLiteDatabase db) {
		
		final String LIVE_MATCH_TABLE 	= "live_match";
		final String COLUMN_ID 			= "id";
		final String COLUMN_COUNTRY_ID	= "country_id";
		final String COLUMN_CH_ID 		= "championship_id";
		final String COLUMN_ROUND_ID	= "round_id";
		final String COLUMN_TEAM1_ID	= "team1_id";
		final String COLUMN_TEAM2_ID	= "team2_id";
		final String COLUMN_SCORE1		= "score1";
		final String COLUMN_SCORE2		= "score2";
		final String COLUMN_SCORE_PEN1	= "score_pen1";
		final String COLUMN_SCORE_PEN2	= "score_pen2";
		final String COLUMN_DATE		= "date";
		final String COLUMN_DAY			= "day";
		final String COLUMN_PENALTIES	= "has_penalties";
		final String COLUMN_PROLONG		= "has_prolongations";
		final String COLUMN_HALF_TIME	= "is_half_time";
		final String COLUMN_MINUTE		= "minute";
		final String COLUMN_MINUTE_EXTRA= "minute_extra";
		final String COLUMN_STATUS		= "status";
		final String COLUMN_GROUP		= "group";
		final String COLUMN_STADIUM		= "stadium";
		final String COLUMN_ARBITER		= "arbiter";
		final String COLUMN_PERIOD		= "period";
		final String COLUMN_URL			= "url";
		final String COLUMN_COMMENT_CNT	= "comments_count";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + LIVE_MATCH_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_COUNTRY_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_CH_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_ROUND_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TEAM1_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TEAM2_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_SCORE1 + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_SCORE2 + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_SCORE_PEN1 + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_SCORE_PEN2 + "` INTEGER");
		createTableStr.append(",");
		// SQLite gives TIMESTAMP and BOOLEAN columns numeric affinity, so the stored form of dates
		// depends on what callers put into ContentValues; flags put as Java booleans are bound as
		// 1 or 0.
		createTableStr.append("`" + COLUMN_DATE + "` TIMESTAMP");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_DAY + "` TIMESTAMP");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_PENALTIES + "` BOOLEAN");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_PROLONG + "` BOOLEAN");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_HALF_TIME + "` BOOLEAN");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_MINUTE + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_MINUTE_EXTRA + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_STATUS + "` INTEGER");
		createTableStr.append(",");
		// group is an SQL keyword; the backquotes around every column name in this statement are
		// what let it be used as a column name.
		createTableStr.append("`" + COLUMN_GROUP + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_STADIUM + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_ARBITER + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_PERIOD + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_URL + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_COMMENT_CNT + "` INTEGER");
		createTableStr.append(")");
		
		StringBuffer createIndexStr = new StringBuffer();
		createIndexStr.append("CREATE UNIQUE INDEX ");
		createIndexStr.append("LM_ID_COID_CHID");
		createIndexStr.append(" ON ");
		createIndexStr.append(LIVE_MATCH_TABLE);
		createIndexStr.append("(");
		createIndexStr.append(COLUMN_ID + " ASC");
		createIndexStr.append(",");
		createIndexStr.append(COLUMN_ROUND_ID + " ASC");
		createIndexStr.append(")");
		
		db.execSQL(createTableStr.toString());
		db.execSQL(createIndexStr.toString());
		
	}

	/**
	 * A player can have one row per team, keyed by (id, team_id); a second insert for the same
	 * pair replaces the first, including its age, matchs and goals values.
	 */
	private void createPlayerDb(SQLiteDatabase db) {
		
		final String PLAYER_TABLE 	= "player";
		final String COLUMN_ID 		= "id";
		final String COLUMN_TEAM_ID	= "team_id";
		final String COLUMN_NAME 	= "name";
		final String COLUMN_POS 	= "position";
		final String COLUMN_AGE 	= "age";
		final String COLUMN_MATCHS 	= "matchs";
		final String COLUMN_GOALS 	= "goals";
		final String COLUMN_NUMBER 	= "number";
		final String COLUMN_TYPE 	= "type";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + PLAYER_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TEAM_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_NAME + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_POS + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_AGE + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_MATCHS + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_GOALS + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_NUMBER + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TYPE + "` TEXT");
		createTableStr.append(")");
		
		StringBuffer createIndexStr = new StringBuffer();
		createIndexStr.append("CREATE UNIQUE INDEX ");
		createIndexStr.append("P_ID_TID");
		createIndexStr.append(" ON ");
		createIndexStr.append(PLAYER_TABLE);
		createIndexStr.append("(");
		createIndexStr.append(COLUMN_ID + " ASC");
		createIndexStr.append(",");
		createIndexStr.append(COLUMN_TEAM_ID + " ASC");
		createIndexStr.append(")");
		
		db.execSQL(createTableStr.toString());
		db.execSQL(createIndexStr.toString());
		
	}

	private void createRankDb(SQLiteDatabase db) {
		
		final String RANK_TABLE 	= "rank";
		final String COLUMN_TEAM_ID	= "team_id";
		final String COLUMN_CH_ID 	= "championship_id";
		final String COLUMN_RANK	= "rank";
		final String COLUMN_GROUP 	= "group";
		final String COLUMN_POINTS 	= "points";
		final String COLUMN_PLAYED 	= "played";
		final String COLUMN_WIN 	= "win";
		final String COLUMN_DRAWN 	= "drawn";
		final String COLUMN_LOST 	= "lost";
		final String COLUMN_GOALS 	= "goals";
		final String COLUMN_AGOALS 	= "goals_against";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + RANK_TABLE + "` ");
		createTableStr.append("(");
		// A team holds one rank row per championship: the unique (team_id, championship_id) index
		// below is the key.
		createTableStr.append("`" + COLUMN_TEAM_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_CH_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_RANK + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_GROUP + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_POINTS + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_PLAYED + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_WIN + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_DRAWN + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_LOST + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_GOALS + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_AGOALS + "` INTEGER");
		createTableStr.append(")");
		
		StringBuffer createIndexStr = new StringBuffer();
		createIndexStr.append("CREATE UNIQUE INDEX ");
		createIndexStr.append("R_TID_CID");
		createIndexStr.append(" ON ");
		createIndexStr.append(RANK_TABLE);
		createIndexStr.append("(");
		createIndexStr.append(COLUMN_TEAM_ID + " ASC");
		createIndexStr.append(",");
		createIndexStr.append(COLUMN_CH_ID + " ASC");
		createIndexStr.append(")");
		
		db.execSQL(createTableStr.toString());
		db.execSQL(createIndexStr.toString());
		
	}

	/**
	 * id is INTEGER PRIMARY KEY, so it is the rowid itself; inserting a match with an existing id
	 * replaces that row through insert's conflict rule.
	 */
	private void createMatchDb(SQLiteDatabase db) {
		
		final String MATCH_TABLE 	= "match";
		final String COLUMN_ID 		= "id";
		final String COLUMN_CH_ID 	= "championship_id";
		final String COLUMN_TEAM1_ID= "team1_id";
		final String COLUMN_TEAM2_ID= "team2_id";
		final String COLUMN_SCORE1 	= "score1";
		final String COLUMN_SCORE2 	= "score2";
		final String COLUMN_DATE 	= "date";
		final String COLUMN_FINISHED= "is_finished";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + MATCH_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER PRIMARY KEY");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_CH_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TEAM1_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TEAM2_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_SCORE1 + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_SCORE2 + "` INTEGER");
		createTableStr.append(",");		
		createTableStr.append("`" + COLUMN_DATE + "` TIMESTAMP");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_FINISHED + "` BOOLEAN");
		createTableStr.append(")");
		
		
		db.execSQL(createTableStr.toString());
		
	}

	/**
	 * Links news items to teams; the unique pair blocks a duplicate link, while one news item can
	 * still link to many teams and one team to many news items.
	 */
	private void createNewsTeamDb(SQLiteDatabase db) {
		
		final String NEWS_TEAM_TABLE 	= "news_team";
		final String COLUMN_TEAM_ID 	= "team_id";
		final String COLUMN_NEWS_ID 	= "news_id";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + NEWS_TEAM_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_TEAM_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_NEWS_ID + "` INTEGER");
		createTableStr.append(")");
		
		StringBuffer createIndexStr = new StringBuffer();
		createIndexStr.append("CREATE UNIQUE INDEX ");
		createIndexStr.append("NT_TID_NID");
		createIndexStr.append(" ON ");
		createIndexStr.append(NEWS_TEAM_TABLE);
		createIndexStr.append("(");
		createIndexStr.append(COLUMN_TEAM_ID + " ASC");
		createIndexStr.append(",");
		createIndexStr.append(COLUMN_NEWS_ID + " ASC");
		createIndexStr.append(")");
		
		db.execSQL(createTableStr.toString());
		db.execSQL(createIndexStr.toString());
		
	}

	/**
	 * team_id is the primary key, so each team has at most one row holding its two push flags;
	 * inserting the team again replaces both flags at once.
	 */
	private void createUserTeamDb(SQLiteDatabase db) {
		
		final String USER_TEAM_TABLE 	= "user_team";
		final String COLUMN_TEAM_ID 	= "team_id";
		final String COLUMN_PUSH_NEWS 	= "push_news";
		final String COLUMN_PUSH_LIVE 	= "push_live";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + USER_TEAM_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_TEAM_ID + "` INTEGER PRIMARY KEY");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_PUSH_NEWS + "` BOOLEAN");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_PUSH_LIVE + "` BOOLEAN");
		createTableStr.append(")");
		
		db.execSQL(createTableStr.toString());
		
	}

	/**
	 * Video ids are TEXT, unlike the integer ids in the other tables; the table-level UNIQUE(id)
	 * is the key that insert's replace rule uses.
	 */
	private void createVideoDb(SQLiteDatabase db) {
		
		final String VIDEO_TABLE 	= "video";
		final String COLUMN_ID 		= "id";
		final String COLUMN_TITLE 	= "title";
		final String COLUMN_DATE 	= "date";
		final String COLUMN_GROUP 	= "group";
		final String COLUMN_IMAGE 	= "image";
		final String COLUMN_STREAM 	= "stream";
		final String COLUMN_VIEWS 	= "views_count";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + VIDEO_TABLE + "` ");
		createTableStr.append("("); 
		createTableStr.append("`" + COLUMN_ID + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TITLE + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_DATE + "` TIMESTAMP");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_GROUP + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_IMAGE + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_STREAM + "` TEXT");		
		createTableStr.append(",");		
		createTableStr.append("`" + COLUMN_VIEWS + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("UNIQUE (");
		createTableStr.append("`" + COLUMN_ID + "`");
		createTableStr.append(")");
		createTableStr.append(")");
		
		db.execSQL(createTableStr.toString());
		
	}

	/**
	 * The unique pair is written inline in CREATE TABLE instead of as a separate index; on insert
	 * it works the same way, replacing a repeated (championship_id, team_id) row.
	 */
	private void createChampionshipTeamDb(SQLiteDatabase db) {
		
		final String CHAMP_TEAM_TABLE 	= "championship_team";
		final String COLUMN_CH_ID 		= "championship_id";
		final String COLUMN_TEAM_ID		= "team_id";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + CHAMP_TEAM_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_CH_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TEAM_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("UNIQUE (");
		createTableStr.append("`" + COLUMN_CH_ID + "`");
		createTableStr.append(", ");
		createTableStr.append("`" + COLUMN_TEAM_ID + "`");
		createTableStr.append(")");
		createTableStr.append(")");
		
		db.execSQL(createTableStr.toString());
		
	}

	/**
	 * No key or index, so rows are distinguished only by their values, and inserting the same
	 * match again adds a duplicate.
	 */
	private void createTopLiveDb(SQLiteDatabase db) {
		
		final String TOP_LIVE_TABLE = "top_live";
		final String COLUMN_ID 		= "id";
		final String COLUMN_TEAM1_ID= "team1_id";
		final String COLUMN_TEAM2_ID= "team2_id";
		final String COLUMN_SCORE1 	= "score1";
		final String COLUMN_SCORE2 	= "score2";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + TOP_LIVE_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TEAM1_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TEAM2_ID + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_SCORE1 + "` INTEGER");		
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_SCORE2 + "` INTEGER");
		createTableStr.append(")");
		
		db.execSQL(createTableStr.toString());
		
	}

	/**
	 * order is a keyword and needs quoting in raw queries; country_id refers to a country id by
	 * value only, and no constraint checks it.
	 */
	private void createChampionshipDb(SQLiteDatabase db) {
		
		final String CHAMPIONSHIP_TABLE = "championship";
		final String COLUMN_ID 			= "id";
		final String COLUMN_ID_C 		= "country_id";
		final String COLUMN_NAME 		= "name";
		final String COLUMN_TYPE 		= "type";
		final String COLUMN_ORDER 		= "order";
		final String COLUMN_LIVE 		= "live_count";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + CHAMPIONSHIP_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER PRIMARY KEY");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_ID_C + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_NAME + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TYPE + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_ORDER + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_LIVE + "` INTEGER");
		createTableStr.append(")");
		
		db.execSQL(createTableStr.toString());
		
	}

	/**
	 * id is the primary key; order and live_count are plain integers with no constraint on their
	 * range.
	 */
	private void createCountryDb(SQLiteDatabase db) {
		
		final String COUNTRY_TABLE	= "country";
		final String COLUMN_ID 		= "id";
		final String COLUMN_NAME 	= "name";
		final String COLUMN_IMAGE	= "image";
		final String COLUMN_ORDER	= "order";
		final String COLUMN_LIVE	= "live_count";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + COUNTRY_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER PRIMARY KEY");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_NAME + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_IMAGE + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_ORDER + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_LIVE + "` INTEGER");
		createTableStr.append(")");
		
		db.execSQL(createTableStr.toString());
		
	}

	private void createTeamDb(SQLiteDatabase db) {
		
		final String TEAM_TABLE 		= "team";
		final String COLUMN_ID 			= "id";
		final String COLUMN_NAME 		= "name";
		final String COLUMN_IMAGE		= "image";
		final String COLUMN_PRESIDENT 	= "president";
		final String COLUMN_COACH 		= "coach";
		final String COLUMN_WEBSITE		= "website";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + TEAM_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER PRIMARY KEY");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_NAME + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_IMAGE + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_PRESIDENT + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_COACH + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_WEBSITE + "` TEXT");
		createTableStr.append(")");
		
		db.execSQL(createTableStr.toString());
		
	}

	/**
	 * This statement already includes thumb, the column that onUpgrade adds to version-1 files, so
	 * fresh and upgraded databases end with the same news columns.
	 */
	private void createNewsDb(SQLiteDatabase db) {
		
		final String NEWS_TABLE 		= "news";
		final String COLUMN_ID 			= "id";
		final String COLUMN_DATE 		= "date";
		final String COLUMN_URL 		= "url";
		final String COLUMN_TITLE 		= "title";
		final String COLUMN_START		= "start";
		final String COLUMN_CONTENT 	= "content";
		final String COLUMN_AUTHOR		= "author";
		final String COLUMN_IMAGE 		= "image";
		final String COLUMN_THUMB 		= "thumb";
		final String COLUMN_COMMENTS	= "comments_count";
		final String COLUMN_IS_TOP_NEWS	= "is_top_news";
		final String COLUMN_TYPE		= "type";
		final String COLUMN_VIDEO_ID	= "video_id";
		final String COLUMN_VIDEO_POS	= "video_position";
		final String COLUMN_LAST_SYNC	= "from_last_sync";
		
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("CREATE TABLE ");
		createTableStr.append("`" + NEWS_TABLE + "` ");
		createTableStr.append("(");
		createTableStr.append("`" + COLUMN_ID + "` INTEGER PRIMARY KEY");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_DATE + "` TIMESTAMP");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_URL + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TITLE + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_START + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_CONTENT + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_AUTHOR + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_IMAGE + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_THUMB + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_COMMENTS + "` INTEGER");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_IS_TOP_NEWS + "` BOOLEAN");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_TYPE + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_VIDEO_ID + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_VIDEO_POS + "` TEXT");
		createTableStr.append(",");
		createTableStr.append("`" + COLUMN_LAST_SYNC + "` BOOLEAN");
		createTableStr.append(")");
		
		db.execSQL(createTableStr.toString());
		
	}

	/**
	 * Cases are keyed by the stored version and have no break, so a file several versions behind
	 * would run each later step in turn. With version 2, only a version-1 file reaches here, and
	 * it gains the thumb column.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		String query = null;
		
		switch (oldVersion) {
		
			case 1:
				final String NEWS_TABLE = "news";
				final String COLUMN_THUMB = "thumb";
				
				// ALTER TABLE ADD COLUMN appends the column and leaves it null in every existing
				// news row.
				query = String.format("ALTER TABLE `%s` ADD COLUMN `%s` TEXT", NEWS_TABLE, COLUMN_THUMB);
				db.execSQL(query);
		
		}
		
	}

}
