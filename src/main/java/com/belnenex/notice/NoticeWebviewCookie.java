/*
 * Keeps, per notice, whether the user chose to hide it for the rest of the day, tied to the
 * content hash it was set for and the time of the last update. NoticeActivity builds these from
 * saved JSON or when it first sees a notice, updates them on close and saves them through
 * toJSONObject.
 */
package com.belnenex.notice;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class NoticeWebviewCookie
{
	private String m_idx;
	private String m_hash;
	private boolean m_show_once_a_day;
	private Date 	m_updated_date;
	
	NoticeWebviewCookie(String idx, String hash)
	{
		m_idx = idx;
		updateShowOnceADay(hash, false);
	}
	
	NoticeWebviewCookie(JSONObject json)
	{
		try 
		{
			m_idx 				= json.getString("idx");
			m_hash				= json.getString("hash");
			m_show_once_a_day 	= json.getBoolean("show_once_a_day");
			m_updated_date 		= new Date(json.getLong("updated_date"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Each update also stamps the current time, which restarts the today window used by
	 * isCookieTimeOut.
	 */
	void updateShowOnceADay(String hash, boolean show_once_a_day)
	{
		m_hash = hash;
		m_show_once_a_day = show_once_a_day;
		m_updated_date= new Date();
	}
	
	String getIDX()
	{
		return m_idx;
	}
	
	String getHASH()
	{
		return m_hash;
	}
	
	boolean isShowOnceAday()
	{
		return m_show_once_a_day;
	}
	
	/**
	 * True once the local calendar day differs from the update day. Updated on day 100 and checked
	 * on day 100 of the next year, the days match but the years differ, so it has timed out.
	 */
	boolean isCookieTimeOut()
	{
		Calendar cal = Calendar.getInstance();
		int nowDay = cal.get(Calendar.DAY_OF_YEAR);
		int nowYear = cal.get(Calendar.YEAR);
		
		cal.clear();
		cal.setTime(m_updated_date);
		int updateDay = cal.get(Calendar.DAY_OF_YEAR);
		
		Log.d("Picto", "nowDay = " + nowDay + ", updateDay = " + updateDay);
		
		return updateDay != nowDay || cal.get(Calendar.YEAR) != nowYear;
	}
	
	JSONObject toJSONObject()
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("idx", 				m_idx);
			json.put("hash",				m_hash);
			json.put("show_once_a_day",		m_show_once_a_day);
			// Stored as epoch milliseconds, the form the JSON constructor reads back with getLong.
			json.put("updated_date",		m_updated_date.getTime());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
}
