/*
 * Calls the change-language endpoint off the UI thread with the app id, push id and device id. It
 * clears the stored language-changed flag once the server answers ok. If no GCM push id is stored,
 * it obtains one first. It reports nothing back, and every failure is only printed.
 */
package com.valberex.fm.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valberex.fm.R;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ChangeLanguageTask extends AsyncTask<Void, Void, Void> implements Constants {
	
	private Context mContext;
	
	public ChangeLanguageTask(Context context) {
		mContext = context;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			String pushId = SimpleStorage.getString(mContext, STORAGE_KEY_PUSH_ID,  null);
			// With no stored id, gcm.register blocks on the network. The new id and its sender id
			// are then saved, so later tasks reuse them instead of registering again.
			if (pushId == null) {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
				pushId = gcm.register(mContext.getString(R.string.push_sender_id));
				SimpleStorage.setString(mContext, STORAGE_KEY_PUSH_ID, pushId);
				SimpleStorage.setString(mContext, STORAGE_KEY_PUSH_PROJECT_ID, mContext.getString(R.string.push_sender_id));
			}
			StringBuffer strUrl = new StringBuffer(URL_WS);
			strUrl.append(PATH_WS_CHANGE_LANGUAGE);
			strUrl.append("?application_id=" + mContext.getString(R.string.app_id));
			// Only the push id is URL-encoded; the app id and device id are appended as they are.
			strUrl.append("&push_id=" + URLEncoder.encode(pushId, "UTF-8"));
			strUrl.append("&device_id=" + Utils.getDeviceId(mContext));
			strUrl.append("&device_os=android");
			
			JSONObject jsonResponse = Utils.getJsonObject(strUrl);
			if (jsonResponse != null) {
				String status = jsonResponse.getString("status");
				// Any other status, a null response or an exception leaves the flag as it was.
				if ("ok".equalsIgnoreCase(status)) {
					SimpleStorage.setBoolean(mContext, STORAGE_KEY_LANGUAGE_CHANGED, false);
				}
			}
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
