/*
 * Talks to the gift box server on background threads and reports each result to Main.MAIN_HANDLER
 * as a message. RefreshGiftBox fills the static giftbox map keyed by seq, ExistNewGift asks for a
 * count, and Take claims one gift or every gift now in the map, so taking all gifts needs a
 * refresh first. The doing_giftbox flag lets only one of the three run at a time: a call made
 * while one is running returns false and starts nothing. A reply of "99" also posts
 * ON_UNDER_INSPECTION_SERVER ahead of the normal result.
 */
package com.belnenex.giftbox;

import android.os.Message;

import com.belnenex.Main;
import com.belnenex.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Giftbox 
{
	private static final String		BASE_URL_REFRESH_GIFTBOX	= "http://m.gamestudio.example/tools/gift_box/getPresentList.php";
	private static final String		BASE_URL_EXIST				= "http://m.gamestudio.example/tools/gift_box/existMyPresent.php";
	private static final String		BASE_URL_TAKE				= "http://m.gamestudio.example/tools/gift_box/receive.php";
	
	
	private static boolean			doing_giftbox				= false;			
	/**
	 * Filled only by RefreshGiftBox and read by Take; the same object is handed to the handler as
	 * msg.obj.
	 */
	private static HashMap<String, GiftboxDesc> giftbox			= new HashMap<String, GiftboxDesc>();

	static public boolean RefreshGiftBox()
	{
		// Set here and cleared at the end of the worker thread, so a true return means the request
		// started, not that it succeeded.
		if(doing_giftbox == true)
			return false;

		doing_giftbox = true;
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared before the request, so a failed fetch leaves the map empty.
				giftbox.clear();
				
				String url	= BASE_URL_REFRESH_GIFTBOX + "?gameid=" + Main.GAME_ID+ "&mtype=" + Main.APP_MARKET_TYPE_2 + "&atype=" + Main.APP_TYPE + "&ver=" + Main.APP_VER + "&pmid=" + Utils.getPMID_ACCOUNTID();
				String html_result = Utils.openHttpUrl(url, "UTF-8");
				
				Message msg	= Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_REFRESH_GIFTBOX.get());
				if(html_result != null)
				{
					if(html_result.equals("99")== true){
						Message errmsg	= Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_UNDER_INSPECTION_SERVER.get());
						Main.MAIN_HANDLER.sendMessage(errmsg);
					}

					try
					{
						// A reply that is not a JSON array, such as "99", throws and is swallowed;
						// entries added before a bad element stay, and the message is still sent
						// with whatever the map holds.
						JSONArray ja = new JSONArray(html_result);

						for(int i=0; i<ja.length(); i++)
						{
							JSONObject gifts= ja.getJSONObject(i);
							giftbox.put(gifts.getString("seq"), new GiftboxDesc(gifts.getString("seq"), gifts.getString("gift_code"), gifts.getInt("gift_value"), gifts.getString("from_pmid"), gifts.getInt("user_define_desc"), gifts.getString("desc")));
						}
					}
					catch(Exception e)
					{}
				}

				msg.obj = giftbox;
				Main.MAIN_HANDLER.sendMessage(msg);
				doing_giftbox = false;				
			}
		}).start();
		
		return true;
	}

	static public boolean ExistNewGift()
	{
		if(doing_giftbox == true)
			return false;

		doing_giftbox = true;
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String url	= BASE_URL_EXIST + "?gameid=" + Main.GAME_ID+ "&mtype=" + Main.APP_MARKET_TYPE_2 + "&atype=" + Main.APP_TYPE + "&ver=" + Main.APP_VER + "&pmid=" + Utils.getPMID_ACCOUNTID();
				String html_result = Utils.openHttpUrl(url, "UTF-8");

				Message msg	= Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_EXIST_NEW_GIFT.get());
				if(html_result != null)
				{
					if(html_result.equals("99")== true){
						Message errmsg	= Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_UNDER_INSPECTION_SERVER.get());
						Main.MAIN_HANDLER.sendMessage(errmsg);
					}

					// arg1 takes the number parsed from the reply; with no reply at all it is 0.
					msg.arg1 = Utils.ParseReplyNumber(html_result);
				}
				else
				{
					msg.arg1 = 0;
				}
				Main.MAIN_HANDLER.sendMessage(msg);
				doing_giftbox = false;				
			}
		}).start();
		
		return true;
	}	
	
	static public boolean Take(final String sku)
	{
		if(doing_giftbox == true)
			return false;

		doing_giftbox = true;
		
		new Thread(new Runnable()
		{
			ArrayList<String> try_skus = new ArrayList<String>();			
			JSONArray jsonArray = new JSONArray();
			
			@Override
			public void run()
			{
				if(sku == null) // 모두 받기
				{
					// m_sku holds each gift's seq, so these are the same keys the refresh stored.
					for(GiftboxDesc desc : giftbox.values())
					{
						try_skus.add(desc.m_sku);
					}
				}
				else
				{
					try_skus.add(sku);
				}

				try 
				{
					for(String item : try_skus)
					{
						// Each gift is a separate POST of pmid and the URL-encoded seq, and the
						// gifts are claimed one after another on this thread.
						String http_params		= "pmid=" + Utils.getPMID_ACCOUNTID() + "&seq=" + Utils.UrlEncode(item, "UTF-8");
						String http_result 		= Utils.openHttpPostUrl(BASE_URL_TAKE, http_params, "UTF-8");

						// Each entry records the seq as "sku" and the server's "ok" value; for
						// example, two gifts where the first replies {"ok":1} and the second gets
						// no reply give [{"sku":"a","ok":1},{"sku":"b","ok":-99}].
						JSONObject json_take_result	= new JSONObject();
						json_take_result.put("sku",item);
						
						if(http_result != null)
						{
							if(http_result.equals("99")== true){
								Message errmsg	= Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_UNDER_INSPECTION_SERVER.get());
								Main.MAIN_HANDLER.sendMessage(errmsg);
							}

							int error		= -99;	// a reply that is no result, such as the inspection code, counts as the server's failure
							try
							{
								JSONObject jobj	= new JSONObject(http_result);
								error		= jobj.getInt("ok");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}

							json_take_result.put("ok", error);							
						}
						else
						{
							json_take_result.put("ok", -99);	// 우선 임의로 검색서버 실패라 정의
						}
						
						jsonArray.put(json_take_result);
					}

					Message msg	= Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_TAKE_GIFT_RESULT.get());
					msg.obj		= jsonArray;
					Main.MAIN_HANDLER.sendMessage(msg);
				}
				catch (JSONException e) 
				{					
					e.printStackTrace();
				}

				doing_giftbox	= false;				
			}
		}).start();

		return true;
	}

}
