/*
 * Authenticates the app with the SDK server and builds encrypted purchase receipts for each
 * market, reporting results through the handler saved by Main.Init. DoAuth sends device and app
 * parameters on a background thread. It parses the comma-separated reply into static state: the
 * ARM code, the market app code, the user sequence number and the product list. That state is
 * shared with later calls: m_user_info.m_seq is sent as uid by every purchase request, and
 * m_chargeBuildInfos is filled once, by whichever of DoAuth or SetProductInfo runs first.
 * Main.Init must run first, because every method reads Main's statics and MAIN_HANDLER.
 */
package com.belnenex.auth;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belnenex.Main;
import com.belnenex.Utils;
import com.belnenex.defender.CryptoManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 클라이언트 인증을 담당한다.
 * Init에서 넘겨받은 핸들러를 이용한다
 */
public class Authenticator {
	
	/**
	 * 네트워크 단절에 의한 인증이 이루어지지 않았다고 보여지는 문자열
     */
  	static public final String NETWORK_ERROR = "NETWORK ERROR";
	
  	static String TAG = "Picto AUTH";
	
	// charge_build_infos 문자열을 파싱해서 가지고 있는다
	private static ArrayList<ChargeBuildInfo> m_chargeBuildInfos = null;
    
    /**
     * One shared instance: each successful DoAuth overwrites its fields, and the same object is
     * handed to the handler on success.
     */
    private static UserInfo m_user_info = new UserInfo();
	
	/**
	 * 인증을 진행한다. 해당 메쏘드를 호출 이후에 Init에서 넘겨받는 핸들러에 정의되어 있는 메세지에 의해서 성공/실패 결과가 전달 된다.
	 */
	public static void DoAuth( final boolean use_item_code_desc, final boolean check_arm, final boolean use_user_desc ) {
		// Only request building on the caller's thread is covered here; for example, a null main
		// activity throws here and is reported as NETWORK_ERROR. Errors inside the background
		// thread are not caught by this block.
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) Main.GetMainActivity().getSystemService( Context.TELEPHONY_SERVICE );
			
			// The PMID goes in the query in plain form, and CreatePMID is called again below to
			// supply the key for encrypting param.
			String http_url = "http://sdk-server.example/APP_DBIN/IN_ANDROID_REGIST.php?pmid=" + Utils.CreatePMID(Main.GetMainActivity());
			
			// Values are joined unencoded except the referrer and the operator name; param itself
			// is never sent, only its encrypted form.
			String param = "gameid=" + Main.GAME_ID +
						   "&ver=" + Integer.toString( Main.APP_VER ) +
						   "&type=" + Integer.toString( Main.APP_MARKET_TYPE_2 ) +
						   "&apptype=" + Integer.toString( Main.APP_TYPE ) +
						   "&mac=" + Utils.getPMID_ACCOUNTID() +
						   "&mdn=" + mTelephonyManager.getLine1Number() +
						   "&phone_manufacturer=" + Build.MANUFACTURER + 
						   "&phone_model=" + Build.MODEL + 
						   "&flag=1&app=1";
			
			if( Main.GOOGLE_MARKET_REFERRER != null )
				param += "&referrer=" + URLEncoder.encode(Main.GOOGLE_MARKET_REFERRER, "UTF-8");
			
			// These three flags also decide which optional fields the reply parser below expects,
			// so the request and the parsing must stay in step.
			if( check_arm == true )
             	param += "&arm=1";
			else
				param += "&arm=0";
			
			if( use_user_desc == true )
             	param += "&usr_desc=1";
			else
             	param += "&usr_desc=0";
			
			if( use_item_code_desc == true )
             	param += "&desc=1";
			else
             	param += "&desc=0";

			param += "&phone_network_operator=" + URLEncoder.encode(mTelephonyManager.getNetworkOperatorName(), "UTF-8");
			param += "&phone_os_ver=" + Build.VERSION.RELEASE;
			param += "&OK";
			String encoded = CryptoManager.encrypt_md5( param, Utils.CreatePMID(Main.GetMainActivity()) );
			
			http_url += "&encoded=" + encoded;
			
			// A final copy is needed so the anonymous Runnable can capture the URL.
			final String const_http_url = http_url;
			new Thread( new Runnable() {
				@Override
				public void run() {
					String result_string = Utils.openHttpUrl( const_http_url, "UTF-8" );
					if( result_string != null ) {
						StringTokenizer stringtokenizer = new StringTokenizer( result_string, "," );
						
						// A reply with one token or none is an error code passed whole to
						// authOnError; for example "99" leads to CheckoutApp, and an empty reply
						// gives "".
						if( stringtokenizer.countTokens() <= 1 ) {
							authOnError( result_string );
						}
						else {
							// Reply order is: user desc (only if use_user_desc), ARM code (only if
							// check_arm), market app code, user seq, then product groups. For
							// example, with both flags false, "MKT,42,gem,10,1000,2" gives seq 42
							// and one consumable product gem with quantity 10 and price 1000.
							if( use_user_desc == true ) {
								try {
									m_user_info.m_desc = new JSONObject( Utils.UrlDecode(stringtokenizer.nextToken()) );
								} catch (JSONException e) {
									// On bad JSON only the trace is printed, and m_desc keeps
									// whatever it held before.
									e.printStackTrace();
								}
							}
							
							if( check_arm == true )
								Main.ARM_CODE = stringtokenizer.nextToken();
							
							Main.MARKET_APP_CODE = stringtokenizer.nextToken();
							
                            // A non-numeric token throws NumberFormatException inside the thread,
                            // where the outer catch does not reach.
                            m_user_info.m_seq = Integer.valueOf( stringtokenizer.nextToken() );

							// Products are parsed only while the list is still null, so a later
							// DoAuth or SetProductInfo keeps the first list and leaves the
							// remaining tokens unread.
							if( m_chargeBuildInfos == null ) {
								m_chargeBuildInfos = new ArrayList<ChargeBuildInfo>();
								// Each product uses 4 tokens, or 5 when use_item_code_desc is set;
								// a short last group makes nextToken throw NoSuchElementException.
								while( stringtokenizer.hasMoreTokens() ) {
									String code = stringtokenizer.nextToken();
									
									int quantity = Integer.valueOf( stringtokenizer.nextToken() );
									int price = Integer.valueOf( stringtokenizer.nextToken() );
									boolean is_consumable = false;

									// A type value of 2 marks the product as consumable; any other
									// number leaves it non-consumable.
									if( Integer.valueOf( stringtokenizer.nextToken() ).intValue() == 2 )
										is_consumable = true;
									
									if( use_item_code_desc == true ) {
										String desc = stringtokenizer.nextToken();
										m_chargeBuildInfos.add( new ChargeBuildInfo( code, quantity, price, is_consumable, desc ) );
									}
									else {
										m_chargeBuildInfos.add( new ChargeBuildInfo( code, quantity, price, is_consumable, null ) );
									}
								}
							}
							
							Message handle_msg = Message.obtain( Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_AUTH_SUCCESSED.get() );
							handle_msg.obj = m_user_info;
							Main.MAIN_HANDLER.sendMessage( handle_msg );

							// This stored flag lets authOnError keep client-side apps running on
							// later failed auths.
							Utils.SetConfig(Main.GetMainActivity(), Utils.CONFIG_KEY_TYPE.CHARGING_AUTHED, "1");
							
							// ARM runs only when check_arm is set and the market is not TSTORE.
							// OZSTORE receives ARM_CODE, OLLEH gets no code, and other markets do
							// nothing.
							if( check_arm == true && Main.APP_MARKET_TYPE_2 != Utils.APP_MARKET_TYPE.TSTORE.get() ) {
								if( Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.OZSTORE.get() )
									OZARM.DoARM( Main.GetMainActivity(), Main.ARM_CODE );
								else if( Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.OLLEH.get() )
									OlleARM.DoARM( Main.GetMainActivity() );
							}
						}
					}
					else {
						authOnError(NETWORK_ERROR);
					}
				}
			} ).start();
		} catch (Exception e) {
			e.printStackTrace();
			
			authOnError(NETWORK_ERROR);
		}
	}
	
	/**
	 * Parses the same product-group format as DoAuth, but from a caller-supplied string. It does
	 * nothing (only logs) if the string has no tokens or the list already exists, and
	 * use_item_code_desc must match the string's layout.
	 */
	public static void SetProductInfo( String str_products, final boolean use_item_code_desc ) {
		StringTokenizer stringtokenizer = new StringTokenizer( str_products, "," );
		
		if( !stringtokenizer.hasMoreTokens() ) {
			Log.d(TAG, "stringtokenizer.hasMoreTokens() == false");
		}
		else {
			if( m_chargeBuildInfos != null ) {
				Log.d(TAG, "m_chargeBuildInfos != null");
			}
			else {
				m_chargeBuildInfos = new ArrayList<ChargeBuildInfo>();
				while( stringtokenizer.hasMoreTokens() ) {
					String code = stringtokenizer.nextToken();
					
					int quantity = Integer.valueOf( stringtokenizer.nextToken() );
					int price = Integer.valueOf( stringtokenizer.nextToken() );
					boolean is_consumable = false;
					
					if( Integer.valueOf( stringtokenizer.nextToken() ).intValue() == 2 )
						is_consumable = true;
					
					if( use_item_code_desc == true ) {
						String desc = stringtokenizer.nextToken();
						m_chargeBuildInfos.add( new ChargeBuildInfo( code, quantity, price, is_consumable, desc ) );
					}
					else {
						m_chargeBuildInfos.add( new ChargeBuildInfo( code, quantity, price, is_consumable, null ) );
					}
				}
			}
		}
	}
	
	/**
	 * ON_AUTH_FAILED is always posted with the code as obj. Then "99" leads to CheckoutApp and any
	 * other code to the network-error alert. For client-side apps these exits run only if
	 * CHARGING_AUTHED was never stored. The callers shown always pass a non-null code.
	 */
	private static void authOnError( String reCheckUrl )
	{
		Message handle_msg = Message.obtain( Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_AUTH_FAILED.get() );
		handle_msg.obj = reCheckUrl;
		Main.MAIN_HANDLER.sendMessage( handle_msg );

		if( Main.IS_CLIENT_SIDE_APP ) {
			if( Utils.GetConfig(Main.GetMainActivity(), Utils.CONFIG_KEY_TYPE.CHARGING_AUTHED) == null) // 이전에 성공적으로 인증이 되어 있는 상태를 그대로 유지 가능 하게 해 준다.
			{
				if(reCheckUrl.equals("99"))
					Utils.CheckoutApp();
				else
					exitAppCuzNetworkError();
			}
		}
		else
		{
			if(reCheckUrl.equals("99"))
				Utils.CheckoutApp();
			else
				exitAppCuzNetworkError();
		}
	}
	
	private static void exitAppCuzNetworkError()
	{
		// Posting through MAIN_HANDLER lets this be called from the auth thread while the alert is
		// shown on the handler's looper, 10 ms later.
		Main.MAIN_HANDLER.postDelayed( new Runnable() {
			@Override
			public void run() {
				Utils.AlertNetworkErrShow(Main.GetMainActivity() );
			}
		}, 10 );
	}

	/**
	 * 인증에 의해서 받은 상품 목록을 반환 한다.
	 * @return ArrayList<ChargeBuildInfo> 인증에 의해서 받은 상품 목록
	 */
	public static final ArrayList<ChargeBuildInfo> GetChargeBuildInfo() {
		// Returns the live list itself, which stays null until DoAuth or SetProductInfo fills it.
		return m_chargeBuildInfos;
	}
	
	/**
	 * Sends gameid, PMID, phone number and the uid from the last successful DoAuth, encrypted with
	 * the PMID, and returns the server reply directly. On a null reply it posts ON_BUY_ITEM_FAILED
	 * and schedules the network alert, but still returns null, so callers must check.
	 */
	private static String readyToPurchase( String baseUrl, Context context, String gameID ) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );

		String http_url = baseUrl + "?pmid=" + Utils.CreatePMID(context);
		
		String param = "gameid=" + gameID + 
					   "&mac=" + Utils.CreatePMID(context) +
					   "&mdn=" + mTelephonyManager.getLine1Number() +
					   "&uid=" + Integer.toString( m_user_info.m_seq ) + "&OK";
		
		String encoded = CryptoManager.encrypt_md5(param, Utils.CreatePMID(Main.GetMainActivity()));
		
		http_url += "&encoded=" + encoded;
		
		String http_result = Utils.openHttpUrl( http_url, "UTF-8" );
		
		if( http_result == null ) {
			Message handle_msg = Message.obtain( Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED.get() );
			handle_msg.obj = "readyToPurchase error";
			Main.MAIN_HANDLER.sendMessage( handle_msg );
			
			exitAppCuzNetworkError();
		}
		
		return http_result;
	}
	
	static String ReadyToPurchase() {
		Log.d(TAG, "ReadyToPurchase debug = " + Main.IS_DEBUG_MODE);
		
		if( Main.IS_DEBUG_MODE == true )
			return readyToPurchase("http://sdk-server.example/APP_DBIN/CHARGE_KEY.php", Main.GetMainActivity(), Main.GAME_ID);
		else
			return readyToPurchase("http://sdk-server.example/APP_DBIN/CHARGE_KEY.php", Main.GetMainActivity(), Main.GAME_ID);
	}
	
	/**
	 * Plaintext is pipe-joined as market|pmid|mdn|chargeCode|OK, then |extra when given. For
	 * example, market 1, code gem and extra "T9|2" give "1|<pmid>|<mdn>|gem|OK|T9|2", which is
	 * encrypted with cipherKey and sent as receipt together with gameid and uid.
	 */
	private static String completePurchase( String baseUrl, Context context, String cipherKey, String gameID, String chargeCode, String extraReceiptData, String extraHttpPostParam ) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		
		String plaintext = Integer.toString( Main.APP_MARKET_TYPE_2 ) + "|" +
						   Utils.CreatePMID(context) + "|" +
						   mTelephonyManager.getLine1Number() + "|" +
						   chargeCode + "|" + "OK";
		
		if( extraReceiptData != null )
			plaintext += "|" + extraReceiptData;
		
		String encoded = CryptoManager.encrypt_md5( plaintext, cipherKey );
		
		String param = "gameid=" + gameID + "&receipt=" + encoded + "&uid=" + Integer.toString( m_user_info.m_seq );
		
		if( extraHttpPostParam != null )
			param += "&" + extraHttpPostParam;
		
		String http_result;

		// The scheme of IN_APP_AGENT_SERVER_ADDR picks the route: http/https POSTs to baseUrl; tcp
		// sends nothing and returns "OK|" plus the params for the caller to deliver; anything else
		// returns "99". Every caller shown passes that same address as baseUrl.
		if( Main.IN_APP_AGENT_SERVER_ADDR.matches("^(http|https)://.*"))
			http_result = Utils.openHttpPostUrl( baseUrl, param, "UTF-8" );
		else if( Main.IN_APP_AGENT_SERVER_ADDR.matches("^(tcp)://.*") )
			http_result = "OK|" + param;
		else
			http_result = "99";

		return http_result;
	}
	
	static String CompletePurchase( String cipherKey, String chargeCode, String extraHttpPostParam ) {
		return completePurchase( Main.IN_APP_AGENT_SERVER_ADDR, Main.GetMainActivity(), cipherKey, Main.GAME_ID, chargeCode, null, extraHttpPostParam );
	}
	
	/**
	 * The extra data is TID followed by "|1" in debug mode or "|2" in release. A null TID leaves
	 * it as the empty string, so the plaintext ends in "OK|".
	 */
	static String CompletePurchaseForTStore( String cipherKey, String chargeCode, String TID, String extraHttpPostParam ) {
		String extraReceiptData = new String();
		if( TID != null ) {
			extraReceiptData = TID;
			
			if( Main.IS_DEBUG_MODE == true )
				extraReceiptData += "|1";
			else
				extraReceiptData += "|2";
		}
		
		return completePurchase( Main.IN_APP_AGENT_SERVER_ADDR, Main.GetMainActivity(), cipherKey, Main.GAME_ID, chargeCode, extraReceiptData, extraHttpPostParam );
	}

	/**
	 * The extra data is signed_data|signature, and the sandbox flag goes to the POST params rather
	 * than the encrypted receipt.
	 */
	static String CompletePurchaseForGoogle( String cipherKey, String chargeCode, String signed_data, String signature, String extraHttpPostParam ) {
		String extraReceiptData = signed_data + "|" + signature;
		
		if( Main.IS_DEBUG_MODE == true ){
			extraHttpPostParam += "&isSandbox=1";
		}
		else{
			extraHttpPostParam += "&isSandbox=0";
		}

		String purchaseUrl = Main.IN_APP_AGENT_SERVER_ADDR;

		return completePurchase( purchaseUrl, Main.GetMainActivity(), cipherKey, Main.GAME_ID, chargeCode, extraReceiptData, extraHttpPostParam );
	}

	static String CompletePurchaseForAmazon( String cipherKey, String chargeCode, String receiptId, String userId, String extraHttpPostParam ) {
		String extraReceiptData = receiptId + "|" + userId;
		
		if( Main.IS_DEBUG_MODE == true )
			extraHttpPostParam += "&isSandbox=1";
		else
			extraHttpPostParam += "&isSandbox=0";
		
		String purchaseUrl = Main.IN_APP_AGENT_SERVER_ADDR;
		
		return completePurchase( purchaseUrl, Main.GetMainActivity(), cipherKey, Main.GAME_ID, chargeCode, extraReceiptData, extraHttpPostParam );
	}

	static String CompletePurchaseForNaver( String cipherKey, String chargeCode, String signed_data, String data_signature, String extraHttpPostParam ) {
		String extraReceiptData = new String();
		
		extraReceiptData = signed_data + "|" + data_signature;
		
		return completePurchase( Main.IN_APP_AGENT_SERVER_ADDR, Main.GetMainActivity(), cipherKey, Main.GAME_ID, chargeCode, extraReceiptData, extraHttpPostParam );
	}

	/**
	 * The extra data is UKEY|TXID plus "|1" in debug mode or "|2" in release.
	 */
	static String CompletePurchaseForOZ( String cipherKey, String chargeCode, boolean is_gift, String UKEY, String TXID, String extraHttpPostParam ) {
		String extraReceiptData = new String();

		extraReceiptData = UKEY + "|" + TXID;

		if( Main.IS_DEBUG_MODE == true )
			extraReceiptData += "|1";
		else
			extraReceiptData += "|2";

		return completePurchase( Main.IN_APP_AGENT_SERVER_ADDR, Main.GetMainActivity(), cipherKey, Main.GAME_ID, chargeCode, extraReceiptData, extraHttpPostParam );
	}
}
