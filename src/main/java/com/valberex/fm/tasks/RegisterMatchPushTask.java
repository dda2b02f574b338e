/*
 * Subscribes or unsubscribes this device to push notifications for one match. doInBackground first
 * makes sure a GCM registration id exists, registering and caching it with the sender id in
 * SimpleStorage when none is stored. It then calls the web service with a query-string URL and,
 * only on an "ok" status, mirrors the change in the local PushMatch records. The resulting
 * NetworkResponse is sent from onPostExecute as a local ACTION_PUSH_MATCH_REGISTER_FINISHED
 * broadcast. I/O failures set the no-connection message and network flag, and anything else sets
 * error_internal.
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
import com.valberex.fm.objects.PushMatch;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RegisterMatchPushTask extends AsyncTask<Void, Void, NetworkResponse> implements Constants {

	private Context mContext;
	/**
	 * Selects both the action sent to the server and whether a local PushMatch row is inserted or
	 * deleted on success.
	 */
	private boolean mSubscribe;
	private long mMatchId;
	
	public RegisterMatchPushTask(Context context, boolean subscribe, long matchId) {
		mContext = context;
		mMatchId = matchId;
		mSubscribe = subscribe;
	}

	@Override
	protected NetworkResponse doInBackground(Void... params) {
		NetworkResponse response = new NetworkResponse();

		try {
			String pushId = SimpleStorage.getString(mContext, STORAGE_KEY_PUSH_ID, null);

			// gcm.register performs blocking network I/O, which is why it runs here off the main
			// thread; an IOException from it ends in the no-connection branch.
			if (pushId == null) {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
				pushId = gcm.register(mContext.getString(R.string.push_sender_id));

				SimpleStorage.setString(mContext, STORAGE_KEY_PUSH_ID, pushId);
				// The sender id is stored next to the push id so that SplashActivity can detect a
				// changed sender id and force a new registration.
				SimpleStorage.setString(mContext, STORAGE_KEY_PUSH_PROJECT_ID, mContext.getString(R.string.push_sender_id));
			}

			StringBuffer strUrl = new StringBuffer(URL_WS);
			strUrl.append(PATH_WS_PUSH_MATCH);
			strUrl.append("?application_id=" + mContext.getString(R.string.app_id));
			strUrl.append("&action=" + (mSubscribe ? "subscribe" : "unsubscribe"));
			// Only the push id is URL-encoded, so any reserved characters it contains survive the
			// query string.
			strUrl.append("&push_id=" + URLEncoder.encode(pushId, "UTF-8"));
			strUrl.append("&device_id=" + Utils.getDeviceId(mContext));
			strUrl.append("&device_os=android");
			// Subscribing to match 42, for example, yields a URL ending in
			// "&action=subscribe&...&match_id=42".
			strUrl.append("&match_id=" + mMatchId);

			JSONObject jsonResponse = Utils.getJsonObject(strUrl);

			if (jsonResponse != null) {
				// A missing "status" key throws and is reported as an internal error.
				String status = jsonResponse.getString("status");

				// The local table is changed only after the server confirms, so a failed request
				// leaves local subscriptions untouched.
				if ("ok".equalsIgnoreCase(status)) {
					if (mSubscribe) {
						new PushMatch(-1L, mMatchId).insert(mContext);
					}
					else {
						PushMatch.deleteByMatchId(mContext, mMatchId);
					}

					response.setResult(Activity.RESULT_OK);
				}
				else {
					response.setMessage(mContext.getString(R.string.error_internal));
				}
			}
			else {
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
		Intent broadcastIntent = new Intent(ACTION_PUSH_MATCH_REGISTER_FINISHED);
		broadcastIntent.putExtra(EXTRA_NETWORK_RESULT, result);
		broadcastIntent.addCategory(mContext.getPackageName());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
	}
	
}
