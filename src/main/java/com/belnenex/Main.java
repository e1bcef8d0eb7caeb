package com.belnenex;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.belnenex.defender.Defender;
import com.belnenex.gcm.GCM;

import java.lang.ref.WeakReference;

/**
 * SDK의 메인 클래스. 반드시 main app의 메인 액티비티에서 이 클래스의 Init을 호출 해줘야 한다.
 */
public class Main {
	
	/**
	 * 네이버 채널링 여부.
	 */
	public static boolean IS_NAVER_CHANNELING = false;
	
	private static final String SDK_VERSION = "3.0.7.1";
		
	/**
	 * Held weakly so the SDK does not keep the activity alive. GetMainActivity returns null before
	 * Init or once the activity has been collected.
	 */
	private static WeakReference<Activity> MAIN_ACTICITY;
	
	static public String GAME_ID;
	static public int APP_VER;
	static public int APP_MARKET_TYPE_2;
	static public int APP_TYPE;
	static public String GCM_CODE;
	static public String MARKET_APP_CODE;
	static public String ARM_CODE;

	/** 클라이언트 수정에 의해서 계정이 변경될때 수동으로 지정한다*/
	static public String ACCOUNT_ID = null;
	/** 클라이언트에서 설정한 유저 id */
	static public String CUSTOMER_GAME_ID = null;
	/** 결제 결과 로그를 받는 경로*/
	static public String IN_APP_RESULT_LOG_URL = null;
	/** 구글 플레이 마켓 레퍼러 */
	static public String GOOGLE_MARKET_REFERRER = null;
	
	/** 
	 * 네트워크 에러가 났을때의 팝업 타이틀
	 */
	static public String R_PICTO_NETWORK_ERR_TITLE = null;
	/** 
	 * 네트워크 에러가 났을때의 팝업 내용
	 */
	static public String R_PICTO_NETWORK_ERR_MSG = null;

	/** 상태바의 표시 여부*/
	static public boolean IS_TOP_STATUS_BAR_SHOW;

	/**
	 * 결제 결과를 보내는 서버 주소. Init에서 변경할 수 있다.
	 */
	static public String IN_APP_AGENT_SERVER_ADDR = "http://sdk-server.example/APP_DBIN/android_purchase.php";
	/** 클라이언트 측 앱인지 여부*/
	static public boolean IS_CLIENT_SIDE_APP;
	
	/**
	 * 메인액티비티의 핸들러.
	 */
	static public Handler MAIN_HANDLER;
	
	/** Debug모드로 빌드하려면 true 값을 넣어주면 된다*/
	static public boolean IS_DEBUG_MODE;

	/**
	 * SDK를 초기화 한다.
	 * @param main_activity 메인액티비티
	 * @param handler 결과 메세지를 받을 핸들러
	 * @param gameID 그 게임의 Unique 아이디
	 * @param appVer 앱의 버전
	 * @param marketType 마켓의 타입
	 * @param apptype 인증에 사용 하는 값.
	 * @param gcm_code GCM 코드
	 * @param in_app_agent_server_addr 지정하지 않으면 디폴트값으로 지정한 IN_APP_AGENT_SERVER_ADDR 를 사용 하게 된다.
	 * @param is_top_status_bar_show 상태바를 표시할건지 안할건지 여부.
	 * @param is_client_side_app client가 set한 app이면 true
     * @param isDebugMode 디버깅 모드인지 실제버전인지 결정한다.
	 * @param customerGameID 클라이언트에서 설정한 유저 id
	 * @return String SDK버전, 디버깅 모드면 숫자에 'd'가 붙는다.
     */
	public static String Init( Activity main_activity, Handler handler, String gameID, int appVer, Utils.APP_MARKET_TYPE marketType, int apptype, String gcm_code,
			String in_app_agent_server_addr, boolean is_top_status_bar_show, boolean is_client_side_app, boolean isDebugMode, String customerGameID) {
		
		MAIN_ACTICITY = new WeakReference<Activity>( main_activity );
		
		GAME_ID				= gameID;
		APP_VER				= appVer;
		APP_MARKET_TYPE_2	= marketType.get();
		CUSTOMER_GAME_ID    = customerGameID;

		// Init only ever sets this flag to true and Release does not clear it, so a later Init
		// with other values keeps an earlier true.
		if( APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.NAVER.get() && apptype == 23)
			IS_NAVER_CHANNELING = true; // 네이버 채널링
				
		APP_TYPE			= apptype;
		GCM_CODE			= gcm_code;
		
		MAIN_HANDLER = handler;
		
		// A null or empty address keeps the current value, which is the default or one set by an
		// earlier Init.
		if( in_app_agent_server_addr != null && in_app_agent_server_addr.length() > 0 )
			IN_APP_AGENT_SERVER_ADDR = in_app_agent_server_addr;
		
		IS_TOP_STATUS_BAR_SHOW = is_top_status_bar_show;
		IS_CLIENT_SIDE_APP = is_client_side_app;
		
		IS_DEBUG_MODE = isDebugMode;
		
		Log.d("PICTO_UTILS", "SDK Init debug=" + isDebugMode + " client_app=" + is_client_side_app + " sdkver=" + SDK_VERSION );
		
		return GetSDKVer(isDebugMode);
	}

	/**
	 * 유저계정을 수동으로 변경 한다.
     */
	public static void SetAccountID(String newAccountID)
	{
		Main.ACCOUNT_ID = newAccountID;
	}

	/**
	 * 유저 계정을 클라이언트에서 지정한다.
	 * @param newCustomerGameID
     */
	public static void SetCustomerGameID(String newCustomerGameID)
	{
		Main.CUSTOMER_GAME_ID = newCustomerGameID;
	}

	public static String GetCustomerGameID()
	{
		return Main.CUSTOMER_GAME_ID;
	}

	/**
	 * SDK의 버전을 가져온다.
	 * @param isDebugModeOn 디버그 모드일때 "3.0.7.1d" 같은 형식으로 뒤에 'd'가 붙는다
	 * @return SDK의 버전 e.g.) "3.0.7.1"
	 */
	public static String GetSDKVer(boolean isDebugModeOn){
		return isDebugModeOn ? SDK_VERSION+"d" : SDK_VERSION;
	}

	/** 
	 * 메인액티비티를 얻는다.
	 * @return Activity 메인액티비티
	 */
	public static Activity GetMainActivity() {
		// Null-safe, so callers must handle null rather than catch an exception.
		return MAIN_ACTICITY == null ? null : MAIN_ACTICITY.get();
	}
	
	/**
	 * SDK를 릴리즈 한다.
	 */
	static public void Release() {
		Defender.Release();
		GCM.ReleaseGCM(GetMainActivity());
		
		GAME_ID = null;
		GCM_CODE = null;
		R_PICTO_NETWORK_ERR_TITLE = null;
		R_PICTO_NETWORK_ERR_MSG = null;
		
		// Auth and purchase code sends to MAIN_HANDLER without a null check, so it must not run
		// after this point.
		MAIN_HANDLER = null;
		
		Utils.PMID = null;
		
		// MAIN_ACTICITY is not cleared above, so the activity is still reachable here if it has
		// not been collected.
		Utils.KillMe(GetMainActivity());
		
		Log.d("PICTO_UTILS", "SDK Release");
	}

	/**
	 * 결제 이후에 log 받을 url을 설정
	 * @param url
     */
	public static void setInAppResultLogUrl(String url){
		Main.IN_APP_RESULT_LOG_URL = url;
	}
}
