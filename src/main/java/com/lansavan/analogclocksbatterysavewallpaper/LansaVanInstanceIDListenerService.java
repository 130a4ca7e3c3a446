/*
 * Keeps the push server and Firebase topic subscriptions in step with the device's Firebase token.
 * On refresh, storeToken compares the new token with the one saved in the FCM preferences. Only a
 * new, non-empty token is posted to the push server as a form and then saved, so a failed post
 * leaves the old token in place. syncLocale then subscribes to the locale-prefixed topics, and the
 * Settings flag sentTokenToServer records whether the whole step finished without an exception.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LansaVanInstanceIDListenerService extends FirebaseInstanceIdService {
	/**
	 * Topic suffixes; each is joined to the locale code, so a locale resource of de gives
	 * de_global, de_update, de_new_clockface and de_ads.
	 */
	private static final String[] topics = {"global","update","new_clockface","ads"};
	/**
	 * Push server address; a run points it elsewhere with -Dpush.server.url=... or by setting this field.
	 */
	public static String PUSH_SERVER_URL = System.getProperty("push.server.url", "http://push-server.example/gcm/gcm.php");
	/**
	 * Called when the InstanceID token is updated.
	 */

	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d("LansaVanInstanceIDLS", "Refreshed token: " + refreshedToken);

		storeToken(refreshedToken);
	}

	private void storeToken(String token) {
		SharedPreferences preferences = getSharedPreferences("FCM",MODE_PRIVATE);

		SharedPreferences settings_preferences = getSharedPreferences("Settings",MODE_PRIVATE);

		try {
			// Stored Token
			String storedToken = preferences.getString("LansaVanInstanceIDLS", "");

			// An unchanged token skips the post, but locale sync still runs and the sent flag is
			// still set to true.
			if("".equals(token) || storedToken.equals(token)) {
				//No need to register new token and no need to save incoming token
				Log.w("FCMRegistrationService","Old token");
			}
			else 		{
				registerToken(token);
				// Save token in preferences
				preferences.edit().putString("LansaVanInstanceIDLS",token).apply();

			}

			syncLocale(preferences);
			//Sent flag to preferences
			if(settings_preferences!=null)
				settings_preferences.edit().putBoolean("sentTokenToServer", true)
						.apply();
		} catch (Exception e) {
			Log.e("LansaVanInstanceIDLS", "Failed to complete token refresh", e);

			if(settings_preferences!=null)
				settings_preferences.edit().putBoolean("sentTokenToServer", false)
						.apply();
		}


	}

	/**
	 * Compares the saved locale with the current locale resource. On first run it just saves it;
	 * on a change it unsubscribes from every topic of the old locale before saving the new one.
	 * Either way it then subscribes to the current locale's topics, repeating any existing
	 * subscriptions.
	 */
	private void syncLocale(SharedPreferences preferences ) {
		// Get stored locale
		String storedLocale = preferences.getString("locale","");

		FirebaseMessaging topicManager = FirebaseMessaging.getInstance();
		String currentLocale = getString(R.string.locale);

		if(storedLocale.length()==0) {
			// just store locale
			preferences.edit().putString("locale",currentLocale).apply();
			storedLocale = currentLocale;
		}
		else
		{// we already have stored locale, compare

			// If stored and current locale is different update topic list
			if(!storedLocale.equals(currentLocale))
			{
				// Unsubscribe for old locale
				updateTopics(topicManager,storedLocale,false);

				// Save new locale
				preferences.edit().putString("locale",currentLocale).apply();
				storedLocale = currentLocale;

			}

		}

		// Subscribe for topic list
		updateTopics(topicManager,storedLocale,true);
	}

	private void updateTopics(FirebaseMessaging topicManager, String locale, boolean subscribe) {
		if(subscribe) {
			for (String topic : topics) {
				// subscribe
				topicManager.subscribeToTopic(locale+"_"+topic);
			}
		}else {
			for (String topic : topics) {
				// Unsubscribe
				topicManager.unsubscribeFromTopic(locale+"_"+topic);
			}
		}
	}

	private void registerToken(String token)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "add");
		params.put("tokenid", token);

		try {
			String response = postForm(PUSH_SERVER_URL,params);
			// postForm catches its own network errors and returns null, so that null is turned
			// into an exception here for storeToken to catch.
			if (response == null) throw new IllegalStateException("Token not registered");
			Log.w("ServiceResponseMsg",response);
		} catch (Exception e){
			e.printStackTrace();
			// storeToken then keeps the old token and marks it as not sent
			throw e;
		}
	}

	/**
	 * Joins the pairs as key=value separated by '&', in the map's iteration order: {action=add,
	 * tokenid=abc} becomes action=add&tokenid=abc or tokenid=abc&action=add. A malformed URL
	 * throws; any failure after that is logged and yields null, and the connection is disconnected
	 * in every case.
	 */
	public String postForm(String url, Map<String, String> pairs) {
		URL u = null;
		try { u = new URL(url); } catch (MalformedURLException e) {
			throw new IllegalArgumentException("URL invalid:" + url);
		}
		HttpURLConnection huc = null;
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = pairs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> item = iter.next();
			sb.append(item.getKey()); sb.append('=');
			sb.append(item.getValue());
			if (iter.hasNext()) sb.append('&');
		}
		String param = sb.toString();

		Log.w("AccessService","param:"+param);
		byte[] data = param.getBytes();

		try {
			huc = (HttpURLConnection) u.openConnection();
			huc.setDoOutput(true);
			huc.setUseCaches(false);
			// The body length is fixed in advance to the byte count, using the platform default
			// charset for the bytes.
			huc.setFixedLengthStreamingMode(data.length);
			huc.setRequestMethod("POST");
			huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream os = huc.getOutputStream();
			os.write(data);
			os.close();
			// Anything but 200 becomes an IOException, caught below so the method returns null.
			int code = huc.getResponseCode(); // just to make it send
			if (code != 200) throw new IOException("Post fail with error code:" + code);

			BufferedReader in = new BufferedReader(new InputStreamReader(huc.getInputStream()));

			String inputLine;
			StringBuilder res = new StringBuilder();
			// Each line is appended with a trailing newline, including the last.
			while ((inputLine = in.readLine()) != null) {
				res.append(inputLine + "\n");
			}

			in.close();
			return res.toString();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (huc != null) huc.disconnect();
		}

		return null;
	}



}
