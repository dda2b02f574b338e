/*
 * Collects the shared names the app uses: a base service address and endpoint paths, stored-value
 * keys, JSON field names, action and extra names, request parameter names and analytics keys.
 * Fields declared in an interface are implicitly public static final, so any class can read them
 * directly or by implementing the interface. Every value is matched as an exact string or int, so
 * the code that writes a value and the code that reads it must use the same constant.
 */
package com.valberex.fm.common;

public interface Constants {

	public static final String URL_WS						= "https://tablet.sportsfeed.example/";
	/**
	 * A complete request with its field list and a limit of 50 results fixed in the query string,
	 * so changing the fields or the count means editing this literal.
	 */
	public static final String URL_GET_BUZZ_VIDEOS			= "https://api.dailymotion.com/user/demochannel/videos?fields=embed_url,embed_html,title,id,created_time,url,audience,views_total,id,thumbnail_medium_url&limit=50";
	public static final String URL_DAILYMOTION_EMBED		= "http://www.dailymotion.com/embed/video/%s";
	
	/**
	 * Several endpoint values differ from their constant names, e.g. PATH_WS_GET_COUNTRY_LIVES is
	 * api_list_results and PATH_WS_GET_MYFM_NEWS is api_list_all_myfm, so trace a server call by
	 * its value.
	 */
	public static final String PATH_WS_CONNECT_USER			= "api_connect_user";
	public static final String PATH_WS_CHANGE_LANGUAGE		= "api_change_user_lang";
	public static final String PATH_WS_GET_CLUBS			= "api_list_clubs";
	public static final String PATH_WS_GET_CLUB				= "api_get_club";
	public static final String PATH_WS_GET_NEWS				= "api_list_news";
	public static final String PATH_WS_GET_A_NEWS			= "api_get_news";
	public static final String PATH_WS_GET_A_FLASH			= "api_get_flash";
	public static final String PATH_WS_GET_TOP_LIVES		= "api_list_top_lives";
	public static final String PATH_WS_GET_LIVES			= "api_list_lives";
	public static final String PATH_WS_GET_MATCH			= "api_get_match";
	public static final String PATH_WS_GET_COUNTRY_LIVES	= "api_list_results";
	public static final String PATH_WS_GET_MYFM_NEWS		= "api_list_all_myfm";
	public static final String PATH_WS_GET_PARTNER_INFOS	= "api_get_partner_infos";
	public static final String PATH_WS_PUSH_MATCH			= "api_push_match_register";
		
	/**
	 * Changing one of these strings makes lookups use the new string, so anything already stored
	 * under the old one is no longer found.
	 */
	public static final String STORAGE_APP				= "app";
	public static final String STORAGE_KEY_DEVICE_ID	= "device_id";
	public static final String STORAGE_KEY_USER_ID		= "user_id";
	public static final String STORAGE_KEY_LANGUAGE		= "language";
	public static final String STORAGE_KEY_LANGUAGE_CHANGED	= "language_changed";
	public static final String STORAGE_KEY_FACEBOOK_ID	= "facebook_id";
	public static final String STORAGE_KEY_NEXT_TEAMS_UPDATE	= "next_teams_update";
	public static final String STORAGE_KEY_FIRST_START	= "first_start";
	public static final String STORAGE_KEY_APP_DESTROYED	= "app_destroyed";
	public static final String STORAGE_KEY_FONT_SIZE		= "font_size";
	public static final String STORAGE_KEY_PUSH_ID			= "push_id";
	public static final String STORAGE_KEY_PUSH_PROJECT_ID	= "push_project_id";
	public static final String STORAGE_KEY_PARTNER_NAME			= "partner_name";
	public static final String STORAGE_KEY_PARTNER_LINK			= "partner_link";
	public static final String STORAGE_KEY_PARTNER_FLASH_HTML	= "partner_flash_html";
	public static final String STORAGE_KEY_PARTNER_NEWS_HTML	= "partner_news_html";
	public static final String STORAGE_KEY_PARTNER_MATCH_HTML	= "partner_match_html";
	public static final String STORAGE_KEY_PARTNER_LAND_IMAGE	= "partner_land_image";
	public static final String STORAGE_KEY_PARTNER_PORT_IMAGE	= "partner_port_image";
	
	/**
	 * Several of these equal STORAGE_KEY_ values (user_id, facebook_id, device_id, push_id) but
	 * are separate constants, so editing one leaves the other unchanged.
	 */
	public static final String JSON_KEY_TEAMS				= "teams";
	public static final String JSON_KEY_USER_ID				= "user_id";
	public static final String JSON_KEY_FACEBOOK_ID			= "facebook_id";
	public static final String JSON_KEY_DEVICE_ID			= "device_id";
	public static final String JSON_KEY_FM_TEAM_ID			= "fm_team_id";
	public static final String JSON_KEY_DEVICE_OS			= "device_os";
	public static final String JSON_KEY_APP_VERSION			= "app_version";
	public static final String JSON_KEY_PUSH_NEWS			= "receive_push_news";
	public static final String JSON_KEY_PUSH_LIVE			= "receive_push_live";
	public static final String JSON_KEY_PUSH_ID				= "push_id";
	
	/**
	 * Action and extra names carry the package prefix so they stay distinct from names used by
	 * other code; a listener matches only on exactly the same string.
	 */
	public static final String ACTION_CONNECT_USER_FINISHED		= "com.valberex.fm.action.CONNECT_USER_FINISHED";
	public static final String ACTION_GET_CLUB_FINISHED			= "com.valberex.fm.action.GET_CLUB_FINISHED";
	public static final String ACTION_GET_CLUBS_FINISHED		= "com.valberex.fm.action.GET_CLUBS_FINISHED";
	public static final String ACTION_GET_NEWS_FINISHED			= "com.valberex.fm.action.GET_NEWS_FINISHED";
	public static final String ACTION_GET_VIDEOS_FINISHED		= "com.valberex.fm.action.GET_VIDEOS_FINISHED";
	public static final String ACTION_GET_VIDEO_DETAILS_FINISHED= "com.valberex.fm.action.GET_VIDEO_DETAILS_FINISHED";
	public static final String ACTION_GET_TOP_LIVES_FINISHED	= "com.valberex.fm.action.GET_TOP_LIVES_FINISHED";
	public static final String ACTION_GET_MATCH_FINISHED		= "com.valberex.fm.action.GET_MATCH_FINISHED";
	public static final String ACTION_GET_PARTNER_INFOS_FINISHED = "com.valberex.fm.action.GET_PARTNER_INFOS_FINISHED";
	public static final String ACTION_PUSH_MATCH_REGISTER_FINISHED = "com.valberex.fm.action.PUSH_MATCH_REGISTER_FINISHED";
	public static final String ACTION_GET_COUNTRY_LIVES_FINISHED= "com.valberex.fm.action.GET_COUNTRY_LIVES_FINISHED";
	public static final String EXTRA_MATCH_ID					= "com.valberex.fm.extra.MATCH_ID";
	public static final String EXTRA_NETWORK_RESULT				= "com.valberex.fm.extra.NETWORK_RESULT";
	public static final String EXTRA_CLUB_ID					= "com.valberex.fm.extra.CLUB_ID";
	public static final String EXTRA_URL						= "com.valberex.fm.extra.URL";
	public static final String EXTRA_CHAMPIONSHIP_ID			= "com.valberex.fm.extra.CHAMPIONSHIP_ID";
	public static final String EXTRA_COUNTRY_ID					= "com.valberex.fm.extra.COUNTRY_ID";
	public static final String ACTION_GET_LIVES_FINISHED		= "com.valberex.fm.action.GET_LIVES_FINISHED";
	public static final String EXTRA_LIVES_ACTION				= "com.valberex.fm.extra.LIVES_ACTION";
	/**
	 * Two distinct ints, 1 and 2; neither uses 0.
	 */
	public static final int LIVES_START = 1;
	public static final int LIVES_STOP = 2;
	/**
	 * The MESSAGE_WHAT_ codes are distinct ints 0 to 3 but not in declaration order: GET_TOP_LIVES
	 * is 0 and GET_LIVES is 3, so a new code must avoid 0 through 3 to stay distinct.
	 */
	public static final int MESSAGE_WHAT_GET_NEWS = 1;
	public static final int MESSAGE_WHAT_GET_VIDEOS = 2;
	public static final int MESSAGE_WHAT_GET_TOP_LIVES = 0;
	public static final int MESSAGE_WHAT_GET_LIVES = 3;
	/**
	 * Further action names under the same prefix, without the _FINISHED suffix.
	 */
	public static final String ACTION_FONT_SIZE_CHANGED	= "com.valberex.fm.action.FONT_SIZE_CHANGED";
	public static final String ACTION_NEWS_PAGE_CHANGED		= "com.valberex.fm.action.NEWS_PAGE_CHANGED";
	public static final String ACTION_OPEN_LIVES				= "com.valberex.fm.action.OPEN_LIVES";
	public static final String ACTION_OPEN_CLOSE_MYFM		= "com.valberex.fm.action.OPEN_CLOSE_MYFM";
	public static final String ACTION_MY_FM_UPDATED			= "com.valberex.fm.action.MY_FM_UPDATED";
	
	
	/**
	 * Four values carry an fm_ prefix that their constant names omit, e.g. PARAM_TEAM_ID sends
	 * fm_team_id, the same string as JSON_KEY_FM_TEAM_ID.
	 */
	public static final String PARAM_APPLICATION_ID = "application_id";
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_TEAMS_ID = "teams_id";
	public static final String PARAM_COUNTRY_ID = "fm_country_id";
	public static final String PARAM_CHAMPIONSHIP_ID = "fm_championship_id";
	public static final String PARAM_ROUND_ID = "fm_round_id";
	public static final String PARAM_TEAM_ID = "fm_team_id";
	public static final String PARAM_FLASH_ID  = "flash_id";
	public static final String PARAM_MATCH_ID = "match_id";
	
	/**
	 * EXTRA_ID, EXTRA_TYPE, EXTRA_SHOW_BACK and EXTRA_MESSAGE are short plain words, unlike
	 * EXTRA_NEWS and EXTRA_ROUND_ID, which carry the package prefix.
	 */
	public static final String EXTRA_ID							= "id";
	public static final String EXTRA_TYPE						= "type";
	public static final String EXTRA_NEWS						= "com.valberex.fm.extra.NEWS";
	public static final String EXTRA_SHOW_BACK					= "show_back";
	public static final String EXTRA_MESSAGE					= "message";
	public static final String EXTRA_ROUND_ID					= "com.valberex.fm.extra.ROUND_ID";
	
	/**
	 * More parameter names, declared apart from the PARAM_ group above but used the same way.
	 */
	public static final String PARAM_NEWS_ID = "news_id";
	public static final String PARAM_ACTION = "action";
	
	/**
	 * The leading ampersand is part of each analytics key, so code reading or writing these keys
	 * must use the full string with the & included.
	 */
	public static final String ANALYTICS_KEY_NEWS = "&news";
	public static final String ANALYTICS_KEY_TEAM = "&team";
	public static final String ANALYTICS_KEY_CHAMPIONSHIP = "&championship";
	public static final String ANALYTICS_KEY_COUNTRY = "&country";
	public static final String ANALYTICS_KEY_MATCH = "&match";
	public static final String ANALYTICS_KEY_ROUND = "&round";
	
	/**
	 * A plain word with no prefix, so it equals any other use of the literal root.
	 */
	public static final String BACK_ROOT			= "root";

	/**
	 * Extras for the MyFM flow, prefixed like the other package-scoped extras.
	 */
	public static final String EXTRA_MY_FM_NEWS						= "com.valberex.fm.extra.MY_FM_NEWS";
	public static final String EXTRA_MY_FM_STEP						= "com.valberex.fm.extra.MY_FM_STEP";
}
