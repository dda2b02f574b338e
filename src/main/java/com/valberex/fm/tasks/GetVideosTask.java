/*
 * Downloads two video lists in the background, the TV list from a URL held in a string resource
 * and the buzz list from a constant URL, and stores each usable entry as a Video tagged with its
 * group. doInBackground builds a NetworkResponse that gets RESULT_OK only when both lists were
 * fetched and walked without an exception; otherwise it carries an error message, plus the
 * network-error flag for I/O failures. onPostExecute then runs on the main thread and sends the
 * response in a local ACTION_GET_VIDEOS_FINISHED broadcast whose category is the app's package
 * name.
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
import com.valberex.fm.objects.Video;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVideosTask extends AsyncTask<Void, Void, NetworkResponse> implements Constants {

	private Context mContext;
	
	public GetVideosTask(Context context) {
		mContext = context;
	}

	/**
	 * id and title are required: getString throws when either is absent, which aborts the whole
	 * list and ends in the generic catch with error_internal. The other fields are optional, and
	 * an entry with an empty thumbnail or embed URL is skipped without error.
	 */
	private void addVideo(JSONObject jsonVideo, String group) throws Exception {
		String id = jsonVideo.getString("id");
		String title = jsonVideo.getString("title");
		String image = jsonVideo.optString("thumbnail_medium_url");
		String stream = jsonVideo.optString("embed_url");
		// created_time is read as seconds and scaled to milliseconds, so 1500 becomes 1500000; a
		// missing field gives 0.
		long date = jsonVideo.optLong("created_time") * 1000L;
		int viewsCount = jsonVideo.optInt("views_total");

		if (image.length() > 0 && stream.length() > 0) {
			Video video = new Video(id, title, date, stream, image, viewsCount, group);
			video.insert(mContext);
		}
	}
	
	@Override
	protected NetworkResponse doInBackground(Void... params) {
		NetworkResponse response = new NetworkResponse();

		try {
			StringBuffer strUrl = new StringBuffer(mContext.getString(R.string.dailymotion_videos));
			JSONObject jsonResponse = Utils.getJsonObject(strUrl);

			if (jsonResponse != null) {
				// A response without a "list" array throws here and is reported as an internal
				// error.
				JSONArray jsonVideos = jsonResponse.getJSONArray("list");

				for (int i = 0; i < jsonVideos.length(); i++) {
					JSONObject jsonVideo = jsonVideos.getJSONObject(i);
					addVideo(jsonVideo, Video.GROUP_TV);
				}
				// The buzz list is requested only after every TV entry has been inserted, so if
				// this second request fails, the TV videos stay stored even though the result is
				// not OK.
				StringBuffer strUrl1 = new StringBuffer(URL_GET_BUZZ_VIDEOS);
				jsonResponse = Utils.getJsonObject(strUrl1);
				if (jsonResponse != null) {
					jsonVideos = jsonResponse.getJSONArray("list");

					for (int i = 0; i < jsonVideos.length(); i++) {
						JSONObject jsonVideo = jsonVideos.getJSONObject(i);
						addVideo(jsonVideo, Video.GROUP_BUZZ);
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
		Intent broadcastIntent = new Intent(ACTION_GET_VIDEOS_FINISHED);
		broadcastIntent.putExtra(EXTRA_NETWORK_RESULT, result);
		broadcastIntent.addCategory(mContext.getPackageName());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
	}

}
