/*
 * Fetches one match from the web service and copies it into local storage: the match row, its
 * action list, both line-ups and the championship standing. It then reports the outcome through a
 * local broadcast. The static getMatch does all the work and can also be called directly from any
 * background thread. The task runs getMatch in doInBackground, off the UI thread, and
 * onPostExecute announces completion on the UI thread with the match id. Every outcome, success or
 * failure, is carried in a NetworkResponse rather than thrown.
 */
package com.valberex.fm.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.valberex.fm.R;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.objects.MatchAction;
import com.valberex.fm.objects.Player;
import com.valberex.fm.objects.Rank;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMatchTask extends AsyncTask<Void, Void, NetworkResponse> 
		implements Constants {

	/**
	 * Used both for the background fetch and for the broadcast sent afterwards.
	 */
	private Context mContext;
	/**
	 * Sent back in the finish broadcast so receivers can tell which match the result belongs to.
	 */
	private long mMatchId;
	
	public GetMatchTask(Context context, long id) {
		mContext = context;
		mMatchId = id;
	}
	
	@Override
	protected NetworkResponse doInBackground(Void... params) {
		return getMatch(mContext, mMatchId);
	}
	
	/**
	 * Builds the request URL from the service base, the match path, the app id resource and the
	 * match id, then parses the reply. Fields read with getX are required: a missing one throws a
	 * JSONException, which reaches the generic catch and yields the internal-error message. Fields
	 * read with optX fall back to 0 or null instead.
	 */
	public static NetworkResponse getMatch(Context context, long id) {
		NetworkResponse response = new NetworkResponse();
		
		try {
			StringBuffer strUrl = new StringBuffer(URL_WS);
			strUrl.append(PATH_WS_GET_MATCH);
			
			strUrl.append("?application_id=" + context.getString(R.string.app_id));
			strUrl.append("&match_id=" + id);
			
			JSONObject jsonResponse = Utils.getJsonObject(strUrl);
			
			// A null reply takes the internal-error branch at the end and writes nothing.
			if (jsonResponse != null) {
				long countryId = jsonResponse.getLong("fm_country_id");
				long championshipId = jsonResponse.getLong("fm_championship_id");
				long roundId = jsonResponse.getLong("fm_round_id");
				
				long team1Id = jsonResponse.getLong("fm_team_id_1");
				long team2Id = jsonResponse.getLong("fm_team_id_2");
				
				int score1 = jsonResponse.getInt("score_1");
				int score2 = jsonResponse.getInt("score_2");
				
				boolean hasProlongation = jsonResponse.getBoolean("with_prolongations");
				boolean hasPenalties = jsonResponse.getBoolean("with_penalties");
				
				int minute = jsonResponse.getInt("minute");
				int minuteExtra = jsonResponse.getInt("minute_extra");
				
				boolean isHalfTime = jsonResponse.getBoolean("half_time");
				int status = jsonResponse.getInt("status");
				
				// Penalty scores and the comment count are optional and become 0 when absent.
				int scorePen1 = jsonResponse.optInt("score_pen_1");
				int scorePen2 = jsonResponse.optInt("score_pen_2");
				
				int commentsCount = jsonResponse.optInt("nb_comments");
				
				String stadium = jsonResponse.optString("stade", null);
				String arbiter = jsonResponse.optString("referee", null);
				String period = jsonResponse.optString("period", null);
				
				String url = jsonResponse.optString("web_url", null);
				
				// Parsed with the shared date format before any write, so a badly formatted date
				// ends in the internal-error branch with storage untouched.
				long date = Utils.sDateFormat.parse(jsonResponse.getString("date")).getTime();
				
				LiveMatch match = LiveMatch.getById(context, id);
				
				// An already stored match only has its live fields refreshed. Round, country,
				// championship, teams and date keep their stored values, which are set only when
				// the row is first inserted below.
				if (match != null) {
					match.setScore1(score1);
					match.setScore2(score2);
					match.setHasProlongations(hasProlongation);
					match.setHasPenalties(hasPenalties);
					match.setMinute(minute);
					match.setMinuteExtra(minuteExtra);
					match.setIsHalfTime(isHalfTime);
					match.setStatus(status);
					match.setScorePen1(scorePen1);
					match.setScorePen2(scorePen2);
					match.setStadium(stadium);
					match.setArbiter(arbiter);
					match.setPeriod(period);
					match.setUrl(url);
					match.setCommentsCount(commentsCount);
					
					match.update(context);
				} else {
					// The second timestamp is the date reduced by Utils.getDayTimestamp, stored
					// next to the exact match time.
					match = new LiveMatch(id, roundId, countryId, championshipId, 
							date, Utils.getDayTimestamp(date), team1Id, team2Id, score1, 
							score2, scorePen1, scorePen2, hasProlongation, hasPenalties, 
							minute, minuteExtra, isHalfTime, status, null, stadium, 
							arbiter, period, url, commentsCount);
					match.insert(context);
				}
				
				// Attached before the child lists are written. If a later step throws, the
				// response still carries the saved match but gets the internal-error message and
				// no RESULT_OK.
				response.setObject(match);
				
				// Actions are replaced as a whole. The old ones are deleted even when the reply
				// has no "actions" array, which leaves the match with none stored.
				MatchAction.deleteByMatchId(context, id);
				
				JSONArray jsonActions = jsonResponse.optJSONArray("actions");
				
				if (jsonActions != null) {
					for (int i = 0; i < jsonActions.length(); i++) {
						JSONObject jsonAction = jsonActions.getJSONObject(i);
						
						String actionType = jsonAction.getString("type");
						int actionMinute = jsonAction.getInt("minute");
						int actionMinuteExtra = jsonAction.getInt("minute_extra");
						
						long actionTeamId = jsonAction.getLong("fm_team_id");
						long actionPlayerId = jsonAction.getLong("player_id");
						
						String actionDescription = jsonAction.getString("description");
						
						// Each action needs every key read above; one incomplete entry throws and
						// stops the remaining inserts.
						MatchAction action = new MatchAction(context.getResources(), 
								actionMinute, actionType, actionTeamId, id, 
								actionPlayerId, actionMinuteExtra, actionDescription);
						action.insert(context);
					}
				}
				
				JSONObject jsonPlayers = jsonResponse.optJSONObject("players");
				
				if (jsonPlayers != null) {
					JSONArray jsonTeam1Players = jsonPlayers.optJSONArray("team_1");
					
					if (jsonTeam1Players != null) {
						for (int i = 0; i < jsonTeam1Players.length(); i++) {
							JSONObject jsonPlayer = jsonTeam1Players.getJSONObject(i);
							
							long playerId = jsonPlayer.optLong("player_id");
							int playerNumber = jsonPlayer.optInt("number");
							String playerName = jsonPlayer.optString("name");
							String playerType = jsonPlayer.optString("type");
							String position = jsonPlayer.optString("position");
							
							// Players get the team id from the match reply: entries under team_1
							// go to team1Id and entries under team_2 go to team2Id. Existing
							// line-up rows are not deleted first.
							Player player = new Player(playerId, playerName, position, 30, 
									0, 0, team1Id, playerNumber, playerType);
							player.insert(context);
						}
					}
					
					JSONArray jsonTeam2Players = jsonPlayers.optJSONArray("team_2");
					
					if (jsonTeam2Players != null) {
						for (int i = 0; i < jsonTeam2Players.length(); i++) {
							JSONObject jsonPlayer = jsonTeam2Players.getJSONObject(i);
							
							long playerId = jsonPlayer.optLong("player_id");
							int playerNumber = jsonPlayer.optInt("number");
							String playerName = jsonPlayer.optString("name");
							String playerType = jsonPlayer.optString("type");
							String position = jsonPlayer.optString("position");
							
							Player player = new Player(playerId, playerName, position, 30, 
									0, 0, team2Id, playerNumber, playerType);
							player.insert(context);
						}
					}
				}
				
				JSONArray jsonRanks = jsonResponse.optJSONArray("standing");
				
				if (jsonRanks != null) {
					for (int i = 0; i < jsonRanks.length(); i++) {
						JSONObject jsonRank = jsonRanks.getJSONObject(i);
						
						long teamId = jsonRank.optLong("fm_team_id");
						int ranking = jsonRank.optInt("ranking");
						int points = jsonRank.optInt("points");
						int played = jsonRank.optInt("played");
						int won = jsonRank.optInt("won");
						int lost = jsonRank.optInt("lost");
						int drawn = jsonRank.optInt("drawn");
						int goals = jsonRank.optInt("goals");
						int goalsAgainst = jsonRank.optInt("goals_against");
						
						String group = jsonRank.optString("group", null);
						
						// Standing rows take the championship id from the match object. On the
						// update path that is the stored value, not the one just read from the
						// reply.
						Rank rank = new Rank(teamId, match.getChampionshipId(), 
								ranking, group, points, played, won, drawn, lost, 
								goals, goalsAgainst);
						rank.insert(context);
					}
				}
				
				// Set only after every write has finished without throwing.
				response.setResult(Activity.RESULT_OK);
			} else {
				response.setMessage(context.getString(R.string.error_internal));
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response.setMessage(context.getString(R.string.error_no_connection));
			response.setNetworkError(true);
		} catch (IOException e) {
			e.printStackTrace();
			response.setMessage(context.getString(R.string.error_no_connection));
			response.setNetworkError(true);
		} catch (Exception e) {
			e.printStackTrace();
			response.setMessage(context.getString(R.string.error_internal));
		}
		
		return response;
	}
	
	@Override
	protected void onPostExecute(NetworkResponse result) {
		// The category is the package name, so a receiver must register that category as well as
		// the action to get this intent.
		Intent intent = new Intent(ACTION_GET_MATCH_FINISHED);
		intent.putExtra(EXTRA_NETWORK_RESULT, result);
		intent.addCategory(mContext.getPackageName());
		intent.putExtra(EXTRA_MATCH_ID, mMatchId);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
