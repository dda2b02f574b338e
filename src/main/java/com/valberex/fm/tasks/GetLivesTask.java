/*
 * Refreshes the live-match summary: it asks the web service for every country and championship
 * with live matches, updates their live counters, replaces the stored matches saved with round id
 * 0, and then broadcasts the outcome. doInBackground first resets all country and championship
 * counters, then sets counts only on rows already in the database. Matches are stored with round
 * 0, the same value passed to deleteByRoundId at the start of the next refresh. onPostExecute
 * sends the NetworkResponse in a local broadcast tagged with the package name.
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
import com.valberex.fm.objects.Championship;
import com.valberex.fm.objects.Country;
import com.valberex.fm.objects.LiveMatch;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLivesTask extends AsyncTask<Void, Void, NetworkResponse> implements Constants {

    private Context mContext;

    public GetLivesTask(Context context) {
        mContext = context;
    }

    @Override
    protected NetworkResponse doInBackground(Void... arg0) {

        NetworkResponse response = new NetworkResponse();
        try {
            StringBuffer strUrl = new StringBuffer(URL_WS);
            strUrl.append(PATH_WS_GET_LIVES);
            strUrl.append("?application_id=" + mContext.getString(R.string.app_id));

            JSONObject jsonResponse = Utils.getJsonObject(strUrl);
            if (jsonResponse != null) {

                // A response without countries still resets the counters and reports success, but
                // leaves the previous round-0 matches in place.
                JSONArray jsonCountries = jsonResponse.optJSONArray("countries");

                // The reset comes before any count is set, so a country or championship the server
                // omits keeps the reset value.
                Championship.resetLiveCount(mContext);
                Country.resetLiveCount(mContext);

                if (jsonCountries != null) {
                    
                    // Old live matches are removed only when a countries array is present, just
                    // before the new ones are inserted.
                    LiveMatch.deleteByRoundId(mContext, 0);

                    for (int countryIndex = 0; countryIndex < jsonCountries.length(); countryIndex++) {

                        JSONObject jsonCountry = jsonCountries.getJSONObject(countryIndex);
                        long countryId = jsonCountry.getLong("fm_country_id");
                        // optInt yields 0 when nb_lives is missing.
                        int countryLiveCount = jsonCountry.optInt("nb_lives");

                        // getById can return null for a country not yet imported; its counter is
                        // skipped, but its matches below are still inserted with this countryId.
                        Country country = Country.getById(mContext, countryId);
                        if (country != null) {
                            country.setLiveCount(countryLiveCount);
                            country.update(mContext);
                        }

                        // The key here is the singular "championship", unlike the clubs response.
                        JSONArray jsonChampionships = jsonCountry.optJSONArray("championship");
                        if (jsonChampionships != null) {
                            for (int championshipIndex = 0; championshipIndex < jsonChampionships.length(); championshipIndex++) {

                                JSONObject jsonChampionship = jsonChampionships.getJSONObject(championshipIndex);
                                long championshipId = jsonChampionship.getLong("fm_championship_id");
                                int championshipLiveCount = jsonChampionship.optInt("nb_lives");

                                Championship championship = Championship.getById(mContext, championshipId);
                                if (championship != null) {
                                    championship.setLiveCount(championshipLiveCount);
                                    championship.update(mContext);
                                }

                                JSONArray jsonMatchs = jsonChampionship.optJSONArray("matchs");
                                if (jsonMatchs != null) {
                                    for (int matchIndex = 0; matchIndex < jsonMatchs.length(); matchIndex++) {

                                        JSONObject jsonMatch = jsonMatchs.getJSONObject(matchIndex);
                                        long matchId = jsonMatch.getLong("match_id");
                                        long teamId1 = jsonMatch.getLong("fm_team_id_1");
                                        long teamId2 = jsonMatch.getLong("fm_team_id_2");
                                        // An unparsable date throws ParseException and ends in the
                                        // generic catch as an internal error, after earlier
                                        // inserts were already made.
                                        long date = Utils.sDateFormat.parse(jsonMatch.getString("date")).getTime();
                                        int score1 = jsonMatch.getInt("score_1");
                                        int score2 = jsonMatch.getInt("score_2");
                                        boolean isWithProlongations = jsonMatch.getBoolean("with_prolongations");
                                        boolean isWithPenalties = jsonMatch.getBoolean("with_penalties");
                                        int minute = jsonMatch.getInt("minute");
                                        int minuteExtra = jsonMatch.getInt("minute_extra");
                                        boolean isHalfTime = jsonMatch.getBoolean("half_time");
                                        int statusId = jsonMatch.getInt("status");
                                        int scorePenalties1 = jsonMatch.optInt("score_pen_1");
                                        int scorePenalties2 = jsonMatch.optInt("score_pen_2");
                                        String group = jsonMatch.optString("group", null);

                                        // Round id 0 marks these as summary live matches, the set
                                        // cleared by deleteByRoundId at the start of each refresh.
                                        LiveMatch liveMatch = new LiveMatch(matchId, 0, countryId, championshipId, date, Utils.getDayTimestamp(date),
                                                teamId1, teamId2, score1, score2, scorePenalties1, scorePenalties2, isWithProlongations, isWithPenalties,
                                                minute, minuteExtra, isHalfTime, statusId, group, null, null, null, null, 0);
                                        liveMatch.insert(mContext);
                                    }
                                }
                                
                            }
                        }
                    }
                }

                // Success covers both a full list and an absent countries array.
                response.setResult(Activity.RESULT_OK);

            } else {
                response.setMessage(mContext.getString(R.string.error_internal));
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.setMessage(mContext.getString(R.string.error_no_connection));
            response.setNetworkError(true);
        } catch (IOException e) {
            // Any IOException other than a timeout gets the same no-connection handling.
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
        // Receivers get only the response; no ids are attached, unlike the per-country task.
        Intent broadcastIntent = new Intent(ACTION_GET_LIVES_FINISHED);
        broadcastIntent.putExtra(EXTRA_NETWORK_RESULT, result);

        broadcastIntent.addCategory(mContext.getPackageName());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }

}
