/*
 * Static helpers used across the app: they derive and cache a device identifier (PMID) from the
 * Wi-Fi MAC address, falling back to the telephony device ID, and they keep a small JSON key-value
 * config in a private app file. They also send HTTP GET and POST requests that return the response
 * body as one string, post push-message notifications and toast pop-ups, show alert dialogs that
 * can end the app through Main.Release, and offer URL/Base64 encoding and share-link helpers. The
 * static fields PMID and m_wifiMng are shared: getPMID assigns m_wifiMng before the
 * reflection-based Wi-Fi AP helpers use it. The nested enums hold fixed codes, and each constant's
 * get() returns its value.
 */
package com.belnenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.belnenex.gcm.GCM;
import com.belnenex.gcm.GCMResponseOnClick;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	//========================================================
	public static enum PICTO_AGENCY_TYPE {
		/**
		 * get() returns the number given to each constant, not its ordinal.
		 */
		NOTHING(0),
		PICTO_KOCCA_LOGO(1),
		PICTO_GDCA_LOGO(2),		        
		PICTO_GDCA_KTMEDIA_LOGO(3),		        
		PICTO_SBA_LOGO(4),
		PICTO_KOCCA_EN_LOGO(5),
		;        

		private int m_value;

		private PICTO_AGENCY_TYPE(int value) {
			m_value = value;
		}

		public int get() { return m_value; }
	};
	//========================================================
	public static enum WIFI_AP_STATE {
		/**
		 * Declaration order matters: getWifiApState picks a constant by ordinal (0 DISABLING
		 * through 4 FAILED), so reordering or inserting constants changes how platform state
		 * numbers are read.
		 */
		WIFI_AP_STATE_DISABLING,
		WIFI_AP_STATE_DISABLED,
		WIFI_AP_STATE_ENABLING,
		WIFI_AP_STATE_ENABLED,
		WIFI_AP_STATE_FAILED,
	}
	//========================================================
	public static enum HANDLER_MSG {
		/**
		 * Codes come from separate ranges: small negatives offset from Integer.MIN_VALUE, groups
		 * at 0x1..., 0x2..., 0x3..., 0x4..., 0x5... prefixes, and small positives 1 to 6. get()
		 * gives the code, so any new code must stay distinct from all the others.
		 */
		ON_FINISH_PICTO_LOGO(Integer.MIN_VALUE + 1),
		ON_CLOSE_NOTICE_WINDOW(Integer.MIN_VALUE + 2),
		ON_FINISH_PICTO_GAME_INSPECTION_LOGO(Integer.MIN_VALUE + 3),
		ON_CLOSE_TERMSOFUSE(Integer.MIN_VALUE + 4),
		ON_REGISTER_GCM(Integer.MIN_VALUE + 5),
		ON_AUTH_SUCCESSED(Integer.MIN_VALUE + 6),
		ON_AUTH_FAILED(Integer.MIN_VALUE + 7),
		ON_CLOSE_EXIT_APP_WINDOW(Integer.MIN_VALUE + 8),
		ON_BUY_ITEM_SUCCESSED(0x10000001),
		ON_BUY_ITEM_FAILED(0x10000002),
		ON_CHECK_ITEM_OWNED(0x10000003),
		ON_BUY_ITEM_RESULT(0x10000004),
		ON_REFRESH_GIFTBOX(0x20000001),
		ON_TAKE_GIFT_RESULT(0x20000002),
		ON_EXIST_NEW_GIFT(0x20000003),
		ON_CLOSE_COUPON(0x30000001),
		ON_VERSION_CHECK_SUCCESSED(0x40000001),
		ON_VERSION_CHECK_FAILED(0x40000002),
		ON_CLOSE_GENERAL_TERMSOFUSE(0x50000001),
		ON_UNDER_INSPECTION_SERVER(Integer.MIN_VALUE + 0x10000001),
		ON_TAKE_CHARGING_STATION_REWARD(1),
		ON_CHECK_CHARGING_STATION_REWARD(2),
		ON_CHARGINIG_STATION_ERROR(3),
		ON_LOADING_BAR_ON(4),
		ON_LOADING_BAR_OFF(5),
		ON_MARKET_IS_NOT_INSTALLED_ERROR(6),
		;

		private int m_value;

		private HANDLER_MSG(int value) {
			m_value = value;
		}

		public int get() { return m_value; }
	};
	//========================================================
	public static enum CHARGING_STATION_MARKET_TYPE {
		/**
		 * These codes are the same as BANNER_MARKET_TYPE's, but GCM_CHANNEL_TYPE numbers the same
		 * stores differently (TSTORE is 2 here and 1 there), so the enums can't be swapped.
		 */
		IOS(1),
		TSTORE(2),
		OLLEH(3),
		OZSTORE(4),
		GOOGLE_PLAY(5),
		NAVER_APP_STORE(6),
		AMAZON(7),
		;

		private int m_value;

		private CHARGING_STATION_MARKET_TYPE(int value) {
			m_value = value;
		}

		public int get() { return m_value; }
	};
	//========================================================	
	public static enum BANNER_MARKET_TYPE {
		IOS(1),
		TSTORE(2),
		OLLEH(3),
		OZSTORE(4),
		GOOGLE_PLAY(5),
		NAVER_APP_STORE(6),
		AMAZON(7),
		;

		private int m_value;

		private BANNER_MARKET_TYPE(int value) {
			m_value = value;
		}

		public int get() { return m_value; }
	};
	//========================================================	
	public static enum GAME_INSPECTION_USABLE_TYPE {
		/**
		 * get() returns the string tied to each constant rather than a number.
		 */
		ENTIRE("picto_game_inspection_entire"),
		AGE12("picto_game_inspection_12age"),
		AGE15("picto_game_inspection_15age"),
		TEENAGE_NO("picto_game_inspection_teenage_no"),
		DEMO("picto_game_inspection_demo"),
		;

		private String m_value;
		private GAME_INSPECTION_USABLE_TYPE(String value) {
			m_value = value;
		}

		public String get() { return m_value; };
	};
	//========================================================	
	public static enum GAME_INSPECTION_CONTENTS_TYPE {
		/**
		 * Single-bit flags that can be OR-ed together, e.g. FEAR | GAMBLING = 0x02 | 0x04 = 0x06;
		 * NOTHING is the empty set.
		 */
		NOTHING(0x00),
		CRIME(0x01),
		FEAR(0x02),
		GAMBLING(0x04),
		GREED(0x08),
		SWEAR(0x10),
		VIOLENCE(0x20),
		DRUGS(0x40),
		;
		private int m_value;
		private GAME_INSPECTION_CONTENTS_TYPE(int value) {
			m_value = value;
		}

		public int get() { return m_value; }
	};
	//========================================================	
	public static enum GCM_CHANNEL_TYPE {
		/**
		 * Numbering starts at TSTORE = 1, one lower than the market enums above for the same
		 * store.
		 */
		TSTORE(1),
		OLLEH(2),
		OZSTORE(3),
		GOOGLE_PLAY(4),
		NAVER_APP_STORE(5),
		AMAZON(6),
		;

		private int m_value;

		private GCM_CHANNEL_TYPE(int value) {
			m_value = value;
		}

		public int get() { return m_value; }
	};
	//========================================================
	public static enum APP_MARKET_TYPE {
		/**
		 * get() returns the code attached to each store constant.
		 */
		TSTORE(0x62200),
		OLLEH(0x82200),
		OZSTORE(0x92200),
		GOOGLE_PLAY(0x52200),
		NAVER(0x102200),
		MYCARD(0x202200),
		AMAZON(0xB2200),
		;

		private int m_value;

		private APP_MARKET_TYPE(int value) {
			m_value = value;
		}

		public int get() { return m_value; }
	};
	//========================================================	
	public static enum CONFIG_KEY_TYPE {
		/**
		 * The string, not the constant name, is the JSON key in the config file, so
		 * MINT_SHOP_INSTALLED_PACKAGES is stored under "MINT_SHOP_1"; changing a string leaves
		 * earlier saved values under the old key.
		 */
		MINT_SHOP_INSTALLED_PACKAGES("MINT_SHOP_1"),
		SMS_PERMISSION("SMS_PERMISSION"),
		GCM_PERMISSION("GCM_PERMISSION"),
		GCM_ON_CLICK("GCM_ON_CLICK"),
		CHARGING_AUTHED("CHARGING_AUTHED"),
		NOTICE_INFO("NOTICE_INFO"),
		;

		private String m_value;
		private CONFIG_KEY_TYPE(String value) {
			m_value = value;
		}

		public String get() { return m_value; };
	}
	//========================================================	
	public static enum GCM_REACTION_TYPE_ON_MESSAGE {
		/**
		 * The combined constants equal the OR of the single flags, e.g. SOUND_VIBRATE 0x03 = SOUND
		 * 0x01 | VIBRATE 0x02, and SOUND_VIBRATE_LIGHT 0x07 sets all three bits.
		 */
		NOTHING(0x00),
		SOUND(0x01),
		VIBRATE(0x02),
		LIGHT(0x04),
		SOUND_VIBRATE(0x03),
		SOUND_LIGHT(0x05),
		VIBRATE_LIGHT(0x06),
		SOUND_VIBRATE_LIGHT(0x07),
		;
		private int m_value;
		private GCM_REACTION_TYPE_ON_MESSAGE(int value) {
			m_value = value;
		}

		public int get() { return m_value; }
	};
	//========================================================
	private static final String CONFIG_FILE = "picto_config.txt";
	//========================================================
	public static final String TAG			= "PICTO_UTILS";
	//========================================================
	public static String PMID = null;
	//========================================================
	private static WifiManager m_wifiMng;
	//========================================================
	// HEX 문자열(MAC 48비트)을 48비트 안에서 왼쪽으로 2비트 회전한 값을 PMID로 사용
	private static String encodeString(String strMacHex) {
		// The input is parsed as hexadecimal, so a non-hex string throws NumberFormatException to
		// the caller.
		long l = Long.parseLong(strMacHex, 16);

		// For a 48-bit value, shifting right by 46 keeps the two bits that fall off the top in the
		// left shift below.
		long h = l >> (48 - 2);	// 상위 2bit
		long v = l << 2;

		// Masking to 48 bits drops the bits shifted past the top and adding h puts them at the
		// bottom. For "800000000001": h = 2, v masked = 4, so npmid = 6.
		long npmid = h + (v & 0xFFFFFFFFFFFFL);

		// Leading zeros are not padded, so the result above becomes "6", not twelve digits.
		String pmid = String.format("%X", npmid);
		return pmid;
	}
	//========================================================
	/*
	 * setWifiApEnabled        configuration [in] : SSID, security mode etc
	 * setWifiApEnabled        enable        [in] : true/false for enalbe/disable AP
     */
	private static boolean setWifiApEnabled(WifiConfiguration configuration, boolean enabled) {
		// Returns false whenever reflection fails or the platform method is missing, and logs the
		// exception; m_wifiMng must already be set by getPMID.
		Boolean result = false;
		try {
	        // Client Wi-Fi is switched off before the AP is enabled; disabling the AP leaves Wi-Fi
	        // untouched.
	        if (enabled) {
	        	m_wifiMng.setWifiEnabled(false);
	        }
	        
	        // The method is looked up on the runtime class of the WifiManager, so it only works
	        // where that class exposes this signature.
	        Method method = m_wifiMng.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	        result = (Boolean) method.invoke(m_wifiMng, configuration, enabled);
		}
		catch (Exception e) {
	        Log.e(TAG, "setWifiApEnabled Error", e);
	    }

		return result;
	}
	//========================================================
	private static WIFI_AP_STATE getWifiApState() {
	    WIFI_AP_STATE state;
	    try {
	        // Read by reflection from m_wifiMng, which getPMID assigns before calling this.
	        Method method = m_wifiMng.getClass().getMethod("getWifiApState");

	        int ap_state = (Integer) method.invoke(m_wifiMng);
	        // Values above 10 are shifted down by 10 so they map onto the same five constants,
	        // e.g. 13 becomes 3, WIFI_AP_STATE_ENABLED.
	        if (ap_state > 10) {
	            ap_state = ap_state - 10;
	        }
	        // An out-of-range index throws here and is caught below, yielding
	        // WIFI_AP_STATE_FAILED.
	        state = WIFI_AP_STATE.class.getEnumConstants()[ap_state];
	    }
	    catch (Exception e) {
	    	// Any failure, including a missing method, reports the FAILED state instead of
	    	// throwing.
	    	Log.e(TAG, "WIFI_AP_STATE_FAILED", e);
	        state = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
	    }

	    return state;
	}
	//========================================================
	private static WifiConfiguration getWifiApConfiguration() {
		WifiConfiguration config = null;
		try {
			// Returns null if reflection fails; that null is passed unchanged into
			// setWifiApEnabled.
			Method method = m_wifiMng.getClass().getMethod("getWifiApConfiguration");
			config = (WifiConfiguration) method.invoke(m_wifiMng);
		}
		catch (Exception e) {
			Log.e(TAG, "getWifiApConfiguration() Error", e);
		}
		return config;
	}
	//========================================================
	private static String getPMID(Context context)
	{
		// Returns null when Wi-Fi can't be enabled or no MAC address is reported within the retry
		// limit; the IMEI path is taken only through InterruptedException.
		String pmid = null;
		boolean is_to_off_wifi = false;
		boolean is_wifi_ap = false;
		WifiManager wifi = null;

		try
		{
			wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// The shared field is set first, because getWifiApState, getWifiApConfiguration and
			// setWifiApEnabled all read it.
			m_wifiMng = wifi;
			if (wifi == null)
			{
				// A missing WifiManager is routed to the telephony fallback by throwing the same
				// exception type that Thread.sleep can throw, so an interrupted sleep also lands
				// there.
				throw new InterruptedException();
			}
			// AP 사용 중이면 임시로 AP를 끈다
			if(getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED) {
				// The AP is switched off so client Wi-Fi can be turned on and report a MAC
				// address; the flag lets the end of the method restore it.
				Log.d(TAG, "is_wifi_ap = true");
				is_wifi_ap = true;
				setWifiApEnabled(getWifiApConfiguration(), false);
			}
			
			// Each wait loop allows 100 retries of 100 ms, about 10 seconds, before giving up with
			// a generic exception that leaves pmid null.
			int cnt = 0, timeout_cnt = 100;
			while(!wifi.isWifiEnabled())
			{
				wifi.setWifiEnabled(true);
				is_to_off_wifi = true;
				// is_to_off_wifi is set only when Wi-Fi started disabled, so the cleanup below
				// leaves a Wi-Fi connection the user already had unchanged.
				if(timeout_cnt <= cnt)
				{
					throw new Exception();
				}
				Log.d(TAG, "retry to setWifiEnabled pmid " + cnt);
				Thread.sleep(100);
				cnt++;
			}

			WifiInfo wifiinfo = null;
			String macaddress = null;

			cnt = 0;
			// Polls because getConnectionInfo or its MAC address can be null for a while after
			// Wi-Fi is enabled.
			while(macaddress == null)
			{
				wifiinfo = wifi.getConnectionInfo();
				if(wifiinfo != null)
				{
					macaddress = wifiinfo.getMacAddress();
				}

				if(macaddress != null)
				{
					break;
				}

				if(timeout_cnt <= cnt)
				{
					throw new Exception();
				}

				Log.d(TAG, "retry to create pmid " + cnt);
				Thread.sleep(100);
				cnt++;
			}

			// Colons are stripped, e.g. "AA:BB:CC:00:11:22" becomes "AABBCC001122", which
			// encodeString then parses as hex.
			StringTokenizer stringTokenizer = new StringTokenizer(macaddress, ":");
			String strMacHex = "";
			while (stringTokenizer.hasMoreTokens())
			{
				strMacHex += stringTokenizer.nextToken();
			}
			pmid = encodeString(strMacHex);
			Log.d(TAG, "wifi pmid");
		}
		catch (InterruptedException e)
		{
			// Fallback path: the device ID string is passed to encodeString and parsed as hex,
			// like the MAC digits.
			TelephonyManager phonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			pmid = encodeString(phonyManager.getDeviceId());
			Log.d(TAG, "imei pmid");
		}
		catch (Exception e)
		{
			// Any other failure, including a timeout, leaves pmid null; CreatePMID then shows the
			// fatal alert.
			Log.d(TAG, "Fail to create pmid");
		}

		// Cleanup runs on success and failure alike, so Wi-Fi turned on here is turned off again.
		// The AP is re-enabled only inside this branch, that is, only when this method also had to
		// enable Wi-Fi.
		if (is_to_off_wifi == true)
		{
			// Keeps requesting disable until the state reads DISABLED or DISABLING, with no sleep
			// or retry limit.
			while(wifi.getWifiState() != WifiManager.WIFI_STATE_DISABLED && wifi.getWifiState() != WifiManager.WIFI_STATE_DISABLING)
			{
				wifi.setWifiEnabled(false);
			}
			// AP 상태 ON 복구
			if(is_wifi_ap == true) {
				// Passes is_wifi_ap, which is true here, as the enable flag, so setWifiApEnabled
				// first turns client Wi-Fi off again.
				Log.d(TAG, "is_wifi_ap - Start");
				setWifiApEnabled(getWifiApConfiguration(), is_wifi_ap);
				Log.d(TAG, "is_wifi_ap - End");
			}
		}
		return pmid;
	}
	public static String CreatePMID(Context context)
	{
		// The result is cached in the static PMID, so the Wi-Fi probing runs once per process; a
		// null result is not cached, and the next call tries again.
		if(PMID == null)
		{
			PMID = getPMID(context);
			if(PMID == null)
			{
				try {
					// quit is true, so dismissing this alert with OK or Back calls Main.Release.
					Utils.AlertShow(Main.GetMainActivity(), "Fatal Error", "Fail to create PMID", true, Main.GetMainActivity());
				}
				catch(Exception e) {
				Log.d(TAG, "PMID == null Error = " + e);
				}
			}
		}

		return PMID;
	}
	//========================================================
	public static void ShowNotification(Context context, int icon, int sound, String ticker, String title, String msg, Intent intent, int notify_id, int status_icon)
	{
		// When the push intent carries a response URL, it is requested with GET on a separate
		// thread; the response is ignored and the notification doesn't wait for it.
		String gcm_response_url = intent.getStringExtra(GCM.RESPONSE_URL);
		if(gcm_response_url != null) {
			Thread worker = new Thread(new Runnable()
			{
				@Override
				public void run() {
				openHttpUrl(gcm_response_url, "UTF-8");
				}
			});
			worker.start();
		}

		// Layout and view IDs are looked up by name at runtime and are 0 when the resources are
		// missing from the app package.
		int custom_view = context.getResources().getIdentifier("picto_gcm_custom_view", "layout", context.getPackageName());
		int custom_title = context.getResources().getIdentifier("picto_gcm_title", "id", context.getPackageName());
		int custom_date = context.getResources().getIdentifier("picto_gcm_date", "id", context.getPackageName());
		int custom_msg = context.getResources().getIdentifier("picto_gcm_msg", "id", context.getPackageName());
		int custom_icon = context.getResources().getIdentifier("picto_gcm_icon", "id", context.getPackageName());

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A status_icon of 0 means "reuse icon" for the status bar; icon is also the image shown
		// inside the custom view.
		Notification notification = (status_icon==0)?new Notification(icon, ticker, System.currentTimeMillis()):new Notification(status_icon, ticker, System.currentTimeMillis());

		notification.contentView = new RemoteViews(context.getPackageName(), custom_view);
		notification.contentView.setTextViewText(custom_title, title);
		// The date takes two lines in the custom view, e.g. "24/03/05" then "14:30".
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd\nHH:mm");
		String strResult = sdf.format(new Date());
		
		notification.contentView.setTextViewText(custom_date, strResult);
		notification.contentView.setTextViewText(custom_msg, msg);
		notification.contentView.setImageViewResource(custom_icon, icon);
				
		// A positive sound is treated as a raw resource ID and played through an android.resource
		// URI; 0 or less falls back to the system default sound.
		if(sound > 0) {
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
		}
		else {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// Tapping opens GCMResponseOnClick with only the GCM_ON_CLICK extra copied from the push
		// intent.
		Intent gcmOnClickIntent = new Intent(context, GCMResponseOnClick.class);
		gcmOnClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		gcmOnClickIntent.putExtra(GCM.GCM_ON_CLICK, intent.getStringExtra(GCM.GCM_ON_CLICK));

		// Request code 0 with FLAG_UPDATE_CURRENT means each new notification's PendingIntent
		// replaces the extras of any earlier one still pending. FLAG_ONE_SHOT lets it fire once.
		notification.contentIntent = PendingIntent.getActivity(context, 0, gcmOnClickIntent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notify_id, notification);


		String gcm_pop_up = intent.getStringExtra(GCM.GCM_POP_UP);
		// The toast pop-up appears only when the push intent's pop-up extra is exactly "1".
		if(gcm_pop_up != null && gcm_pop_up.equals("1"))
		{
			// Posted to the main looper because this method may run on a background thread without
			// a Looper, and building and showing a Toast needs one.
			final Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable()
			{
				@Override
				public void run()
				{
					int dialog_id = context.getResources().getIdentifier("picto_gcm_popup", "layout", context.getPackageName());
					int title_id = context.getResources().getIdentifier("picto_gcm_popup_title", "id", context.getPackageName());
					int msg_id = context.getResources().getIdentifier("picto_gcm_popup_msg", "id", context.getPackageName());
					int icon_id = context.getResources().getIdentifier("picto_gcm_popup_icon", "id", context.getPackageName());

					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View view = inflater.inflate(dialog_id, null); 

					TextView tv_title = (TextView)view.findViewById(title_id);
					TextView tv_msg = (TextView)view.findViewById(msg_id);
					ImageView iv_icon = (ImageView)view.findViewById(icon_id);
					iv_icon.setBackgroundResource(icon);

					tv_title.setText(title);

					tv_msg.setText(msg);

					Toast toast = new Toast(context);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.setView(view);
					toast.show();
				}
			});
		}
	}
	//========================================================
	public static void SetConfig(Context context, CONFIG_KEY_TYPE key, String val)
	{
		try
		{
			JSONObject jsonObject;

			// Read-modify-write of the whole JSON object: a missing or unreadable file (null)
			// starts an empty object, and malformed JSON throws, so nothing is written.
			String strJson = readDatabaseFile(context, CONFIG_FILE);
			if(strJson == null)
			{
				jsonObject = new JSONObject();
				jsonObject.put(key.get(), val);
			}
			else
			{
				jsonObject = new JSONObject(strJson);
				// With org.json, putting a null value removes the key, which is how
				// ResetNoticeConfigFile clears NOTICE_INFO.
				jsonObject.put(key.get(), val);
			}
			strJson = jsonObject.toString();
			writeDatabaseFile(context, CONFIG_FILE, strJson);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	//========================================================
	public static String GetConfig(Context context, CONFIG_KEY_TYPE key)
	{
		try
		{
			JSONObject jsonObject;

			String strJson = readDatabaseFile(context, CONFIG_FILE);
			if(strJson != null)
			{
				jsonObject = new JSONObject(strJson);
				// getString throws for a missing key; the catch turns that into the null return
				// below, the same as a missing file.
				return jsonObject.getString(key.get());
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	//========================================================
	public static void DeleteConfigFiles(Context context)
	{
		deleteDatabaseFile(context, CONFIG_FILE);
	}
	//========================================================
	public static void ResetNoticeConfigFile(Context context)
	{
		// Passing null removes the NOTICE_INFO key from the stored JSON while keeping every other
		// key.
		Utils.SetConfig(context, CONFIG_KEY_TYPE.NOTICE_INFO, null);
	}
	//========================================================
	private static void writeDatabaseFile(Context context, String fileName, String data) 
	{
		try
		{
			// Only the name of this path is used: openFileOutput, openFileInput and deleteFile all
			// work in the app's private files directory, which keeps the three helpers on the same
			// file.
			File f = context.getDatabasePath(fileName);
			if(!f.exists())
				f.mkdirs();

			f.createNewFile();

			// MODE_PRIVATE replaces the whole file each time, so callers must pass the complete
			// data.
			OutputStreamWriter out =
			    new OutputStreamWriter(context.openFileOutput(f.getName(),
			                                                  Context.MODE_PRIVATE));
			out.write(data);
			out.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	//========================================================
	private static String readDatabaseFile(Context context, String fileName) 
	{
		try
		{
			File f = context.getDatabasePath(fileName);
			// A missing file raises FileNotFoundException, caught below, so the method returns
			// null instead of an empty string.
			InputStream inputStream = context.openFileInput(f.getName());

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String receiveString = "";
			StringBuffer stringBuilder = new StringBuffer();

			try
			{
				// readLine drops line breaks, so multi-line content comes back joined; the JSON
				// written by SetConfig has none, so it is unaffected.
				while((receiveString = bufferedReader.readLine()) != null) 
					stringBuilder.append(receiveString);
				inputStream.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				inputStream.close();
				return null;
			}

			return stringBuilder.toString();
		}
		catch(IOException e) 
		{
			e.printStackTrace();
		}
		
		// null signals "no config yet" to SetConfig and GetConfig.
		return null;
	}
	//========================================================
	private static void deleteDatabaseFile(Context context, String fileName) 
	{
		try
		{
			// deleteFile returns false for a missing file rather than throwing, so deleting twice
			// is harmless.
			context.deleteFile(fileName);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	//========================================================
	// 플랫폼 기본 인증서 검증을 사용하는 SSL 컨텍스트 설정
	private static void initSslContext(HttpsURLConnection conn)
	{
		try
		{
			SSLContext sc = SSLContext.getInstance("SSL");
			// A null trust-manager array makes SSLContext use the platform's default trust
			// managers; no client keys are supplied.
			sc.init(new KeyManager[0], null, new SecureRandom());
			// setDefault replaces the process-wide default SSLContext, not just this connection's.
			SSLContext.setDefault(sc);
			conn.setSSLSocketFactory(sc.getSocketFactory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//========================================================
	public static String openHttpUrl(String http_url, String encoding_type)
	{            
		try
		{
			URL url = new URL(http_url);
			Log.d(TAG, http_url);

			HttpURLConnection conn = (HttpURLConnection)url.openConnection();

			if(conn == null)
				return null;

			StringBuilder resultHtml = new StringBuilder();

			// Only the connect timeout is set; reading has no timeout here.
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setUseCaches(true);
			// The SSL setup has to happen before getResponseCode, which opens the connection.
			if(url.getProtocol().toLowerCase().equals("https"))
			{
				initSslContext((HttpsURLConnection)conn);
			}
			// A non-200 status skips the body and returns an empty string; null is returned only
			// when an exception is thrown.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),encoding_type));
				while(true)
				{
					String line = br.readLine();
					if (line == null)
						break;
					resultHtml.append(line);
				}
				br.close();
			}
			conn.disconnect();
			// Lines are appended without separators, so "1\n2" comes back as "12".
			return resultHtml.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
	//========================================================
	public static String openHttpPostUrl(String http_url, String post_param, String encoding_type)
	{            
		try
		{
			URL url = new URL(http_url);
			Log.d(TAG, http_url + ", postparam = " + post_param);

			HttpURLConnection conn = (HttpURLConnection)url.openConnection();

			if(conn == null)
				return null;

			StringBuilder resultHtml = new StringBuilder();
			// The body is encoded in the same charset later used to decode the reply, and its byte
			// count, not the character count, goes into Content-Length.
			byte[] body = post_param.getBytes(encoding_type);

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", Integer.toString(body.length));
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setUseCaches(true);
			if (url.getProtocol().toLowerCase().equals("https"))
			{
				initSslContext((HttpsURLConnection)conn);
			}

			// The body must be written and closed before getResponseCode, which sends the request
			// and waits for the reply.
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.flush();
			os.close();

			// As with GET: non-200 yields an empty string and an exception yields null.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),encoding_type));
				while(true)
				{
					String line = br.readLine();
					if (line == null)
						break;
					resultHtml.append(line);
				}
				br.close();
			}
			conn.disconnect();
			return resultHtml.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	//========================================================
	public static void KillMe(Activity activity)
	{
		// The given activity is optional, but the main activity is finished in every case.
		if(activity != null)
		activity.finish();
		Main.GetMainActivity().finish();
	}
	//========================================================
	public static boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager)Main.GetMainActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = ni != null && ni.isConnected();

		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConn = ni != null && ni.isConnected();

		// Only Wi-Fi and mobile connections count; other network types report false.
		return isWifiConn || isMobileConn;
	}
	//========================================================
	public static void AlertShow(Activity activity, String strTitle, String strMsg, boolean quit, Activity mainActivity)
	{
		// The mainActivity parameter isn't read; the dialog is built on activity.
		final boolean is_quit = quit;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(strTitle);        
		alert.setMessage(strMsg);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				// When is_quit is set, closing the dialog also calls Main.Release.
				if(is_quit)
				{
					Main.Release();
				}
			}
		});

		alert.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
					if(is_quit)
					{
						Main.Release();
					}
				}
				
				// Returning false lets the key event continue to the dialog's normal handling.
				return false;
			}
		});

		alert.show();
	}
	//========================================================
	public static void CheckoutApp()
	{
		// Runs on the thread of Main.MAIN_HANDLER after 10 ms, so callers on any thread can
		// request the dialog.
		Main.MAIN_HANDLER.postDelayed(new Runnable()
		{
			public void run()
			{
				AlertCheckoutShow(Main.GetMainActivity());
			}
		}, 10);
	}
	//========================================================
	public static void AlertCheckoutShow(Activity activity)
	{
		// Both strings must exist in the app package; an ID of 0 makes getString throw.
		int txt_title = activity.getResources().getIdentifier("picto_checkout_title", "string", activity.getPackageName());
		int txt_msg = activity.getResources().getIdentifier("picto_checkout_msg", "string", activity.getPackageName());
		String strTitle,strMsg;

		strTitle = activity.getResources().getString(txt_title);
		strMsg = activity.getResources().getString(txt_msg);

		AlertShow(activity, strTitle, strMsg, true, Main.GetMainActivity());
	}
	//========================================================
	public static void AlertNetworkErrShow(Activity activity)
	{
		// Same lookup as AlertCheckoutShow with different string names; this alert also quits the
		// app when closed.
		int txt_title = activity.getResources().getIdentifier("picto_network_err_title", "string", activity.getPackageName());
		int txt_msg = activity.getResources().getIdentifier("picto_network_err_msg", "string", activity.getPackageName());
		String strTitle,strMsg;

		strTitle = activity.getResources().getString(txt_title);
		strMsg = activity.getResources().getString(txt_msg);

		AlertShow(activity, strTitle, strMsg, true, Main.GetMainActivity());
	}
	//========================================================
	public static void cleanMemory(View root){
			// Walks the tree depth-first and clears backgrounds and image drawables so the views
			// no longer keep them referenced.
			if (null != root) {
				root.setBackgroundDrawable(null);
				if (root instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) root;
					int count = group.getChildCount();
					for (int i = 0; i < count; i++) {
						// Children are cleaned before removeAllViews, since they can't be reached
						// afterwards.
						cleanMemory(group.getChildAt(i));
					}
					// AdapterView is skipped because its removeAllViews throws
					// UnsupportedOperationException.
					if (!(root instanceof AdapterView)) {
						group.removeAllViews();
					}
				}
				if (root instanceof ImageView) {
					((ImageView) root).setImageDrawable(null);
				}
		}
	}
 	//========================================================
	public static String Base64Encode(byte[] str)
	{
        String ret = null;
		try
		{
			// Any exception from the Base64 helper is printed, and null is returned.
			ret = Base64.encode(str);
		}
		catch(Exception e)
		{
			e.printStackTrace(); 
		}

		return ret;
	}
	//========================================================
	public static String Base64Decode(byte[] str)
	{
		String str_ret = null;

		try
		{
			str_ret = Base64.decode(str);
		}
		catch(Exception e)
		{
			e.printStackTrace(); 
		}

		return str_ret;
	}
	//========================================================
	public static String UrlEncode(String str, String charset)
	{
		String sRet = null;
		
		try
		{
			 // Turns form encoding into percent encoding, e.g. "a b*~" goes from "a+b*%7E" to
			 // "a%20b%2A~". An unknown charset returns null.
			 sRet = URLEncoder.encode(str, charset).replace("+", "%20").replace("*", "%2A")
		        	        .replace("%7E", "~");
		}
		catch(Exception e)
		{
			e.printStackTrace(); 
		}
		
		return sRet;
	}
	//========================================================
	// The number a server replied; a reply that is no number, such as an error page, reads as 0.
	public static int ParseReplyNumber(String reply)
	{
		try
		{
			// Surrounding whitespace is trimmed first, so " 42\n" gives 42 while "<html>" gives 0.
			return Integer.parseInt(reply.trim());
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	//========================================================
	public static String UrlDecode(String str)
	{
		String ret = null;
		
		try
		{
			// The charset is always UTF-8; malformed escapes such as "%G1" throw, and null is
			// returned.
			ret = URLDecoder.decode(str, "utf-8");
		}
		catch(Exception e)
		{
			e.printStackTrace(); 
		}
		
		return ret;
	}
	//========================================================
	public static String readTextFromResource(Context context ,int resId)
	{        
        InputStream raw = context.getResources().openRawResource(resId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try 
        {
                // Copies one byte at a time; if reading fails partway, the bytes read so far are
                // still returned.
                int i = raw.read();
                while (i != -1)
                {
                        stream.write(i);
                        i = raw.read();
                }
                raw.close();
        }
        catch (Exception e) 
        {
            e.printStackTrace(); 
        }
        
        // The bytes are turned into text with the platform default charset.
        return stream.toString();
	}
	//========================================================
	// Main.ACCOUNT_ID가 있으면 그 값을, 없으면 PMID를 계정 ID로 사용
	public static String getPMID_ACCOUNTID()
	{
		// The PMID path may probe Wi-Fi and, on failure, show the fatal alert from CreatePMID.
		return (Main.ACCOUNT_ID != null)?Main.ACCOUNT_ID:Utils.CreatePMID(Main.GetMainActivity());
	}
	//========================================================
	 public static void openLine(String strMsg) {
	        try {
	        	// URLEncoder turns spaces into '+', so "hi there" is sent as "hi+there", unlike
	        	// UrlEncode's %20.
	        	String strLink =  String.format("http://line.me/R/msg/text/?%s", URLEncoder.encode(strMsg, "utf-8"));
	            Log.d(TAG, "openLine() strLink = " + strLink);
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
	            Main.GetMainActivity().startActivity(intent);
	        }
	        catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	    }
	  
	    public static void openTwitter(String strMsg) {
	        try {
	            // Same form encoding as openLine; the view intent is started from the main
	            // activity.
	            String strLink =  String.format("http://twitter.com/intent/tweet?text=%s", URLEncoder.encode(strMsg, "utf-8"));
	            Log.d(TAG, "openTwitter() strLink = " + strLink);
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
	            Main.GetMainActivity().startActivity(intent);
	        }
	        catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	    }
}
