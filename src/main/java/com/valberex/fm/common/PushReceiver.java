/*
 * Receives push broadcasts with type, message and id extras, and queues a background job for each
 * match, news or flash push. News and flash pushes share one job that fetches the item from the
 * web service, stores it with its team links if it is not already stored, then posts a
 * notification that opens HomeActivity with the item and sends analytics hits. Match pushes fetch
 * the match through GetMatchTask and notify only when both teams are known locally. Every job runs
 * on one static single-thread executor, so jobs from all broadcasts run one after another in the
 * order they were submitted.
 */
package com.valberex.fm.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valberex.fm.R;
import com.valberex.fm.objects.Championship;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.NewsTeam;
import com.valberex.fm.objects.Team;
import com.valberex.fm.tasks.GetMatchTask;
import com.valberex.fm.ui.HomeActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver implements Constants {

	/**
	 * Static, so it is shared by every receiver instance; network and database work stays off the
	 * broadcast thread and runs one job at a time.
	 */
	private static final ExecutorService sThreadPool = Executors.newSingleThreadExecutor();
	
	private static final String TYPE_MATCH = "match";
	private static final String TYPE_NEWS = "news";
	private static final String TYPE_FLASH = "flash";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String type = intent.getStringExtra(EXTRA_TYPE);
			String message = intent.getStringExtra(EXTRA_MESSAGE);
			// A missing or non-numeric id makes parseLong throw; the catch below swallows it and
			// nothing is queued.
			long id = Long.parseLong(intent.getStringExtra(EXTRA_ID));
			
			// Ids of zero or less, and types other than the three constants, are dropped without
			// any notification.
			if (id > 0) {
				if (TYPE_MATCH.equals(type)) {
					sThreadPool.submit(new MatchNotificationBuilder(context, id, message));
				}
				else if (TYPE_NEWS.equals(type)) {
					sThreadPool.submit(new NewsFlashBuilder(context, id, message, false));
				}
				else if (TYPE_FLASH.equals(type)) {
					sThreadPool.submit(new NewsFlashBuilder(context, id, message, true));
				}
			}			
		}
		catch(Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * One job per news or flash push; the flash flag picks the endpoint, the JSON keys and the
	 * stored type, and everything from building the notification onward is shared.
	 */
	private class NewsFlashBuilder implements Runnable {
		private NotificationManager mNotificationManager;
		
		private Context mContext;
		private String mMessage;
		private boolean mIsFlash;
		private long mId;
		
		public NewsFlashBuilder(Context context, long id, String message, boolean isFlash) {
			// The notification manager is looked up on the receiving thread when the job is built,
			// not when it runs.
			mNotificationManager = (NotificationManager) 
	                context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			mContext = context;
			mMessage = message;
			mIsFlash = isFlash;
			mId = id;
		}
		
		@Override
		public void run() {
			try {
    			// For flash id 42 this gives URL_WS + PATH_WS_GET_A_FLASH +
    			// "?application_id=<app_id>&flash_id=42".
    			StringBuffer strUrl = new StringBuffer(URL_WS);
    			News news=null;
    			
    			if (mIsFlash) {
    				strUrl.append(PATH_WS_GET_A_FLASH);
    				strUrl.append("?application_id="+mContext.getString(R.string.app_id));
    				strUrl.append("&flash_id="+mId);
    				
    				// A null response leaves news null, so no notification is shown.
    				JSONObject jsonResponse = Utils.getJsonObject(strUrl);        		
            		if (jsonResponse != null) {
            			String webBaseUrl = jsonResponse.getString("web_base_url");
    					
    					JSONObject jsonFlash = jsonResponse.getJSONObject("flash");
    					
	    				// The id from the response, not mId, is used for the lookup and for
	    				// storage.
	    				long id = jsonFlash.getLong("flash_id");
	    				
	    				// An item that is already stored is reused as is, so a repeated push adds
	    				// no duplicate rows but still raises a notification.
	    				news = News.getById(mContext, id, TYPE_FLASH);
	    				if (news == null) {
	    					String title = jsonFlash.getString("title").trim();
	    					String content = jsonFlash.getString("content").trim();
	    					String strDate = jsonFlash.getString("date");
	    					String author = jsonFlash.getString("author");
	    					String url  = webBaseUrl + jsonFlash.getString("web_url");
	    					// A missing comment count becomes 0 here, while the news branch uses
	    					// getInt and fails on a missing count.
	    					int commentsCount = jsonFlash.optInt("nb_comments");
	    					// A date that does not parse throws before insert, so nothing is
	    					// stored and no notification is shown.
	    					long date = Utils.sDateFormat.parse(strDate).getTime();
	    					String videoId = jsonFlash.optString("video_id", null);
	    					String videoPosition = jsonFlash.optString("video_position",null);
	    					
	    					// Flash items have no intro text, image or thumbnail, so those fields
	    					// are null.
	    					news = new News(id, date, url, title, null, null, null, author, content, commentsCount, false, TYPE_FLASH, videoId, videoPosition,false);
	    					news.insert(mContext);
	    					
	    					JSONArray jsonTeams = jsonFlash.optJSONArray("teams");        						
	    					if (jsonTeams != null) {
	        					for (int j=0; j<jsonTeams.length(); j++) {
	        						long teamId = jsonTeams.getLong(j);
	        						// Each team id in the optional teams array is linked to the
	        						// stored item; with no array, no links are made.
	        						new NewsTeam(news.getId(), teamId).insert(mContext);
	        					}
	        				}
	    				}
    				}
    			}
    			else {
    				strUrl.append(PATH_WS_GET_A_NEWS);    				
    				strUrl.append("?application_id="+mContext.getString(R.string.app_id));
    				strUrl.append("&news_id="+mId);
    				
    				JSONObject jsonResponse = Utils.getJsonObject(strUrl);        		
            		if (jsonResponse != null) {
    					String thumbBaseUrl = jsonResponse.getString("news_thumbs_img_base_url");
    					String imageBaseUrl = jsonResponse.getString("news_img_base_url");
    					String webBaseUrl = jsonResponse.getString("web_base_url");
    					
    					JSONObject jsonNews = jsonResponse.getJSONObject("news");
    					
	    				long id = jsonNews.getLong("news_id");
	    				
	    				news = News.getById(mContext, id, TYPE_NEWS);
	    				if (news == null) {
	    					String title = jsonNews.getString("title").trim();
	    					String start = jsonNews.getString("start").trim();
	    					String content = jsonNews.getString("content").trim();
	    					String strDate = jsonNews.getString("date");
	    					String author = jsonNews.getString("author");
	    					// The single image_filename is joined to two base URLs to give both
	    					// the full image and the thumbnail.
	    					String image = imageBaseUrl + jsonNews.getString("image_filename");
	    					String thumb = thumbBaseUrl + jsonNews.getString("image_filename");
	    					String url  = webBaseUrl + jsonNews.getString("web_url");
	    					int commentsCount = jsonNews.getInt("nb_comments");
	    					long date = Utils.sDateFormat.parse(strDate).getTime();
	    					String videoId = jsonNews.optString("video_id", null);
	    					String videoPosition = jsonNews.optString("video_position",null);
	    					
	    					news = new News(id, date, url, title, start, image, thumb, author, content, commentsCount, false, TYPE_NEWS, videoId, videoPosition, false);
	    					news.insert(mContext);
	    					
	    					JSONArray jsonTeams = jsonNews.optJSONArray("teams");        						
	    					if (jsonTeams != null) {
	        					for (int j=0; j<jsonTeams.length(); j++) {
	        						long teamId = jsonTeams.getLong(j);
	        						new NewsTeam(news.getId(), teamId).insert(mContext);
	        					}
	        				}
	    				}
    				}
    			}
    			
    			// Reached with a non-null item only when the fetch succeeded, whether the item was
    			// new or already stored.
    			if (news != null) {    				
    				NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
    				builder.setContentTitle(mContext.getString(R.string.app_name));        			
    				builder.setDefaults(Notification.DEFAULT_ALL);        			
    				builder.setSmallIcon(R.drawable.ic_launcher);                
    		    	builder.setContentText(mMessage);
    		    	builder.setAutoCancel(true);
    		    	
    		    	Intent homeIntent = new Intent(mContext, HomeActivity.class);
    		    	homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);   
    		    	homeIntent.putExtra(EXTRA_NEWS, news);
    		    	// The current time truncated to int serves as the request code, so each
    		    	// pending intent stays separate and one push's extras do not replace
    		    	// another's.
    		    	PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);		    	
    		    	builder.setContentIntent(pIntent);
    		    	
    		    	// sendAnalytics swallows its own exceptions, so an analytics failure cannot
    		    	// stop notify.
    		    	sendAnalytics(Utils.getTracker(mContext), news);
    		    	// The time-based id keeps earlier notifications; two posts in the same
    		    	// millisecond share an id, and the second replaces the first.
    		    	mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());
    			}
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
		}
		
		public void sendAnalytics(Tracker tracker, News news) {
			try {
				String screenName;			
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				
				// Any type other than news, which here means flash, is counted under the Flash
				// category.
				if (news.getType().equals(TYPE_NEWS)) {
					builder.setCategory("News");
					screenName = "/Push/News";
				}
				else {
					builder.setCategory("Flash");
					screenName = "/Push/Flash";
				}
				
				builder.setAction("Push");            
				builder.setLabel(news.getTitle());
				
				tracker.setScreenName(screenName);
				// The screen name is set first so that both the screen view and the event are
				// recorded under it.
				tracker.send(new HitBuilders.AppViewBuilder().build());
				tracker.send(builder.build());		
			}
			catch(Exception e) {}	
		}
	}
	
	/**
	 * One job per match push; it builds a notification with a bundled tone once both teams of the
	 * fetched match are stored locally.
	 */
	private class MatchNotificationBuilder implements Runnable {
		private NotificationManager mNotificationManager;
		
		private Context mContext;
		private String mMessage;
		private long mId;
		
		public MatchNotificationBuilder(Context context, long id, String message) {
			mNotificationManager = (NotificationManager) 
	                context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			mContext = context;
			mMessage = message;
			mId = id;
		}
		
		@Override
		public void run() {
			// The fetch is synchronous and runs on the executor thread.
			NetworkResponse response = GetMatchTask.getMatch(mContext, mId);
			LiveMatch match = (LiveMatch) response.getObject();
			// Only a RESULT_OK response goes on to the team lookups and the notification.
			if (response.getResult() == Activity.RESULT_OK) {
				Team team1 = Team.getById(mContext, match.getTeam1Id());
				Team team2 = Team.getById(mContext, match.getTeam2Id());
				
				if (team1 != null && team2 != null) {
					// Builds an android.resource URI from the package name and raw resource id, so
					// the bundled tone plays.
					Uri soundUri = Uri.parse("android.resource://"+mContext.getPackageName()+"/"+R.raw.tone); 
    				
    				NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
    				
    				// The default sound is left out of the defaults, so the custom sound set below
    				// is the one used.
    				builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);        			
            		builder.setContentTitle(mContext.getString(R.string.app_name));            		            		
            		builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);        			
            		builder.setSmallIcon(R.drawable.ic_launcher);                
            		builder.setContentText(mMessage);
            		builder.setAutoCancel(true);
            		
            		Intent homeIntent = new Intent(mContext, HomeActivity.class);
            		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            		// Only the match id is passed; HomeActivity is given no match object.
            		homeIntent.putExtra(EXTRA_MATCH_ID, mId);
            		PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);	    	
            		builder.setContentIntent(pIntent);
            		
            		mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());
    				
            		// Unlike news, analytics is sent after the notification is posted.
            		sendAnalytics(Utils.getTracker(mContext), match, team1, team2);
				}
			}
		}
		
		public void sendAnalytics(Tracker tracker, LiveMatch match, Team t1, Team t2) {
			try {
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
					
				Championship championship = Championship.getById(mContext, match.getChampionshipId());
				// The label is set only when the championship and both teams are found; otherwise
				// the event goes out with no label.
				if (match != null && championship != null && t1  != null && t2 != null) {
					builder.setLabel(championship.getName() + ": " + t1.getName() + " - " + t2.getName());
				}
				
				builder.setCategory("Match");
				builder.setAction("Push");
				
				tracker.setScreenName("/Push/Match");
				tracker.send(new HitBuilders.AppViewBuilder().build());
				tracker.send(builder.build());			
			}
			catch(Exception e) {}
		}
	}
	
}
