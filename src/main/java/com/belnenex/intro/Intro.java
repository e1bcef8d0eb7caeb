package com.belnenex.intro;

import android.app.Activity;

import com.belnenex.Main;
import com.belnenex.Utils;
import com.belnenex.billing.KoreaInApp;

public class Intro {
	public final static String TAG = "PICTO_INTRO";
	
	/**
	 * Shows the logo screen with a studio logo after the intro logo; the two weights are fractions
	 * of the screen width and height used to size that studio logo.
	 */
	public static void StartPictoLogo(Utils.PICTO_AGENCY_TYPE logo_type, int studio_logo, float studio_logo_w_weight, float studio_logo_h_weight)
	{
		String billing_module_version = KoreaInApp.GetSDKVer();
		PictoIntroLogoActivity.StartActivity(Main.GetMainActivity(), billing_module_version,
											 studio_logo, studio_logo_w_weight, studio_logo_h_weight, logo_type);
	}
	
	/**
	 * Passes a studio logo resource of 0, so the activity skips the studio logo stage and reports
	 * completion right after the intro logo.
	 */
	public static void StartPictoLogo(Utils.PICTO_AGENCY_TYPE logo_type)
	{
		String billing_module_version = KoreaInApp.GetSDKVer();
		PictoIntroLogoActivity.StartActivity(Main.GetMainActivity(), billing_module_version, 0, 0, 0, logo_type);
	}
	
	/**
	 * 게임물 관련 자율등급분류 표시 화면을 시작합니다.
	 * 
	 * @param activity : 화면을 시작할 액티비티
	 * @param usable_type : 등급
	 * @param contents_type : 등급분류사유 (GAME_INSPECTION_CONTENTS_TYPE 값의 비트 조합)
	 */
	public static void StartGameInspectionLogo(Activity activity, Utils.GAME_INSPECTION_USABLE_TYPE usable_type, final int contents_type)
	{
		//등급(전체이용가, 12세이용가, 15세이용가, 18세이용가, 청소년 이용불가) 
		//등급분류사유: 범죄, 공포, 욕설, 모방 위험, 폭력성, 마약 및 약물, 사행심, 사용자 설정(Custom)
		
		PictoGameInspectionLogoActivity.StartActivity(activity, usable_type, contents_type);
	}
}
