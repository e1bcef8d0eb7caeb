/*
 * Per-app settings handed to the SDK at startup: game id, version 102, app type 1, the GCM code,
 * and Google Play as both market and push channel.
 */
package jp.co.callalin.sss;

import com.belnenex.Utils;

public class Const {
	public static String GCM_CODE = "granbuster";
	public static int APP_VER = 102;
	public static String GAME_ID = "granbuster";
	public static Utils.APP_MARKET_TYPE MARKET_TYPE = Utils.APP_MARKET_TYPE.GOOGLE_PLAY;
	public static int APP_TYPE = 1;
	public static Utils.GCM_CHANNEL_TYPE GCM_CHANNEL = Utils.GCM_CHANNEL_TYPE.GOOGLE_PLAY;
}
