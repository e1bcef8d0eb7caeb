package com.belnenex.gcm;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.belnenex.Main;
import com.belnenex.Utils;

/**
 * 구글 푸쉬 - 기기 등록 및 푸쉬 메시지 전송
 */
public class GCM
{

	static final String TAG = "PICTO_GCM";
	protected static String PROJECT_ID = "YOUR_GCM_SENDER_ID";
	static Utils.GCM_CHANNEL_TYPE CHANNEL_TYPE = null; 
	public static final String GCM_ON_CLICK = "gcm_on_click";
	public static final String GCM_POP_UP = "gcm_pop_up";
	public static final String RESPONSE_URL = "response_url";

	private static final String GCM_SEND_PAGE = "http://notify.example/gcm/gcm_message.php";
	private static final String GCM_REGISTER_PAGE = "http://notify.example/gcm/gcm.php";
	private static String STRING_ENCODING = "UTF-8";
	
	public static enum RESULT_INITIALIZE_GCM
	{
		SUCCESS,
		PENDING_REGISTER,
		FAIL
	}

	// 채널 타입을 저장하고 백그라운드에서 GCM 초기화를 시작
	public static boolean InitializeGCM(Utils.GCM_CHANNEL_TYPE channel_type)
	{
		Log.w(TAG, "InitializeGCM");
		// The channel is stored before the job starts because RegisterGCMToPicto reads it for the
		// channel parameter.
		CHANNEL_TYPE = channel_type;	
		
		new DoComplecatedJob().execute(Main.GetMainActivity());

		// This always returns true; the outcome of init is not reported to the caller.
		return true;
	}

	public static void ReleaseGCM(Context context)
	{
		Log.w(TAG, "ReleaseGCM");
		// CHANNEL_TYPE is set only by InitializeGCM, so nothing is released before initialisation.
		if (CHANNEL_TYPE != null && context!=null) GCMRegistrar.onDestroy(context);
	}

	// 만들어 놓은 manifest와 디바이스가 GCM을 사용할 수 있는지 점검 및 GCM디바이스 등록
	static RESULT_INITIALIZE_GCM init() 
	{
		Context context = Main.GetMainActivity();
		try
		{
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
		}
		catch (Exception e)	// a device without GCM, or a manifest that lacks its parts
		{
			e.printStackTrace();
			return RESULT_INITIALIZE_GCM.FAIL;
		}

		// GCM이 등록되어 있는지 확인을 한 후
		final String regId = GCMRegistrar.getRegistrationId(context);

		// 기기에 이미 등록되었다면 이 부분이 실행된다
		if (!regId.equals("") && regId != null) 
		{	
			// 등록된 레지스트레이션 ID를 서버에 등록
			Log.w(TAG, "Already Registered : " + regId);
			// An existing id is sent to the server on every start, not only after the first
			// registration.
			RegisterGCMToPicto(context,regId);
			return RESULT_INITIALIZE_GCM.SUCCESS;
		}
		else
		{
			// 미등록 상태라면 PROJECT_ID로 구글에 등록을 요청한다.
			GCMRegistrar.register(context, PROJECT_ID);
			// Registration finishes asynchronously, and the new id arrives later as a broadcast.
			return RESULT_INITIALIZE_GCM.PENDING_REGISTER;
		}
	}

	// php서버에 가입된 유저 등록
	protected static void RegisterGCMToPicto(Context context,String gcm_reg_id)
	{
		String strLanguage = context.getResources().getConfiguration().locale.getLanguage();
		// Only the phone model is URL-encoded; the other values are appended as they are.
		String strHttpget = GCM_REGISTER_PAGE + "?clientid=" + Utils.CreatePMID(context) 
				+ "&devicetoken=" + gcm_reg_id 
				+ "&appname=" + Main.GCM_CODE
				+ "&appversion=" + Integer.toString(Main.APP_VER)
				+ "&channel=" + Integer.toString(CHANNEL_TYPE.get())
				+ "&phone_model=" + Utils.UrlEncode(Build.MODEL, STRING_ENCODING)
				+ "&lang=" + strLanguage;

		String result = Utils.openHttpUrl(strHttpget,STRING_ENCODING);

		Message msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_REGISTER_GCM.get());
		// no reply, or the inspection code, reports a failed registration
		msg.arg1 = result == null || result.equals("99") ? 0 : 1;
		// arg1 is 1 for a successful registration and 0 for a failure.
		Main.MAIN_HANDLER.sendMessage(msg);
	}

	// php서버로 메시지 전송
	public static void SendGCM(String toUserPMID,String ticker,String title,String msg)
	{
		// The URL is built on the caller's thread; only the request runs on the new thread.
		final String http_uri = GCM_SEND_PAGE + "?deviceuid=" + toUserPMID 
				+ "&appname=" + Main.GCM_CODE + "&msg=" + Utils.UrlEncode(msg, STRING_ENCODING)
				+ "&ticker=" + Utils.UrlEncode(ticker, STRING_ENCODING) + "&title=" + Utils.UrlEncode(title, STRING_ENCODING);

		new Thread()
		{
			public void run()
			{
				try
				{
					// A null reply throws here and is caught below, so only a "99" reply reaches
					// the handler.
					if (Utils.openHttpUrl(http_uri, STRING_ENCODING).equals("99"))
					{
						Message errmsg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_UNDER_INSPECTION_SERVER.get());
						Main.MAIN_HANDLER.sendMessage(errmsg);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}						
			}
		}.start();	
	}
}
