/*
 * Registers the device with GCM, reports the registration to a web service and caches the outcome
 * in the default shared preferences. init checks its arguments and the constants, cancels any
 * posted push notification, loads the cached registration into fields, then starts RegisterGCMUser
 * off the main thread, which reads those fields. The new ids, the app version and a one-week
 * expiry are stored only when the service answers exactly "1"; any failure stores nothing, so the
 * next init tries again. The one-argument constructor sets only the context, so init must be
 * called before any registration happens.
 */
package com.lantano.gcmunityplugin;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Patterns;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class GCMLantano {
	
	/**
	 * Seven days in milliseconds: 1000 × 3600 × 24 × 7 = 604,800,000, which still fits in int
	 * arithmetic.
	 */
	private static final long EXPIRATION_TIME_MS = 1000 * 3600 * 24 * 7;
	
	private static final String LANTANO_SERVICE_RESPONSE_OK = "1";
	
	private static final int GCM_APP_VERSION_DEFAULT = Integer.MIN_VALUE;
	/**
	 * Long.MIN_VALUE makes a missing expiry count as expired, since the current time is always
	 * greater.
	 */
	private static final long GCM_EXPIRATION_TIME_DEFAULT = Long.MIN_VALUE;
	
	private static final String GCM_ID = "gcm_id";
	private static final String GCM_APP_VERSION = "gcm_app_version";
	private static final String GCM_EXPIRATION_TIME = "gcm_expiration_time";
	private static final String GCM_USER_ID = "gcm_user_id";

	/**
	 * Nine digits, each chosen independently, so leading zeros are possible.
	 */
	private static final int GCM_USER_ID_LENGTH = 9;

	private GoogleCloudMessaging googleCloudMessaging;
	
	private String appName;
	private String gcmId;
	private String gcmUserId;
	private String lantanoServiceURL;
	private int gcmAppVersion;
	private long gcmExpirationTime;
	
	private final Context context;
	
	private SharedPreferences preferences;
	
	public GCMLantano(Context context) {
		this.context = context;
	}
	
	public GCMLantano(Context context, String appName, String lantanoServiceURL) {
		this.context = context;
		init(appName, lantanoServiceURL);
	}
	
	public void init(String appName, String lantanoServiceURL) {
		
		if (appName == null || appName.trim().equals("")) {
    		throw new RuntimeException("You must specify an appName");
    	}
		
		if (lantanoServiceURL == null || lantanoServiceURL.trim().equals("")) {
    		throw new RuntimeException("You must specify a lantanoServiceURL");
    	} else {
    		if (!Patterns.WEB_URL.matcher(lantanoServiceURL).matches()) {
				throw new RuntimeException("The specified lantanoServiceURL is not valid");
    		}
	   	}
		
		if (Constants.NOTIFICATION_GCM_TITLE.trim().equals("")) {
    		throw new RuntimeException("You must specify a notification title into GCMIntentService.class");
    	}
		
    	if (Constants.GCM_SENDER_ID.trim().equals("") | Constants.GCM_SENDER_ID == null) {
    		throw new RuntimeException("You must specify a GCM_SENDER_ID");
    	}
		
		this.appName = appName;
		this.lantanoServiceURL = lantanoServiceURL;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	/*Cancel notification if app is being run*/
    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Removes the notification GCMIntentService posts under the same id.
    	mNotificationManager.cancel(Constants.NOTIFICATION_GCM_ID);
		
		// Fills the fields RegisterGCMUser checks, so it has to run before execute.
		getGcmUserData(context);
		RegisterGCMUser registerGCMUser = new RegisterGCMUser();
		registerGCMUser.execute();
	}
	
	private class RegisterGCMUser extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				if (googleCloudMessaging == null) {
    			
					googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
					
				}
			
				// Registers again when the cached id is empty, the app version changed, the cached
				// data expired or no user id is stored; the version and expiry tests repeat those
				// getGcmUserData already used to blank gcmId.
				if ((gcmId.trim().equals("")) || 
					(getAppVersion(context) != gcmAppVersion) || 
					(System.currentTimeMillis() > gcmExpirationTime) ||
					(gcmUserId.trim().equals(""))) {
				
					// This local shadows the field; the cached id is read through GCMLantano.this
					// on the next line.
					final String gcmId = googleCloudMessaging.register(Constants.GCM_SENDER_ID);
					
					// When GCM hands back the cached id, no user id is made and nothing is sent or
					// stored.
					if (!GCMLantano.this.gcmId.equals(gcmId)) {
					
						gcmUserId = getRandomNumberString(GCM_USER_ID_LENGTH);
					    
					    final URL url = new URL(lantanoServiceURL + "?reg=" + gcmId + "&app=" + URLEncoder.encode(appName, "UTF-8") + "&user=" + gcmUserId);
	
					    final HttpURLConnection con = (HttpURLConnection) url.openConnection();
	
					    // Lines are joined without separators, so a body of "1" followed by a
					    // newline still compares equal to "1".
					    try (final BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
	
					    	final StringBuilder response = new StringBuilder();
					    
					    	String inputLine;
	
					    	while ((inputLine = in.readLine()) != null) {
					    	        response.append(inputLine);
					    	}
					    
					    	// Any other answer leaves the preferences untouched, so the device is
					    	// registered again on the next init.
					    	if (response.toString().equals(LANTANO_SERVICE_RESPONSE_OK)) {
					    		setRegistrationId(context, gcmUserId, gcmId);
					    	}
					    
					    } finally {
					    	con.disconnect();
					    }
					    
					}
					
				}
				
			} catch (Exception e) {
				//Do nothing, success operation will retry
			}
			
			return null;
			
		}
		
	}
	
	
	/*Get stored GCM data to decide whether the device must be registered again*/
	private void getGcmUserData(Context context) {
		
		// Missing entries come back as empty strings or the MIN_VALUE defaults, which the checks
		// below and in RegisterGCMUser treat as stale.
		gcmId = preferences.getString(GCMLantano.GCM_ID, "");
		gcmAppVersion = preferences.getInt(GCMLantano.GCM_APP_VERSION, GCM_APP_VERSION_DEFAULT);
		gcmExpirationTime = preferences.getLong(GCMLantano.GCM_EXPIRATION_TIME, GCM_EXPIRATION_TIME_DEFAULT);
		gcmUserId = preferences.getString(GCMLantano.GCM_USER_ID, "");
		
		//Discard the stored registration id if it is empty, outdated or expired
		gcmId = (gcmId.trim().equals("") || (getAppVersion(context) != gcmAppVersion) || (System.currentTimeMillis() > gcmExpirationTime)) ? "" : gcmId;
		
	}
	
	
	/*Get current app version*/
	private static int getAppVersion(Context context) {
	    
		try {
			
	        final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        
	        return packageInfo.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			// Inside RegisterGCMUser this is swallowed by its catch and only skips registration;
			// called from init through getGcmUserData, it reaches init's caller.
			throw new RuntimeException("App version cannot be found " + e);
		}
		
	}
	
	/*Cache user GCM data*/
	private void setRegistrationId(Context context, String gcmUserId, String googleCloudMessagingId) {
		
		final SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(GCMLantano.GCM_USER_ID, gcmUserId);
	    editor.putString(GCMLantano.GCM_ID, googleCloudMessagingId);
	    editor.putInt(GCMLantano.GCM_APP_VERSION, getAppVersion(context));
	    // Expiry is one week from the moment of storing, e.g. stored at t ms, stale after t +
	    // 604,800,000.
	    editor.putLong(GCMLantano.GCM_EXPIRATION_TIME, (System.currentTimeMillis() + EXPIRATION_TIME_MS));
	    // commit writes to storage synchronously; this runs on the background thread of
	    // RegisterGCMUser.
	    editor.commit();
	    
	}
	
	
	/*Generate a random numeric string*/
	private String getRandomNumberString(int length) {
	    
	    final Random rnd = new Random();
	    final StringBuilder sb = new StringBuilder(length);
	    final String numberChars = "0123456789";
	    
	    for(int i = 0; i < length; i++) {
	        // Each position draws an index from 0 to 9 into the digit string, e.g. length 9 gives
	        // something like "042913857".
	        sb.append(numberChars.charAt(rnd.nextInt(numberChars.length())));
	    }
	    
	    return sb.toString();
	    
	}
	
}
