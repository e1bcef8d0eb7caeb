/*
 * Runs an app verification check through the protection library as soon as the activity is
 * created, then either closes itself or shows an error alert. DoARM starts the activity, and
 * onCreate calls runArmService. That method shows a progress dialog, gets a status code from
 * verifyApp and passes it to showDlg, which dismisses the dialog before acting on the code. An
 * exception thrown along that path is shown as an alert instead.
 */
package com.belnenex.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kt.olleh.protection.ProtectionService;
import com.belnenex.Main;
import com.belnenex.Utils;

public class OlleARM extends Activity {

	/**
	 * Created in runArmService and dismissed in showDlg, so it stays null until onCreate has run.
	 */
	private ProgressDialog m_pArmDlg=null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(getIntent());
		runArmService();
	}
	
	
	/**
	 * arm start
	 */
	private void runArmService() {

		try {
			m_pArmDlg=ProgressDialog.show(this, null, "Loading... Please wait!");
			int ret = this.verifyApp(this);
			this.showDlg(ret);
		} catch (Exception e) {
			e.printStackTrace();
	        this.showAlert(e.getMessage());
		}

	}
	

	/**
	 * 검증 결과 메세지를 보여주고, 화면 변경
	 * @param ret : 현재 상태
	 */
	private void showDlg(int ret) {

		// Only -1 keeps the activity open and shows its message in an alert. Every other code
		// closes the activity, including the other negative ones.
		m_pArmDlg.dismiss();
		if(-1 == ret)
		{
			String msg = this.getReslutText(ret);
			this.showAlert(msg);
		}
		else
		{
			this.finish();
		}
		

	}
	
	
	/**
	 * Maps a verification status code to its message. A code outside the listed cases yields an
	 * empty string.
	 */
	private String getReslutText(int status)
    {
        String statusStr = "";
        switch(status) {
                    case -5:
                        statusStr = "알 수 없는 오류";
                        break;
                    case -2:
                        statusStr = "잘못된 Context";
                        break;
                    case -3:
                        statusStr = "올레 마켓 설치 안됨";
                        break;
                    case -1:
                        statusStr = "불법 복제 앱";
                        break;
                    case 0:
                        statusStr = "정상";
                        break;
                    case -4:
                        statusStr = "불법 복제 기능 초기화 중";
                        break;
        }
        
        return statusStr;
    }	

	
	
	private int verifyApp(Context context) {
        
        ProtectionService protectionService = ProtectionService.getProtection();
        int resultInt = 0;
        
        // Any failure in the library call is reported as -5, including Errors caught as Throwable.
        // getReslutText maps -5 to its unknown-error message.
        try {
        	    resultInt = protectionService.verifyApp(this);
         }
         
        catch (Exception e) {
                e.printStackTrace();
                resultInt = -5;
        }
        catch (Throwable e) {
                e.printStackTrace();
                resultInt = -5;
        }

        return (int)resultInt;
}
	
	
	/**
	 * ARM 검증 화면 시작
	 * @param context : 호출하는 Context
	 */
	public static void DoARM(Context context) {
		Intent intent = new Intent(context, OlleARM.class);
		context.startActivity(intent);
	}
	
	void showAlert(String msg) {
		Utils.AlertShow(this, "ARM ERROR", msg, true, Main.GetMainActivity());
	}	



}
