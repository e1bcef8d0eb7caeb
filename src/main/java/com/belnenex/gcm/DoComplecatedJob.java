/*
 * Runs GCM.init on an AsyncTask worker thread so the device checks and the registration HTTP
 * request stay off the UI thread; the other callbacks only log.
 */
package com.belnenex.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

// 백그라운드 쓰레드
class DoComplecatedJob extends AsyncTask<Context, Context, Long>
{
	@Override
	protected void onPreExecute()
	{
		Log.d("PICTO_GCM", "DoComplecatedJob excute");
		super.onPreExecute();
	}

	@Override
	protected Long doInBackground(Context... params)
	{
		// 매니페스트 확인 및 GCM 디바이스 등록
		GCM.init();
		// The RESULT_INITIALIZE_GCM from init is dropped and 1 is returned whatever happened.
		return 1L;
	}

	@Override
	protected void onProgressUpdate(Context... param)
	{
		Log.d("PICTO_GCM", "onProgressUpdate");
	}

	@Override
	protected void onPostExecute(Long result)
	{
		Log.d("PICTO_GCM", "onPostExecute");
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}
}
