/*
 * Runs the LGUArmManager check inside its own Activity, launched by DoARM with the ARM code as an
 * intent extra. onCreate posts the work to the main looper. runArmService then registers this
 * Activity as the listener, starts the check and shows a progress dialog. onArmResult finishes the
 * Activity only when netState is 1 and resCode is 1, and shows an alert otherwise. The dialog is
 * dismissed both there and in onDestroy.
 */
package com.belnenex.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lgt.arm.LGUArmListener;
import com.lgt.arm.LGUArmManager;
import com.belnenex.Main;
import com.belnenex.Utils;

/**
 * OZ스토어의 ARM 서비스를 담당한다.
 */
public class OZARM extends Activity implements LGUArmListener {
	/**
	 * OZ스토어 ARM 관련 서비스를 담당
	 */
	private LGUArmManager m_ARMManager;

	private ProgressDialog m_pArmDlg;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		final Intent intent = getIntent();
		final Handler handler = new Handler( Looper.getMainLooper() );
		
		// Posting defers the ARM start until after onCreate has returned.
		handler.post( new Runnable() {
			@Override
			public void run() {
				runArmService( intent.getStringExtra( "arm_code" ) );
			}
		} );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if( m_pArmDlg != null ) {
			m_pArmDlg.dismiss();
			m_pArmDlg = null;
		}
	}
	
	private void runArmService( String arm_code ) {
		try {
			m_ARMManager = new LGUArmManager( this );
			m_ARMManager.setArmListener( this );
			m_ARMManager.ARM_Plugin_ExecuteARM( arm_code );
			m_pArmDlg = ProgressDialog.show( this, null, "Loading... Please wait!" );
		} catch ( Exception e ) {
			e.printStackTrace();
			
			showAlert( e.getMessage() );
		}
	}
	
	/**
	 * ARM 서비스를 호출한다.
	 * @param context 콘텍스트
	 * @param arm_code ARM 코드
     */
	public static void DoARM( Context context, String arm_code ) {
		// A new Activity is started from the given context; Authenticator passes the main
		// activity.
		Intent intent = new Intent( context, OZARM.class );
		intent.putExtra( "arm_code", arm_code );
		
		context.startActivity( intent );
	}
	
	@Override
	public void onArmResult() {
		String strResMsg = null;

		// netState values other than 1, 2 or 3 show nothing and only dismiss the dialog.
		switch ( m_ARMManager.netState ) {
			case 1:
				if ( m_ARMManager.resCode == 1 ) {
					finish();
				} else {
					strResMsg = m_ARMManager.resMsg;

					showAlert( strResMsg );
				}

				break;
			case 2:
			case 3:
				strResMsg = m_ARMManager.resMsg;

				showAlert( strResMsg );
				break;
		}

		m_pArmDlg.dismiss();
	}
	
	void showAlert( String message ) {
		Utils.AlertShow(this , "ARM ERROR", message, true, Main.GetMainActivity());
	}
}
