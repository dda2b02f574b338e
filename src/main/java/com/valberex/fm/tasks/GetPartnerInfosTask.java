/*
 * Fetches the partner's branding from the service and stores its name, link, images and HTML
 * snippets in SimpleStorage. It also downloads the two menu button images again into the cache
 * directory. Success is reported only if both images download, but the text values are stored
 * whatever happens to the images.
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
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.Utils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class GetPartnerInfosTask extends AsyncTask<Void, Void, NetworkResponse>
		implements Constants {
	
	private Context mContext;
	
	public GetPartnerInfosTask(Context context) {
		mContext = context;
	}

	@Override
	protected NetworkResponse doInBackground(Void... arg0) {
		NetworkResponse response = new NetworkResponse();

		try {
			StringBuffer strUrl = new StringBuffer(URL_WS);
			strUrl.append(PATH_WS_GET_PARTNER_INFOS);
			
			strUrl.append("?application_id=" + mContext.getString(R.string.app_id));
			
			JSONObject jsonResponse = Utils.getJsonObject(strUrl);
			
			if (jsonResponse != null) {
				// optString without a fallback stores an empty string when a key is missing; only
				// the link falls back to null.
				SimpleStorage.setString(mContext, STORAGE_KEY_PARTNER_NAME, 
						jsonResponse.optString("name"));
				SimpleStorage.setString(mContext, STORAGE_KEY_PARTNER_LINK, 
						jsonResponse.optString("main_page_image_link", null));
				SimpleStorage.setString(mContext, STORAGE_KEY_PARTNER_LAND_IMAGE, 
						jsonResponse.optString("main_page_image_url"));
				SimpleStorage.setString(mContext, STORAGE_KEY_PARTNER_PORT_IMAGE, 
						jsonResponse.optString("main_page_image_portrait_url"));
				
				SimpleStorage.setString(mContext, STORAGE_KEY_PARTNER_NEWS_HTML, 
						jsonResponse.optString("news_html"));
				SimpleStorage.setString(mContext, STORAGE_KEY_PARTNER_FLASH_HTML, 
						jsonResponse.optString("flash_html"));
				SimpleStorage.setString(mContext, STORAGE_KEY_PARTNER_MATCH_HTML, 
						jsonResponse.optString("match_html"));
				
				// The names are fixed, so each run replaces the same two cache files.
				File fileOn = new File(mContext.getCacheDir(), "partner_button_on.jpg");
				File fileOff = new File(mContext.getCacheDir(), "partner_button_off.jpg");
				
				// Deleted first so that a failed or skipped download cannot leave the previous
				// buttons behind.
				fileOn.delete();
				fileOff.delete();
				
				String urlOn = jsonResponse.optString("menu_icon_on_url", null);
				String urlOff = jsonResponse.optString("menu_icon_off_url", null);
				boolean downloadedOn = false;
				boolean downloadedOff = false;
				
				// Both URLs are required. If either is absent, no download runs and the cached
				// buttons stay deleted.
				if (urlOn != null && urlOff != null) {
					// Both downloads are attempted even when the first one fails.
					downloadedOn = Utils.downloadFile(urlOn, fileOn);
					downloadedOff = Utils.downloadFile(urlOff, fileOff);
					
					// A download reported as failed by a false return gives the internal-error
					// message, not the no-connection one, and no network flag.
					if (!downloadedOff || !downloadedOn) {
						response.setMessage(mContext.getString(R.string.error_internal));
					} else {
						response.setResult(Activity.RESULT_OK);
					}
				} else {
					// The stored strings above are kept even though this run reports failure.
					response.setMessage(mContext.getString(R.string.error_internal));
				}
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
		Intent intent = new Intent(ACTION_GET_PARTNER_INFOS_FINISHED);
		intent.putExtra(EXTRA_NETWORK_RESULT, result);
		intent.addCategory(mContext.getPackageName());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
