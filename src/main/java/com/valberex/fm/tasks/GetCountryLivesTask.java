/*
 * Fetches rounds, live matches and standings for one country or championship view from the web
 * service, stores them in the local database, and reports back through a local broadcast. The
 * three constructor ids act as optional filters: only positive ones go into the query.
 * doInBackground then replaces all three with the ids the server answers with, so onPostExecute
 * broadcasts the server's choice rather than the request. These fields are written on the
 * background thread and read afterwards on the main thread. This method opens no transaction
 * around the inserts, so rows written before a failure are not undone here.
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
import com.valberex.fm.objects.Rank;
import com.valberex.fm.objects.Round;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCountryLivesTask extends AsyncTask<Void, Void, NetworkResponse> implements Constants {

    private Context mContext;
    /**
     * Zero or negative means no filter; after a parsed response it holds the server's id.
     */
    private long mCountryId;
    private long mChampionshipId;
    private long mRoundId;

    public GetCountryLivesTask(Context context, long countryId, long championshipId, long roundId) {
        mContext = context;
        mCountryId = countryId;
        mChampionshipId = championshipId;
        mRoundId = roundId;
    }

    @Override
    protected NetworkResponse doInBackground(Void... arg0) {

        NetworkResponse response = new NetworkResponse();
        try {
            StringBuffer strUrl = new StringBuffer(URL_WS);
            strUrl.append(PATH_WS_GET_COUNTRY_LIVES);
            strUrl.append("?application_id=" + mContext.getString(R.string.app_id));
            // For example countryId 5, championshipId 0 and roundId 12 add
            // "&fm_country_id=5&fm_round_id=12" after the application id.
            if (mCountryId > 0) {
                strUrl.append("&fm_country_id=" + mCountryId);
            }
            if (mChampionshipId > 0) {
                strUrl.append("&fm_championship_id=" + mChampionshipId);
            }
            if (mRoundId > 0) {
                strUrl.append("&fm_round_id=" + mRoundId);
            }

            JSONObject jsonResponse = Utils.getJsonObject(strUrl);
            if (jsonResponse != null) {
                // The ids are overwritten one at a time, so an exception after this line leaves a
                // mix of requested and server ids for the broadcast.
                mCountryId = jsonResponse.getLong("fm_country_id");
                mChampionshipId = jsonResponse.getLong("fm_championship_id");
                
                // This single round id is given to every LiveMatch below, even when the rounds
                // array lists several rounds.
                mRoundId = jsonResponse.getLong("fm_round_id");
                // Rounds are required, since getJSONArray throws without the key, and are stored
                // under the server's championship id.
                JSONArray jsonRounds = jsonResponse.getJSONArray("rounds");
                for (int i = 0; i < jsonRounds.length(); i++) {

                    JSONObject jsonRound = jsonRounds.getJSONObject(i);

                    // insert Round
                    long roundId = jsonRound.getLong("fm_round_id");
                    String roundName = jsonRound.getString("name");
                    Round round = new Round(roundId, mChampionshipId, roundName);
                    round.insert(mContext);
                }

                // optJSONArray returns null for a missing key, so matches and standings are
                // optional and simply skipped.
                JSONArray jsonMatchs = jsonResponse.optJSONArray("matchs");
                if (jsonMatchs != null) {
                    for (int i = 0; i < jsonMatchs.length(); i++) {
                        JSONObject jsonMatch = jsonMatchs.getJSONObject(i);

                        long matchId = jsonMatch.getLong("match_id");
                        long teamId1 = jsonMatch.getLong("fm_team_id_1");
                        long teamId2 = jsonMatch.getLong("fm_team_id_2");
                        // A date the shared format cannot parse throws ParseException, which
                        // reaches the generic catch and becomes an internal error.
                        long date = Utils.sDateFormat.parse(jsonMatch.getString("date")).getTime();
                        int score1 = jsonMatch.getInt("score_1");
                        int score2 = jsonMatch.getInt("score_2");
                        boolean isWithProlongations = jsonMatch.getBoolean("with_prolongations");
                        boolean isWithPenalties = jsonMatch.getBoolean("with_penalties");
                        int minute = jsonMatch.getInt("minute");
                        int minuteExtra = jsonMatch.getInt("minute_extra");
                        boolean isHalfTime = jsonMatch.getBoolean("half_time");
                        int statusId = jsonMatch.getInt("status");
                        // optInt yields 0 for a missing key, so a match without penalties stores 0
                        // to 0.
                        int scorePenalties1 = jsonMatch.optInt("score_pen_1");
                        int scorePenalties2 = jsonMatch.optInt("score_pen_2");
                        // The null fallback keeps ungrouped matches at null instead of an empty
                        // string.
                        String group = jsonMatch.optString("group", null);

                        // Both the exact time and Utils.getDayTimestamp of it are stored, and the
                        // round id comes from the response, not from each match.
                        LiveMatch liveMatch = new LiveMatch(matchId, mRoundId, mCountryId, mChampionshipId, date, Utils.getDayTimestamp(date),
                                teamId1, teamId2, score1, score2, scorePenalties1, scorePenalties2, isWithProlongations, isWithPenalties,
                                minute, minuteExtra, isHalfTime, statusId, group, null, 
                                null, null, null, 0);
                        liveMatch.insert(mContext);
                    }
                }
                
                JSONArray jsonRanks = jsonResponse.optJSONArray("standing");
                if (jsonRanks != null) {
                    for (int i = 0; i < jsonRanks.length(); i++) {
                        JSONObject jsonRank = jsonRanks.getJSONObject(i);

                        // optLong gives 0 when fm_team_id is absent, and such a row is still
                        // inserted.
                        long teamId = jsonRank.optLong("fm_team_id");

                        int rank = jsonRank.optInt("ranking");
                        int points = jsonRank.optInt("points");
                        int played = jsonRank.optInt("played");
                        int won = jsonRank.optInt("won");
                        int lost = jsonRank.optInt("lost");
                        int drawn = jsonRank.optInt("drawn");
                        int goalsScored = jsonRank.optInt("goals");
                        int goalsAgainst = jsonRank.optInt("goals_against");
                        String group = jsonRank.optString("group", null);

                        // The constructor takes drawn before lost, the reverse of the order they
                        // are read above.
                        Rank r = new Rank(teamId, mChampionshipId, rank, group, points, played, won, drawn, lost, goalsScored, goalsAgainst);
                        r.insert(mContext);
                    }
                }
                
                // Success is set even when no matches or standings came back.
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
            response.setMessage(mContext.getString(R.string.error_internal));
        }

        return response;
    }

    @Override
    protected void onPostExecute(NetworkResponse result) {
        // The ids sent here are those left by doInBackground: the server's after a parse,
        // otherwise the constructor's.
        Intent broadcastIntent = new Intent(ACTION_GET_COUNTRY_LIVES_FINISHED);
        broadcastIntent.putExtra(EXTRA_CHAMPIONSHIP_ID, mChampionshipId);
        broadcastIntent.putExtra(EXTRA_NETWORK_RESULT, result);
        broadcastIntent.putExtra(EXTRA_COUNTRY_ID, mCountryId);
        broadcastIntent.putExtra(EXTRA_ROUND_ID, mRoundId);

        broadcastIntent.addCategory(mContext.getPackageName());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }

}
