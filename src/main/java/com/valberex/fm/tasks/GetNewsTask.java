/*
 * Downloads one page of either the general news feed or the feed filtered by the user's followed
 * teams. It stores each news item and each short flash along with its team links, then broadcasts
 * when done. The page number comes from how many news items are already stored, so a load-more
 * call continues past what is on the device. The newest stored date is read before any insert and
 * used to mark each incoming item that is newer than what the user already had. The optional
 * next-teams-update date from the reply is saved in SimpleStorage.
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
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.NewsTeam;
import com.valberex.fm.objects.UserTeam;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewsTask extends AsyncTask<Void, Void, NetworkResponse> 
		implements Constants {
	
	private Context mContext;
	/**
	 * Chooses the followed-teams feed and its item count. It is also sent in the broadcast so
	 * receivers can tell which list finished.
	 */
	private boolean mMyFmNews;
	/**
	 * When false, page 1 is always fetched.
	 */
	private boolean mFromLoadMore;
	
	public GetNewsTask(Context context, boolean myFmNews, boolean fromLoadMore) {
		mContext = context;
		mMyFmNews = myFmNews;
		mFromLoadMore = fromLoadMore;
	}
	
	@Override
	protected NetworkResponse doInBackground(Void... arg0) {
		NetworkResponse response = new NetworkResponse();
		int page = 1;
		
		try {
			// Pages hold 24 items; a full last page means the next page is requested
			if (mFromLoadMore) {
				if (mMyFmNews) {
					float count = News.countAllMyFM(mContext, News.TYPE_NEWS);
					
					// Example: 48 stored gives 48 % 24 = 0, so round(2) + 1 = page 3. 30 stored
					// gives ceil(1.25) = page 2, requesting again the page that was only partly
					// filled. 0 stored gives page 1. Only TYPE_NEWS items are counted; flashes are
					// not.
					page = count % 24 == 0 ? 
							Math.round(count / 24F) + 1 : 
							(int) Math.ceil(count / 24F);
				} else {
					int count = News.countAll(mContext, News.TYPE_NEWS);
					
					page = (count % 24) == 0 ? 
							Math.round(count / 24F) + 1 : 
							(int) Math.ceil(count / 24F);
				}
			}
			
			// Read before the inserts below, so each comparison is against the state before this
			// fetch.
			long maxDate = News.getMaxDate(mContext);
			
			StringBuffer strUrl = new StringBuffer(URL_WS);
			
			if (mMyFmNews) {
				StringBuffer strUserTeams = new StringBuffer();
				// Joins the followed team ids with commas and no trailing comma, so ids 5 and 9
				// give "5,9". With no followed teams the parameter is sent empty.
				Iterator<UserTeam> iter = UserTeam.getAll(mContext).iterator();
				
				while (iter.hasNext()) {
					strUserTeams.append(iter.next().getTeamId());
					
					if (iter.hasNext()) {
						strUserTeams.append(",");
					}
				}
				
				strUrl.append(PATH_WS_GET_MYFM_NEWS);
				strUrl.append("?application_id=" + mContext.getString(R.string.app_id));
				strUrl.append("&teams_id=" + strUserTeams.toString());
				strUrl.append("&page=" + page);
			} else {
				strUrl.append(PATH_WS_GET_NEWS);
				strUrl.append("?application_id=" + mContext.getString(R.string.app_id));
				strUrl.append("&page=" + page);
			}
			
			JSONObject jsonResponse = Utils.getJsonObject(strUrl);
			
			if (jsonResponse != null) {
				String nextTeamsUpdateStr = 
						jsonResponse.optString("next_teams_update", null);
				
				// The image and web paths in each item are relative, and these base URLs are put
				// in front of them.
				String imageThumbBaseUrl = 
						jsonResponse.getString("news_thumbs_img_base_url");
				String imageBaseUrl = jsonResponse.getString("news_img_base_url");
				
				String webBaseUrl = jsonResponse.getString("web_base_url");
				
				// optLong gives 0 when the key is absent.
				long topNewsId = jsonResponse.optLong("top_news_id");
				
				// Stored only when present; when the key is absent the previously stored value
				// stays.
				if (nextTeamsUpdateStr != null) {
					long nextTeamsUpdate = 
							Utils.sDateFormat.parse(nextTeamsUpdateStr).getTime();
					SimpleStorage.setLong(mContext, STORAGE_KEY_NEXT_TEAMS_UPDATE, 
							nextTeamsUpdate);
				}
				
				JSONArray jsonNewsCollection = jsonResponse.optJSONArray("news");
				
				if (jsonNewsCollection != null) {
					for (int i = 0; i < jsonNewsCollection.length(); i++) {
						JSONObject jsonNews = jsonNewsCollection.getJSONObject(i);
						
						long id = jsonNews.getLong("news_id");
						// Title, teaser and body are trimmed; author and date are kept as sent.
						String title = jsonNews.getString("title").trim();
						String start = jsonNews.getString("start").trim();
						String content = jsonNews.getString("content").trim();
						String strDate = jsonNews.getString("date");
						String author = jsonNews.getString("author");
						
						String imageUrl = imageBaseUrl + jsonNews.getString("image_filename");
						String imageThumbUrl = imageThumbBaseUrl + 
								jsonNews.getString("image_filename");
						String url = webBaseUrl + jsonNews.getString("web_url");
						
						int commentsCount = jsonNews.getInt("nb_comments");
						long date = Utils.sDateFormat.parse(strDate).getTime();
						String videoId = jsonNews.optString("video_id", null);
						String videoPosition = jsonNews.optString("video_position", null);
						
						// The last argument is true only for items dated after the newest date
						// stored before this fetch.
						News news = new News(id, date, url, title, start, imageUrl, 
								imageThumbUrl, author, content, commentsCount, 
								id == topNewsId, News.TYPE_NEWS, videoId, videoPosition, date > maxDate);
						news.insert(mContext);
						
						JSONArray jsonTeams = jsonNews.optJSONArray("teams");
						
						if (jsonTeams != null) {
							for (int j = 0; j < jsonTeams.length(); j++) {
								long teamId = jsonTeams.getLong(j);
								
								// Team links use the id read back from the inserted object.
								NewsTeam newsTeam = new NewsTeam(news.getId(), teamId);
								newsTeam.insert(mContext);
							}
						}
					}
				}
				
				JSONArray jsonFlashsCollection = jsonResponse.optJSONArray("flashs");
				
				if (jsonFlashsCollection != null) {
					for (int i = 0; i < jsonFlashsCollection.length(); i++) {
						JSONObject jsonFlash = jsonFlashsCollection.getJSONObject(i);
						
						long id = jsonFlash.getLong("flash_id");
						String title = jsonFlash.getString("title").trim();
						String content = jsonFlash.getString("content").trim();
						String strDate = jsonFlash.getString("date");
						String author = jsonFlash.getString("author");
						String url = webBaseUrl + jsonFlash.getString("web_url");
						
						int commentsCount = jsonFlash.optInt("nb_comments");
						long date = Utils.sDateFormat.parse(strDate).getTime();
						String videoId = jsonFlash.optString("video_id", null);
						String videoPosition = jsonFlash.optString("video_position", null);
						
						// Flashes have no teaser or images and are never marked as the top item.
						News news = new News(id, date, url, title, null, null, 
								null, author, content, commentsCount, false, 
								News.TYPE_FLASH, videoId, videoPosition, date > maxDate);
						news.insert(mContext);
						
						JSONArray jsonTeams = jsonFlash.optJSONArray("teams");
						
						if (jsonTeams != null) {
							for (int j = 0; j < jsonTeams.length(); j++) {
								long teamId = jsonTeams.getLong(j);
								
								NewsTeam newsTeam = new NewsTeam(news.getId(), teamId);
								newsTeam.insert(mContext);
							}
						}
					}
				}
				
				// Reached only after both lists are stored. An exception partway through keeps the
				// items already inserted but reports an error.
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
		// Sent only inside the app process. It carries the feed choice so listeners for either
		// list can ignore the other.
		Intent intent = new Intent(ACTION_GET_NEWS_FINISHED);
		intent.putExtra(EXTRA_NETWORK_RESULT, result);
		intent.putExtra(EXTRA_MY_FM_NEWS, mMyFmNews);
		intent.addCategory(mContext.getPackageName());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
