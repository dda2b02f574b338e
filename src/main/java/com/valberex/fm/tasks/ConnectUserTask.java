/*
 * Registers or refreshes this device with the web service and syncs the user's followed teams.
 * doInBackground first makes sure a GCM push id exists. It then POSTs a JSON body with device
 * details and, when asked, every local UserTeam with its push settings. From the reply it stores
 * the returned user id and replaces the local team list with the server's. The outcome is carried
 * in a NetworkResponse, which onPostExecute broadcasts as ACTION_CONNECT_USER_FINISHED. RESULT_OK
 * is set only when a non-null response was handled without exception.
 */
package com.valberex.fm.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valberex.fm.R;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.UserTeam;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectUserTask extends AsyncTask<Boolean, Void, NetworkResponse> implements Constants {
	
	private Context mContext;
	
	public ConnectUserTask(final Context context) {
		mContext = context;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected NetworkResponse doInBackground(Boolean... params) {
		NetworkResponse response = new NetworkResponse();
		// The caller must pass exactly one Boolean to execute. It is read outside the try, so a
		// missing or null argument throws instead of becoming an error response.
		boolean sendTeams = params[0];
		try {
			StringBuffer strUrl = new StringBuffer(URL_WS);
			strUrl.append(PATH_WS_CONNECT_USER);
			String pushId = SimpleStorage.getString(mContext, STORAGE_KEY_PUSH_ID,  null);
			String senderId = mContext.getString(R.string.push_sender_id);
			if (pushId == null) {
				// The sender id is saved before register runs, so it is stored even if
				// registration then throws.
				SimpleStorage.setString(mContext, STORAGE_KEY_PUSH_PROJECT_ID, senderId);
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
				pushId = gcm.register(senderId);
				SimpleStorage.setString(mContext, STORAGE_KEY_PUSH_ID, pushId);
				System.out.println("ConnectUserTask.doInBackground() - " + pushId);
			}
			JSONObject jsonRequest = new JSONObject();
			// When false, the body has no teams key at all. When true, each team's push settings
			// are encoded as 1 or 0.
			if (sendTeams) {
				JSONArray jsonTeams = new JSONArray();
				for (UserTeam userTeam : UserTeam.getAll(mContext)) {
					JSONObject jsonTeam = new JSONObject();
					jsonTeam.put(JSON_KEY_FM_TEAM_ID, userTeam.getTeamId());
					jsonTeam.put(JSON_KEY_PUSH_NEWS, userTeam.hasPushNews() ? 1 : 0);
					jsonTeam.put(JSON_KEY_PUSH_LIVE, userTeam.hasPushLive() ? 1 : 0);
					jsonTeams.put(jsonTeam);
				}
				jsonRequest.put(JSON_KEY_TEAMS, jsonTeams);
			}
			jsonRequest.put(JSON_KEY_PUSH_ID, pushId);
			jsonRequest.put(JSON_KEY_DEVICE_OS, "android");
			jsonRequest.put(JSON_KEY_DEVICE_ID, Utils.getDeviceId(mContext));
			jsonRequest.put(JSON_KEY_APP_VERSION, Utils.getVersionName(mContext));
			jsonRequest.put("application_id", mContext.getString(R.string.app_id));
			
			// The JSON body goes out as UTF-8 bytes through the two-argument getJsonObject. A null
			// result is reported as an internal error, not as a network error.
			byte[] data = jsonRequest.toString().getBytes("UTF-8");
			JSONObject jsonResponse = Utils.getJsonObject(strUrl, data);
			if (jsonResponse != null) {
				// getLong throws if the user id is missing. The generic handler turns that into
				// error_internal before any local team is touched.
				long userId = jsonResponse.getLong(JSON_KEY_USER_ID);
				SimpleStorage.setLong(mContext, STORAGE_KEY_USER_ID, userId);
				// "teams" may come back either as an array or as an object keyed by id
				JSONArray jsonTeams = jsonResponse.optJSONArray(JSON_KEY_TEAMS);
				JSONObject jsontObjectTeams = jsonResponse.optJSONObject(JSON_KEY_TEAMS);
				// Either form first deletes every local UserTeam and then inserts the received
				// ones. Any non-zero flag counts as on, so a live flag of 2 becomes true. If
				// neither form is present, the local teams stay as they are.
				if (jsonTeams != null) {
					UserTeam.deleteAll(mContext);
					for (int i=0; i<jsonTeams.length(); i++) {
						JSONObject jsonTeam = jsonTeams.getJSONObject(i);
						
						long teamId = jsonTeam.getLong(JSON_KEY_FM_TEAM_ID);
						int hasPushNews = jsonTeam.getInt(JSON_KEY_PUSH_NEWS);
						int hasPushLive = jsonTeam.getInt(JSON_KEY_PUSH_LIVE);
						
						final UserTeam userTeam = new UserTeam(teamId, hasPushNews != 0, hasPushLive != 0);
						userTeam.insert(mContext);
					}
				} else if (jsontObjectTeams != null) {
					UserTeam.deleteAll(mContext);
					Iterator<String> keys = jsontObjectTeams.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONObject jsonTeam = jsontObjectTeams.getJSONObject(key);
						
						long teamId = jsonTeam.getLong(JSON_KEY_FM_TEAM_ID);
						int hasPushNews = jsonTeam.getInt(JSON_KEY_PUSH_NEWS);
						int hasPushLive = jsonTeam.getInt(JSON_KEY_PUSH_LIVE);
						
						final UserTeam userTeam = new UserTeam(teamId, hasPushNews != 0, hasPushLive != 0);
						userTeam.insert(mContext);
					}
				}
				response.setResult(Activity.RESULT_OK);
			} else {
				response.setMessage(mContext.getString(R.string.error_internal));
			}
			
		} catch (SocketTimeoutException e) {
			// Timeouts and other I/O failures set the network-error flag. Everything else,
			// including JSON errors, gets only error_internal.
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

	 /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(final NetworkResponse result) {
        // Runs on the UI thread after doInBackground and broadcasts on every outcome. Receivers
        // read the NetworkResponse extra to tell success from failure.
        final Intent broadcastIntent = new Intent(ACTION_CONNECT_USER_FINISHED);
        broadcastIntent.putExtra(EXTRA_NETWORK_RESULT, result);
        broadcastIntent.addCategory(mContext.getPackageName());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }
}
