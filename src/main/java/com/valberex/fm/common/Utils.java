package com.valberex.fm.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valberex.fm.R;
import com.valberex.fm.objects.Team;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Static helpers shared by the whole app: network, dates, executors, language, look and caches.
 */
public class Utils implements Constants {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final String DARK_FILTER_TAG = "dark_filter";

	/**
	 * Format of every date the web service sends. parse is synchronized because the tasks and
	 * PushReceiver parse from several threads at once.
	 */
	public static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US) {
		@Override
		public synchronized Date parse(String source, ParsePosition pos) {
			return super.parse(source, pos);
		}
	};

	/**
	 * A plain HashMap, read and written only inside synchronized (sExecutors).
	 */
	private static final Map<Class<?>, Executor> sExecutors = new HashMap<Class<?>, Executor>();
	/**
	 * Concurrent because tasks fill it from their threads while the UI reads it. Neither a null id
	 * nor a null team can go in.
	 */
	private static final Map<Long, Team> sTeams = new ConcurrentHashMap<Long, Team>();
	private static final DisplayImageOptions sDisplayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
	private static Tracker sTracker;

	// ============================================ NETWORK ============================================
	public static JSONObject getJsonObject(StringBuffer url) throws IOException {
		return getJsonObject(url, null);
	}

	/**
	 * Posts body as JSON when it is not null, or else makes a GET. Throws IOException when the
	 * server cannot be reached; returns null when its answer is not a 2xx JSON object.
	 */
	public static JSONObject getJsonObject(StringBuffer url, byte[] body) throws IOException {
		// openConnection, getResponseCode and reading the body throw IOException when the host
		// cannot be reached or times out; that goes to the caller.
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		try {
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// The length is declared up front, so the body is streamed and not buffered, and
				// exactly body.length bytes must be written.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = connection.getResponseCode();
			// Any status outside 200..299 counts as no answer, without reading the error body.
			if (code < 200 || code >= 300) {
				return null;
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			copy(connection.getInputStream(), answer);
			String text = answer.toString("UTF-8").trim();
			// An empty body gives null. Text that is not a JSON object makes JSONObject throw,
			// which the catch also turns into null.
			return text.length() == 0 ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Returns true only when the whole body of a 2xx answer was written to destination; a partial
	 * file is deleted.
	 */
	public static boolean downloadFile(String url, File destination) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		boolean done = false;
		try {
			int code = connection.getResponseCode();
			if (code >= 200 && code < 300) {
				OutputStream out = new FileOutputStream(destination);
				try {
					long written = copy(connection.getInputStream(), out);
					// A length of -1 means the server sent none, and then any full read counts as
					// done. Otherwise, for example, 1000 bytes written against a declared 1200 is
					// a failure.
					done = connection.getContentLength() < 0 || written == connection.getContentLength();
				} finally {
					out.close();
				}
			}
		} finally {
			connection.disconnect();
			if (!done) {
				// Also runs when copy throws or the status is not 2xx, so no partial or stale file
				// is left at destination.
				destination.delete();
			}
		}
		return done;
	}

	/**
	 * Closes in but not out; the caller owns out. Returns the number of bytes copied.
	 */
	private static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long count = 0;
		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				count += read;
			}
		} finally {
			in.close();
		}
		return count;
	}

	// ============================================= DATES =============================================
	/**
	 * Local midnight at the start of the day holding date.
	 */
	public static long getDayTimestamp(long date) {
		// Uses the default time zone, so the same instant can give different midnights on devices
		// set to different zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static String newsDateToString(Context context, long date) {
		return DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * The time of day only.
	 */
	public static String flashDateToString(Context context, long date) {
		return DateFormat.getTimeFormat(context).format(new Date(date));
	}

	// ============================================ THREADS ============================================
	/**
	 * One serial executor per task class, so runs of the same task never overlap while different
	 * tasks run side by side.
	 */
	public static Executor getExecutorForTask(Class<?> taskClass) {
		synchronized (sExecutors) {
			Executor executor = sExecutors.get(taskClass);
			if (executor == null) {
				// The executors are never shut down, so each one's thread lives as long as the
				// process.
				executor = Executors.newSingleThreadExecutor();
				sExecutors.put(taskClass, executor);
			}
			return executor;
		}
	}

	// ========================================== ANALYTICS ============================================
	public static synchronized Tracker getTracker(Context context) {
		if (sTracker == null) {
			sTracker = new Tracker();
		}
		return sTracker;
	}

	// =========================================== LANGUAGE ============================================
	/**
	 * Applies the language stored under "language" to the resources of context and of the
	 * application, so tasks and services read the same edition. Without one the device's stays.
	 */
	public static void setLanguage(Context context) {
		String language = SimpleStorage.getString(context, STORAGE_KEY_LANGUAGE, null);
		if (language != null) {
			Locale locale = new Locale(language);
			// Also changes the JVM default locale, which formats that use no explicit locale then
			// follow.
			Locale.setDefault(locale);
			setLocale(context.getResources(), locale);
			setLocale(context.getApplicationContext().getResources(), locale);
		}
	}

	private static void setLocale(Resources res, Locale locale) {
		// Skips updateConfiguration when the locale is already set, since that call refreshes
		// every resource.
		if (!locale.equals(res.getConfiguration().locale)) {
			// The configuration is copied, so the live one is changed only through
			// updateConfiguration.
			Configuration config = new Configuration(res.getConfiguration());
			config.setLocale(locale);
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	// ============================================== UI ===============================================
	/**
	 * No font is shipped with the app, so the system's regular and bold faces are used.
	 */
	public static Typeface getTypeFace(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getTypeFaceBold(Context context) {
		return Typeface.DEFAULT_BOLD;
	}

	/**
	 * Synchronized so init runs once. The application context keeps the loader from holding an
	 * activity.
	 */
	public static synchronized ImageLoader getImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return imageLoader;
	}

	public static DisplayImageOptions getImageLoaderDisplayOptions() {
		return sDisplayOptions;
	}

	/**
	 * Height in pixels of a news image when newsPerLine images share the screen width, at a 3:2
	 * ratio.
	 */
	public static int getNewsImageHeight(Context context, int newsPerLine) {
		// The division comes first: with a 1280 px width and 2 per line, 1280 / 2 = 640, then 640
		// * 2 / 3 = 426. A newsPerLine of 0 throws ArithmeticException.
		return context.getResources().getDisplayMetrics().widthPixels / newsPerLine * 2 / 3;
	}

	/**
	 * Lays a dark image over the whole window; a tap on it goes to listener. Only one filter is
	 * kept at a time.
	 */
	public static void addDarkFilterOnWindow(Activity activity, View.OnClickListener listener) {
		// Removing first keeps the decor view to a single tagged filter, which the remove method
		// can then find.
		removeDarkFilterOnWindow(activity);
		ImageView filter = new ImageView(activity);
		filter.setTag(DARK_FILTER_TAG);
		// An ARGB colour: black at alpha 0x99, about 60 % opaque.
		filter.setBackgroundColor(0x99000000);
		filter.setOnClickListener(listener);
		((ViewGroup) activity.getWindow().getDecorView()).addView(filter,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static void removeDarkFilterOnWindow(Activity activity) {
		View filter = activity.getWindow().getDecorView().findViewWithTag(DARK_FILTER_TAG);
		if (filter != null) {
			((ViewGroup) filter.getParent()).removeView(filter);
		}
	}

	/**
	 * Returns the HTML of a page embedding the Facebook comments plugin for url, in the app's
	 * language; null without a url.
	 */
	public static String buildFacebookCommentsHtml(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Locale locale = context.getResources().getConfiguration().locale;
		// A locale without a country reuses its language, so "fr" gives fr_FR.
		String country = locale.getCountry().length() > 0 ? locale.getCountry() : locale.getLanguage().toUpperCase(Locale.US);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head><body>"
				+ "<div id=\"fb-root\"></div>"
				+ "<script src=\"https://connect.facebook.net/" + locale.getLanguage() + "_" + country
				+ "/sdk.js#xfbml=1&version=v2.4&appId=" + context.getString(R.string.fb_app_id) + "\"></script>"
				+ "<div class=\"fb-comments\" data-href=\"" + TextUtils.htmlEncode(url)
				+ "\" data-width=\"100%\" data-numposts=\"10\"></div>"
				+ "</body></html>";
	}

	// ============================================ CACHES =============================================
	/**
	 * The cache keeps the very instance it was given, so changes made to a cached team are seen by
	 * every later Team.getById.
	 */
	public static Team getCachedTeam(long teamId) {
		return sTeams.get(teamId);
	}

	public static void putTeamInCache(Team team) {
		// A second team with the same id replaces the first. A null team throws on getId.
		sTeams.put(team.getId(), team);
	}

	// ============================================= DEVICE ============================================
	/**
	 * An id made once on this device and kept under "device_id".
	 */
	public static synchronized String getDeviceId(Context context) {
		String deviceId = SimpleStorage.getString(context, STORAGE_KEY_DEVICE_ID, null);
		// Synchronized with this check, so two threads can never make and store two different ids.
		if (deviceId == null) {
			// A random UUID without its dashes gives 32 hex characters.
			deviceId = UUID.randomUUID().toString().replace("-", "");
			SimpleStorage.setString(context, STORAGE_KEY_DEVICE_ID, deviceId);
		}
		return deviceId;
	}

	public static String getVersionName(Context context) throws NameNotFoundException {
		// Throws NameNotFoundException when the package is not installed, which the caller must
		// handle.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
