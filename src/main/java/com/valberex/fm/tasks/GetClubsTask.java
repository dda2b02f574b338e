/*
 * Downloads the club catalogue from the web service and rebuilds the local countries,
 * championships, teams and championship-team links inside one database transaction, then announces
 * the outcome with a local broadcast. doInBackground opens the transaction before the request and
 * walks the nested countries, championships and teams arrays. It then commits or rolls back
 * according to the NetworkResponse it built. onPostExecute runs on the main thread afterwards and
 * sends that response as an extra of an intent tagged with the package name as category, so
 * callers learn the result only by registering a receiver for that action and category.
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
import com.valberex.fm.objects.Championship;
import com.valberex.fm.objects.ChampionshipTeam;
import com.valberex.fm.objects.Country;
import com.valberex.fm.objects.Team;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClubsTask extends AsyncTask<Void, Void, NetworkResponse> implements
        Constants {

    private Context mContext;

    public GetClubsTask(Context context) {
        mContext = context;
    }


    @Override
    protected NetworkResponse doInBackground(Void... arg0) {

        NetworkResponse response = new NetworkResponse();

        // The transaction starts outside the try so that every path, including a failed request,
        // reaches the commit-or-rollback step below; only the successful path sets RESULT_OK, so
        // anything else rolls back.
        DbStorage.getInstance(mContext).beginTransaction();
        try {
            // The URL is the service base, then the clubs path, then the application_id query
            // parameter taken from the app_id string resource.
            StringBuffer strUrl = new StringBuffer(URL_WS);
            strUrl.append(PATH_WS_GET_CLUBS);
            strUrl.append("?application_id=" + mContext.getString(R.string.app_id));

            // A null object here is reported as an internal error, not a network error; I/O
            // failures thrown by the call are handled by the catch blocks instead.
            JSONObject jsonResponse = Utils.getJsonObject(strUrl);
            if (jsonResponse != null) {
                // Both base URLs are read before any delete, so a response missing either key
                // throws a JSONException while the old rows are still in place.
                String countryImageBaseUrl = jsonResponse.getString("country_img_base_url");
                String teamImageBaseUrl = jsonResponse.getString("team_img_base_url");

                // delete all Teams, Countries, Championships and ChampionshipTeams
                Team.deleteAll(mContext);
                // These deletes happen before any insert, so each run leaves exactly the server's
                // list. An exception partway through the loops rolls the deletes and inserts back.
                Country.deleteAll(mContext);
                Championship.deleteAll(mContext);
                ChampionshipTeam.deleteAll(mContext);

                // getJSONArray throws when the key is absent, so the response must carry a
                // countries array, even an empty one; the same holds for championships and teams
                // below.
                JSONArray jsonCountries = jsonResponse.getJSONArray("countries");
                for (int i = 0; i < jsonCountries.length(); i++) {

                    JSONObject jsonCountry = jsonCountries.getJSONObject(i);

                    // insert Country
                    long countryId = jsonCountry.getLong("fm_country_id");
                    String countryName = jsonCountry.getString("name");
                    int countryOrder = jsonCountry.getInt("order");
                    // The image URL is plain concatenation of the base and the filename, so the
                    // base must already end with any needed separator.
                    String countryImage = countryImageBaseUrl + jsonCountry.getString("img_filename");
                    Country country = new Country(countryId, countryName, countryImage, countryOrder, 0);
                    country.insert(mContext);

                    JSONArray jsonChampionships = jsonCountry.getJSONArray("championships");
                    if (jsonChampionships != null) {
                        for (int j = 0; j < jsonChampionships.length(); j++) {

                            JSONObject jsonChampionship = jsonChampionships.getJSONObject(j);

                            // insert Championship
                            long championshipId = jsonChampionship.getLong("fm_championship_id");
                            String championshipName = jsonChampionship.getString("name");
                            int championshipOrder = jsonChampionship.getInt("order");
                            String championshipType = jsonChampionship.getString("type");
                            // Each championship is linked to the country id of the enclosing loop,
                            // which was inserted just above.
                            Championship championship = new Championship(championshipId, countryId, championshipName, championshipType, championshipOrder, 0);
                            championship.insert(mContext);

                            JSONArray jsonTeams = jsonChampionship.getJSONArray("teams");
                            if (jsonTeams != null) {
                                for (int k = 0; k < jsonTeams.length(); k++) {

                                    JSONObject jsonTeam = jsonTeams.getJSONObject(k);

                                    // insert Team
                                    long teamId = jsonTeam.getLong("fm_team_id");
                                    String teamName = jsonTeam.getString("name");
                                    String teamImage = teamImageBaseUrl + jsonTeam.getString("img_filename");
                                    Team team = new Team(teamId, teamName, teamImage, null, null, null);
                                    // The same teamId can appear under several championships; each
                                    // occurrence calls Team.insert again, while the
                                    // ChampionshipTeam row below records each membership
                                    // separately.
                                    team.insert(mContext);

                                    // insert Relation between Championship and Team
                                    ChampionshipTeam championshipTeam = new ChampionshipTeam(championshipId, teamId);
                                    championshipTeam.insert(mContext);
                                }
                            }
                        }
                    }
                    
                }

                // Setting RESULT_OK is what later selects the commit.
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

        // Reached on every path. Only a fully stored catalogue is committed; after a caught
        // exception the deletes and inserts are rolled back.
        if (response.getResult() == Activity.RESULT_OK) {
            DbStorage.getInstance(mContext).commitTransaction();
        } else {
            DbStorage.getInstance(mContext).rollbackTransaction();
        }

        return response;
    }

    @Override
    protected void onPostExecute(NetworkResponse result) {
        // The whole NetworkResponse travels as the extra, so it must stay storable in an Intent.
        Intent broadcastIntent = new Intent(ACTION_GET_CLUBS_FINISHED);
        broadcastIntent.putExtra(EXTRA_NETWORK_RESULT, result);

        // The package name is added as a category, so a receiver must include it in its filter to
        // get this broadcast.
        broadcastIntent.addCategory(mContext.getPackageName());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }

}
