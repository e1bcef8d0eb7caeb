package com.belnenex.defender;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public class Defender {
	static final String TAG = "Defender";
	static Thread m_RootingChecker = null;
	public static void Run(){
	}
	public static void Release(){
		if(m_RootingChecker!=null){
			m_RootingChecker.interrupt();
			m_RootingChecker=null;
		}
		Log.d(TAG, "Release");
	}
	public static void showAlrtDialog(final Activity activity){ 
				AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
	             
				builder.setIcon(null); 
				builder.setTitle("루팅폰 감지!"); 
				builder.setMessage("핸드폰 루팅 상태에서는 게임을 실행할 수 없습니다. 게임이 종료됩니다."); 
	             
				builder.setPositiveButton("종료", new DialogInterface.OnClickListener() { 
	                 
					public void onClick(DialogInterface dialog, int which) { 
						activity.finish();
					} 
				}); 
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() { 
	         
					public boolean onKey(DialogInterface dialog, 
							int keyCode, KeyEvent event) { 
						if (keyCode == KeyEvent.KEYCODE_BACK) { 
							activity.finish();
						} 
						return false; 
					} 
				}); 
				builder.show(); 
		} 
}
