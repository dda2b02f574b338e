/*
 * Fetches one club's detail page from the web service and caches it locally for the given Team.
 * doInBackground updates the team's president, coach and website. It then inserts the previous and
 * next matches, the club standing, the players, the news and the flashes, and links each news item
 * to the team through NewsTeam. Sections are written in that order, and any exception stops the
 * remaining ones while earlier writes stay in place. onPostExecute broadcasts the NetworkResponse
 * as ACTION_GET_CLUB_FINISHED, and RESULT_OK is set only after every section present in the
 * response was stored.
 */
package com.valberex.fm.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.valberex.fm.R;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.DbStorage;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Match;
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.NewsTeam;
import com.valberex.fm.objects.Player;
import com.valberex.fm.objects.Rank;
import com.valberex.fm.objects.Team;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClubDetailsTask extends AsyncTask<Void, Void, NetworkResponse> implements Constants {
	
	private Context mContext;
	/**
	 * The passed Team is changed through its setters and saved, so the caller's object sees the
	 * new president, coach and website.
	 */
	private Team mTeam;
	
	public GetClubDetailsTask(final Context context, final Team team) {
		mTeam = team;
		mContext = context;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected NetworkResponse doInBackground(Void... params) {
		NetworkResponse response = new NetworkResponse();
		try {
			// The newest stored news date is read before anything is inserted, so items from this
			// fetch are compared with the earlier state. An item dated 1500 against a max of 1000
			// is flagged new; one dated 1000 is not.
			final long maxDate = News.getMaxDate(mContext);
			StringBuffer strUrl = new StringBuffer(URL_WS);
			strUrl.append(PATH_WS_GET_CLUB);
			strUrl.append("?application_id=" + mContext.getString(R.string.app_id));
			strUrl.append("&fm_team_id=" + mTeam.getId());
			
			JSONObject jsonResponse = Utils.getJsonObject(strUrl);
			if (jsonResponse != null) {
				// With a null fallback, a field missing from the response is set to null on the
				// team before update.
				String president = jsonResponse.optString("president", null);
				String coach = jsonResponse.optString("coach", null);
				String website = jsonResponse.optString("web_site", null);
				mTeam.setPresident(president);
				mTeam.setWebsite(website);
				mTeam.setCoach(coach);
				mTeam.update(mContext);
				
				// Missing sections are skipped. Inside a match, absent numeric fields read as 0
				// through optLong and optInt.
				JSONArray jsonLastResults = jsonResponse.optJSONArray("previous_results");
				if (jsonLastResults != null) {
					for (int i = 0, count = jsonLastResults.length(); i < count; i++) {
						JSONObject jsonMatch = jsonLastResults.getJSONObject(i);
						long matchId = jsonMatch.optLong("match_id");
						long championshipId = jsonMatch.optLong("fm_championship_id");
						long team1Id = jsonMatch.optLong("fm_team_id_1");
						long team2Id = jsonMatch.optLong("fm_team_id_2");
						int score1 = jsonMatch.optInt("score_1");
						int score2 = jsonMatch.optInt("score_2");
						// A date that sDateFormat cannot parse throws ParseException. It reaches
						// the generic handler as error_internal, and every later section is
						// abandoned.
						long date = Utils.sDateFormat.parse(jsonMatch.optString("date")).getTime();
						
						// Previous results pass true as the last argument and next matches pass
						// false; otherwise both lists are read the same way.
						final Match match = new Match(matchId, championshipId, team1Id, team2Id, score1, score2, date, true);
						match.insert(mContext);
					}
				}
				JSONArray jsonNextMatchs = jsonResponse.optJSONArray("next_match");
				if (jsonNextMatchs != null) {
					for (int i=0; i<jsonNextMatchs.length(); i++) {
						JSONObject jsonMatch = jsonNextMatchs.getJSONObject(i);
						long matchId = jsonMatch.optLong("match_id");
						long championshipId = jsonMatch.optLong("fm_championship_id");
						long team1Id = jsonMatch.optLong("fm_team_id_1");
						long team2Id = jsonMatch.optLong("fm_team_id_2");
						int score1 = jsonMatch.optInt("score_1");
						int score2 = jsonMatch.optInt("score_2");
						long date = Utils.sDateFormat.parse(jsonMatch.optString("date")).getTime();
						
						final Match match = new Match(matchId, championshipId, team1Id, team2Id, score1, score2, date, false);
						match.insert(mContext);
					}
				}
				// The club page's standing (championship 0) is this club's alone
				DbStorage.getInstance(mContext).delete(Rank.TABLE_NAME, "`" + Rank.COL_CHAMPIONSHIP_ID + "`=?", new String[] { "0" });
				JSONArray jsonRanks = jsonResponse.optJSONArray("standing");
				if (jsonRanks != null) {
					for (int i = 0, count = jsonRanks.length(); i < count; i++) {
						JSONObject jsonRank = jsonRanks.getJSONObject(i);
						long teamId = jsonRank.optLong("fm_team_id");
						int ranking = jsonRank.optInt("ranking");
						int points = jsonRank.optInt("points");
						int playeds = jsonRank.optInt("played");
						int wons = jsonRank.optInt("won");
						int losts = jsonRank.optInt("lost");
						int draws = jsonRank.optInt("drawn");
						int goals = jsonRank.optInt("goals");
						int goalsAgainst = jsonRank.optInt("goals_against");
						String group = jsonRank.optString("group", null);
						
						// The 0 here matches the championship id cleared above, so each fetch
						// replaces these rows rather than adding to them.
						final Rank rank = new Rank(teamId, 0, ranking, group, points, playeds, wons, draws, losts, goals, goalsAgainst);
						rank.insert(mContext);
					}
				}
				JSONArray jsonPlayers = jsonResponse.optJSONArray("players");
				if (jsonPlayers != null) {
					for (int i = 0, count = jsonPlayers.length(); i < count; i++) {
						JSONObject jsonPlayer = jsonPlayers.getJSONObject(i);
						long playerId = jsonPlayer.optLong("player_id");
						String name = jsonPlayer.optString("name");
						String position = jsonPlayer.optString("position");
						int age = jsonPlayer.optInt("age");
						int matchs = jsonPlayer.optInt("nb_matchs");
						int goals = jsonPlayer.optInt("nb_goals");
						// Every player row takes its team id from mTeam, not from the response.
						final Player player = new Player(playerId, name, position, age, matchs, goals, mTeam.getId(), 0, null);
						player.insert(mContext);
					}
				}
				JSONObject jsonNewsObj = jsonResponse.optJSONObject("news");
				if (jsonNewsObj != null) {
					// The three base URLs are required. A missing one throws JSONException and
					// ends the task with error_internal, even when the list is absent.
					String thumbBaseUrl = jsonNewsObj.getString("news_thumbs_img_base_url");
					String imageBaseUrl = jsonNewsObj.getString("news_img_base_url");
					String webBaseUrl = jsonNewsObj.getString("web_base_url");
					JSONArray jsonList = jsonNewsObj.optJSONArray("list");
					if (jsonList != null) {
						for (int i = 0, count = jsonList.length(); i < count; i++) {
							JSONObject jsonNews = jsonList.getJSONObject(i);
							
							// Unlike the match and player fields, news fields are read with
							// getString, getLong and getInt, so any missing key aborts the task.
							long id = jsonNews.getLong("news_id");
							String title = jsonNews.getString("title").trim();
							String start = jsonNews.getString("start").trim();
							String content = jsonNews.getString("content").trim();
							String strDate = jsonNews.getString("date");
							String author = jsonNews.getString("author");
							// Image and thumbnail share one filename and differ only in base: base
							// b/ and filename f.jpg give b/f.jpg.
							String imgUrl = imageBaseUrl + jsonNews.getString("image_filename");
							String thumbUrl = thumbBaseUrl + jsonNews.getString("image_filename");
							String url = webBaseUrl + jsonNews.getString("web_url");
							int nbComments = jsonNews.getInt("nb_comments");
							long date = Utils.sDateFormat.parse(strDate).getTime();
							String videoId = jsonNews.optString("video_id", null);
							String videoPosition = jsonNews.optString("video_position", null);
							
							final News news = new News(id, date, url, title, start, imgUrl, thumbUrl, author, content, nbComments, false, News.TYPE_NEWS,
									videoId, videoPosition, date > maxDate);
							news.insert(mContext);
							// The NewsTeam link uses news.getId() after the insert, which ties the
							// item to this club.
							final NewsTeam newsTeam = new NewsTeam(news.getId(), mTeam.getId());
							newsTeam.insert(mContext);
						}
					}
				}
				JSONObject jsonFlashObj = jsonResponse.optJSONObject("flashs");
				if (jsonFlashObj != null) {
					String webBaseUrl = jsonFlashObj.getString("web_base_url");
					JSONArray jsonList = jsonFlashObj.optJSONArray("list");
					if (jsonList != null) {
						for (int i = 0, count = jsonList.length(); i < count; i++) {
							JSONObject jsonFlash = jsonList.getJSONObject(i);
							
							long id = jsonFlash.getLong("flash_id");
							String title = jsonFlash.getString("title").trim();
							String content = jsonFlash.getString("content").trim();
							String strDate = jsonFlash.getString("date");
							String author = jsonFlash.getString("author");
							String url = webBaseUrl + jsonFlash.getString("web_url");
							int nbComments = jsonFlash.getInt("nb_comments");
							long date = Utils.sDateFormat.parse(strDate).getTime();
							String videoId = jsonFlash.optString("video_id", null);
							String videoPosition = jsonFlash.optString("video_position", null);
							
							// Flashes are stored as News of TYPE_FLASH with no start text or
							// images. They use the same newer-than-maxDate rule as news.
							final News flash = new News(id, date, url, title, null, null, null, author, content, nbComments, false, News.TYPE_FLASH,
									videoId, videoPosition, date > maxDate);
							flash.insert(mContext);
							final NewsTeam newsTeam = new NewsTeam(flash.getId(), mTeam.getId());
							newsTeam.insert(mContext);
						}
					}
				}
				
				response.setResult(Activity.RESULT_OK);
			} else {
				response.setMessage(mContext.getString(R.string.error_internal));
			}
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response.setMessage(mContext.getString(R.string.error_no_connection));
			response.setNetworkError(true);
		} catch (IOException e) {
			e.printStackTrace();
			response.setMessage(mContext.getString(R.string.error_no_connection));
			response.setNetworkError(true);
		} catch (Exception e) {
			e.printStackTrace();
			// Non-I/O failures, such as a JSON or date error, report error_internal without the
			// network flag.
			response.setMessage(mContext.getString(R.string.error_internal));
		}
		return response;
	}
	
	 /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(NetworkResponse result) {
        // Runs on the UI thread and broadcasts on every outcome. The package-name category limits
        // which local receivers match.
        final Intent broadcastIntent = new Intent(ACTION_GET_CLUB_FINISHED);
        broadcastIntent.putExtra(EXTRA_NETWORK_RESULT, result);
        broadcastIntent.addCategory(mContext.getPackageName());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }

}
