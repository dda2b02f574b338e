/*
 * Replaces the locally stored list of featured live matches with the list from the service, then
 * broadcasts when done. Each entry keeps only the match id, both team ids and both scores.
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
import com.valberex.fm.objects.TopLive;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTopLivesTask extends AsyncTask<Void, Void, NetworkResponse> 
		implements Constants {
	
	private Context mContext;
	
	public GetTopLivesTask(Context context) {
		mContext = context;
	}

	@Override
	protected NetworkResponse doInBackground(Void... params) {
		NetworkResponse response = new NetworkResponse();
		
		try {
			StringBuffer strUrl = new StringBuffer(URL_WS);
			strUrl.append(PATH_WS_GET_TOP_LIVES);
			
			strUrl.append("?application_id=" + mContext.getString(R.string.app_id));
			
			JSONObject jsonResponse = Utils.getJsonObject(strUrl);
			
			if (jsonResponse != null) {
				// Cleared before parsing, so a reply without a "matchs" array, or with an
				// incomplete entry, leaves the list empty or partial while the response reports an
				// internal error.
				TopLive.deleteAll(mContext);
				JSONArray jsonMatches = jsonResponse.getJSONArray("matchs");
				
				for (int i = 0; i < jsonMatches.length(); i++) {
					JSONObject jsonMatch = jsonMatches.getJSONObject(i);
					
					long team1 = jsonMatch.getLong("fm_team_id_1");
					long team2 = jsonMatch.getLong("fm_team_id_2");
					int score1 = jsonMatch.getInt("score_1");
					int score2 = jsonMatch.getInt("score_2");
					// All five keys are required, because getLong and getInt throw when a key is
					// missing.
					long matchId = jsonMatch.getLong("match_id");
					
					TopLive topLive = new TopLive(matchId, team1, team2, score1, score2);
					topLive.insert(mContext);
				}
				
				// Reached only after every entry was inserted.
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
		// Receivers must match both this action and the package-name category; the result travels
		// under EXTRA_NETWORK_RESULT.
		Intent intent = new Intent(ACTION_GET_TOP_LIVES_FINISHED);
		intent.putExtra(EXTRA_NETWORK_RESULT, result);
		intent.addCategory(mContext.getPackageName());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
