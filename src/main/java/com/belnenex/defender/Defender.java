/*
 * Runs a background thread that checks the device for signs of rooting every ten seconds. Once it
 * finds one, it shows a dialog over the main activity, and the dialog's only exits finish that
 * activity. Run starts the thread and keeps it in a static field. Release interrupts it, so the
 * sleep throws and the thread ends with a log line instead of a dialog.
 */
package com.belnenex.defender;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.belnenex.Main;

import java.io.File;

public class Defender {
	static final String TAG = "Defender";
	static Thread m_RootingChecker = null;
	static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };
	// checks the device every 10 seconds until it finds it rooted, then alerts the main activity
	public static void Run(){
		m_RootingChecker = new Thread(new Runnable() {
			public void run() {
				try {
					// The loop exits only when isRooted returns true; an interrupt during the
					// sleep skips straight to the catch, so no dialog appears.
					while(!isRooted()) {
						Thread.sleep(10000);
					}
					final Activity activity = Main.GetMainActivity();
					// Dialogs must be built on the UI thread, so the alert is posted there rather
					// than shown from the checker thread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showAlrtDialog(activity);
						}
					});
				} catch (InterruptedException e) {
					Log.d(TAG, "RootingChecker stopped");
				}
			}
		});
		m_RootingChecker.start();
	}
	static boolean isRooted(){
		// Build tags that contain test-keys mean the build was signed with test keys, and that
		// alone counts as rooted.
		if(Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return true;
		// Otherwise, any single one of these su or Superuser paths existing is enough.
		for(String path : SU_PATHS) {
			if(new File(path).exists())
				return true;
		}
		return false;
	}
	public static void Release(){
		if(m_RootingChecker!=null){
			m_RootingChecker.interrupt();
			// Clearing the reference makes a second Release only log.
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
				// The back key finishes the activity too; returning false leaves the key to the
				// dialog's default handling.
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
