/*
 * Plays the intro logo sequence: a first logo faded out in place, an optional agency logo beside
 * it, and an optional studio logo afterwards, then finishes and notifies the game. onCreate sizes
 * every view as fractions of the display, chosen by whether width exceeds height, and starts the
 * animations at once. Stages are chained through onAnimationEnd. With a studio logo, the first
 * logo's end posts to m_handler, which after 200 ms reuses the same image view for the studio
 * logo; without one, the first logo's end finishes directly. Either way ON_FINISH_PICTO_LOGO
 * reaches Main.MAIN_HANDLER.
 */
package com.belnenex.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenex.Main;
import com.belnenex.Utils;

public class PictoIntroLogoActivity extends Activity {
	
	/**
	 * Drawable id of the studio logo; 0 means there is no studio stage.
	 */
	private int       m_studio_logo_res;
	/**
	 * Int value of Utils.PICTO_AGENCY_TYPE, selecting which agency logo, if any, is shown.
	 */
	private int       m_picto_logo_type;
	/**
	 * Fractions of display width and height used to size the studio logo.
	 */
	private float     m_studio_logo_w_weight;
	private float     m_studio_logo_h_weight;
	/**
	 * True when the display height is at least its width.
	 */
	private boolean   m_is_portrait;
	/**
	 * Fractions of display width and height used to size the first logo.
	 */
	private float     m_logo_w_weight;
	private float     m_logo_h_weight;
	
	private ImageView m_img_logo;
	private ImageView m_agency_img_logo; 
	private TextView  m_text_version;
	private TextView  m_text_agency;

	/**
	 * Receives the message that starts the studio logo stage; any message does so, whatever its
	 * what value.
	 */
	private Handler m_handler;
	/**
	 * Each instance keeps its own game handler, cleared in onDestroy together with its pending
	 * studio logo stage.
	 */
	private Handler m_gameHandler = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before any content is added, because Android rejects window features requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_gameHandler = Main.MAIN_HANDLER;
		
		if (Main.IS_TOP_STATUS_BAR_SHOW == false)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Missing extras fall back to 0, which means no studio logo and zero studio weights.
		m_studio_logo_res = getIntent().getIntExtra("studio_logo", 0);
		m_picto_logo_type = getIntent().getIntExtra("picto_logo_type", 0);
		m_studio_logo_w_weight = getIntent().getFloatExtra("studio_logo_w_weight", 0);
		m_studio_logo_h_weight = getIntent().getFloatExtra("studio_logo_h_weight", 0);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
        // Orientation comes from the display size, not from Configuration; a square display counts
        // as portrait.
        if (display.getWidth() > display.getHeight())
        {
    		Log.d(Intro.TAG, "landscape ");
    		m_is_portrait = false;
    		// Example for 1920 by 1080: the logo is (int)(1920*0.5312)=1019 wide and
    		// (int)(1080*0.1638)=176 high.
    		m_logo_w_weight = 0.5312f;
    		m_logo_h_weight = 0.1638f;
        }
        else
        {
    		Log.d(Intro.TAG, "portrait ");
    		m_is_portrait = true;
    		// Example for 1080 by 1920: the logo is (int)(1080*0.7277)=785 wide and
    		// (int)(1920*0.0710)=136 high.
    		m_logo_w_weight = 0.7277f;
    		m_logo_h_weight = 0.0710f;
        }

		// The same layout is used with or without a studio logo. All ids are looked up by name,
		// and a name that is not found yields 0.
		int dialog = getResources().getIdentifier("picto_kocca_intro_logo_with_studio_logo", "layout", getPackageName());
		int text_version = getResources().getIdentifier("picto_txt_version", "id", getPackageName());
		int logo_imgview = getResources().getIdentifier("picto_logo_imgview", "id", getPackageName());
		int kocca_logo_imgview = getResources().getIdentifier("picto_kocca_logo_imgview", "id", getPackageName());
		int text_agency = getResources().getIdentifier("picto_txt_agency", "id", getPackageName());

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(dialog, null);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		m_img_logo = (ImageView)layout.findViewById(logo_imgview);
		m_agency_img_logo = (ImageView)layout.findViewById(kocca_logo_imgview);
		m_text_version = (TextView)layout.findViewById(text_version);
		m_text_agency = (TextView)layout.findViewById(text_agency);
		
		// Null when the caller passed no billing version; in that case only the common module
		// version is appended.
		String BillingModuleVersion = getIntent().getStringExtra("BillingModuleVersion");
		// Appends to the text already set in the layout rather than replacing it.
		m_text_version.setText(m_text_version.getText() + "\nCommon Module v" + Main.GetSDKVer(Main.IS_DEBUG_MODE));
		if (BillingModuleVersion != null)
			m_text_version.setText(m_text_version.getText() + " / Billing Module v" + BillingModuleVersion);

		// Second stage, reached only from the first logo's end when a studio logo is set. It waits
		// 200 ms, reuses the picto_logo_imgview view for the studio logo, sizes it to the studio
		// weights and fades it. The end of that fade sends ON_FINISH_PICTO_LOGO and finishes.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				m_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						// Same id as m_img_logo, so the studio logo takes over the first logo's
						// view.
						int studio_logo_imgview = getResources().getIdentifier("picto_logo_imgview", "id", getPackageName());
						final ImageView img_studio_logo = (ImageView)layout.findViewById(studio_logo_imgview);
						img_studio_logo.setBackgroundResource(m_studio_logo_res);
						
						WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						int width = display.getWidth();
						int height = display.getHeight();
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)img_studio_logo.getLayoutParams();
						// Example: weights 0.5 and 0.3 on a 1080 by 1920 display give 540 by 576
						// pixels.
						params.width = (int) (width * m_studio_logo_w_weight);
						params.height = (int) (height * m_studio_logo_h_weight);
						img_studio_logo.setLayoutParams(params);
						
						startAnimation(img_studio_logo, 0,  new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								img_studio_logo.setVisibility(View.VISIBLE);
								Log.d(Intro.TAG, "onAnimationStart");
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								Log.d(Intro.TAG, "onAnimationRepeat");
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								img_studio_logo.setVisibility(View.GONE);
								Message msg = Message.obtain(m_gameHandler, Utils.HANDLER_MSG.ON_FINISH_PICTO_LOGO.get());
								m_gameHandler.sendMessage(msg);
								finish();
								Log.d(Intro.TAG, "onAnimationEnd");
								
							}
						});
					}
				}, 200);
			}
		};
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)m_img_logo.getLayoutParams();
		int width = display.getWidth();
		int height = display.getHeight();
		// In landscape with an agency logo, the first logo is raised by a sixth of the height, for
		// example -180 for a height of 1080. The agency logo's end restores the margin to 0.
		if (m_is_portrait == false && m_picto_logo_type != Utils.PICTO_AGENCY_TYPE.NOTHING.get())
		{
			params.topMargin = -height/6;
		}

		params.width = (int)(width * m_logo_w_weight);
		params.height = (int)(height * m_logo_h_weight);
		m_img_logo.setLayoutParams(params);
		
		// Chooses whether the first logo's end hands over to the studio stage or ends the sequence
		// at once.
		if (m_studio_logo_res != 0)
		{
			startAnimation(m_img_logo, 100, new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					m_img_logo.setVisibility(View.VISIBLE);
					Log.d(Intro.TAG, "onAnimationStart");
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					Log.d(Intro.TAG, "onAnimationRepeat");
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					m_img_logo.setVisibility(View.GONE);
					// Triggers m_handler.handleMessage, which starts the studio stage.
					Message msg = Message.obtain(m_handler, 1);
					m_handler.sendMessage(msg);
					Log.d(Intro.TAG, "onAnimationEnd");
					
				}
			});
		}
		else
		{
			startAnimation(m_img_logo, 100, new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					m_img_logo.setVisibility(View.VISIBLE);
					Log.d(Intro.TAG, "onAnimationStart");
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					Log.d(Intro.TAG, "onAnimationRepeat");
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// With no studio logo the sequence ends here: the game handler is told first,
					// then the activity finishes.
					m_img_logo.setVisibility(View.GONE);
					//Picto 로고 보여준 후 처리가 반드시 수행해야 하는 부분
					Message msg = Message.obtain(m_gameHandler, Utils.HANDLER_MSG.ON_FINISH_PICTO_LOGO.get());
					m_gameHandler.sendMessage(msg);
					finish();
					Log.d(Intro.TAG, "onAnimationEnd");	
				}
			});			
		}


		// The agency logo is shown only when the layout has that view and a type other than
		// NOTHING was passed. A type not matched below keeps the layout's own image but is still
		// animated.
		if (m_agency_img_logo != null && m_picto_logo_type != Utils.PICTO_AGENCY_TYPE.NOTHING.get())
		{
			if (m_picto_logo_type == Utils.PICTO_AGENCY_TYPE.PICTO_KOCCA_LOGO.get() ||
				m_picto_logo_type == Utils.PICTO_AGENCY_TYPE.PICTO_KOCCA_EN_LOGO.get())
			{
				// KOCCA uses one drawable and switches to the English variant for
				// PICTO_KOCCA_EN_LOGO.
				int img_res = getResources().getIdentifier("picto_kocca_logo", "drawable", getPackageName());
				if (m_picto_logo_type == Utils.PICTO_AGENCY_TYPE.PICTO_KOCCA_EN_LOGO.get())
				{
					img_res = getResources().getIdentifier("picto_kocca_logo_en", "drawable", getPackageName());
				}

				m_agency_img_logo.setBackgroundResource(img_res);
				
				LinearLayout.LayoutParams agency_params = (LinearLayout.LayoutParams)m_agency_img_logo.getLayoutParams();
				if ( m_is_portrait )
				{
					// Portrait example for 1080 by 1920: (int)(1080*0.288*1.5)=466 wide,
					// (int)(1920*0.168*1.5)=483 high, top margin 960. The double 1.5 promotes the
					// product to double before the cast.
					agency_params.width = (int)(width * 0.288f * 1.5);
					agency_params.height = (int)(height * 0.168f * 1.5);
					agency_params.topMargin = height / 2;
				}
				else
				{
					agency_params.width = (int)(width * 0.152f * 1.5);
					agency_params.height = (int)(height * 0.240f * 1.5);
					agency_params.topMargin = height / 2;
				}
				m_agency_img_logo.setLayoutParams(agency_params);
			}
			else if (m_picto_logo_type == Utils.PICTO_AGENCY_TYPE.PICTO_GDCA_LOGO.get())
			{
				int img_res = getResources().getIdentifier("picto_gdca_logo", "drawable", getPackageName());
				
				m_agency_img_logo.setBackgroundResource(img_res);
				
				LinearLayout.LayoutParams agency_params = (LinearLayout.LayoutParams)m_agency_img_logo.getLayoutParams();
				if ( m_is_portrait )
				{
					agency_params.width = (int)(width * 0.320f * 1.5);
					agency_params.height = (int)(height * 0.082f * 1.5);
					agency_params.topMargin = height / 2;
				}
				else
				{
					agency_params.width = (int)(width * 0.200f * 1.5);
					agency_params.height = (int)(height * 0.154f * 1.5);
					agency_params.topMargin = height / 2;
				}
				m_agency_img_logo.setLayoutParams(agency_params);
			}
			else if (m_picto_logo_type == Utils.PICTO_AGENCY_TYPE.PICTO_SBA_LOGO.get())
			{
				int img_res = getResources().getIdentifier("picto_sba_logo", "drawable", getPackageName());
				
				m_agency_img_logo.setBackgroundResource(img_res);
				
				LinearLayout.LayoutParams agency_params = (LinearLayout.LayoutParams)m_agency_img_logo.getLayoutParams();
				if ( m_is_portrait )
				{
					// SBA sizes use plain fractions, without the 1.5 factor.
					agency_params.width = (int)(width * 0.52f);
					agency_params.height = (int)(height * 0.18f);
					agency_params.topMargin = height / 2;
				}
				else
				{
					agency_params.width = (int)(width * 0.4f);
					agency_params.height = (int)(height * 0.254f);
					agency_params.topMargin = height / 2;
				}
				m_agency_img_logo.setLayoutParams(agency_params);
			}
			else if (m_picto_logo_type == Utils.PICTO_AGENCY_TYPE.PICTO_GDCA_KTMEDIA_LOGO.get())
			{
				int img_res = getResources().getIdentifier("picto_gdca_ktmedia_logo", "drawable", getPackageName());
				// Fixed caption shown only for this agency type. It fades with the same animation
				// and is hidden when the fade ends.
				m_text_agency.setText("\u8e42\ufffd\u5bc3\ub6af\uc5eb\ufffd\ufffd(\ufffd\ufffd\u5bc3\uc384\ub9b0\u8084\uc111\ub017\uf9e5\uc88e\ucb4a\ufffd\u03bc\uc35d\u6028\ufffdKT media hub\ufffd\ufffd\ufffd\uc207\ucef2\ufffd\uae46\uc623\ufffd\uc496\uc609\uf9de\ufffd\uc35d\ufffd\u044a\ubfbd\ufffd\ufffd\uf9de\ufffd\uc35d\ufffd\ufffd\u8adb\uc3c6\ube18 \ufffd\uc496\uc609\ufffd\ufffd\ufffd\ubb13\ubb79\ufffd\ub085\ub572\ufffd\ufffd");
				img_res = getResources().getIdentifier("picto_gdca_ktmedia_logo", "drawable", getPackageName());
				startAnimation(m_text_agency, 100, new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						Log.d(Intro.TAG, "onAnimationStart");
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						Log.d(Intro.TAG, "onAnimationRepeat");
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						m_text_agency.setVisibility(View.GONE);
						Log.d(Intro.TAG, "onAnimationEnd");
						
					}
				});
				
				m_agency_img_logo.setBackgroundResource(img_res);
				
				LinearLayout.LayoutParams agency_params = (LinearLayout.LayoutParams)m_agency_img_logo.getLayoutParams();
				if ( m_is_portrait )
				{
					agency_params.width = (int)(width * 0.32f * 1.5);
					agency_params.height = (int)(height * 0.082f * 1.5);
					agency_params.topMargin = height / 2;
				}
				else
				{
					// In landscape this type scales by 1.2 instead of 1.5. On a 1920 by 1080
					// display that gives (int)(1920*0.2*1.2)=460 wide and
					// (int)(1080*0.154*1.2)=199 high.
					agency_params.width = (int)(width * 0.2f * 1.2);
					agency_params.height = (int)(height * 0.154f * 1.2);
					agency_params.topMargin = height / 2;
				}
				
				m_agency_img_logo.setLayoutParams(agency_params);
			}
			
			startAnimation(m_agency_img_logo, 100, new Animation.AnimationListener() {
			
				@Override
				public void onAnimationStart(Animation animation) {
					Log.d(Intro.TAG, "onAnimationStart");
	
				}
			
				@Override
				public void onAnimationRepeat(Animation animation) {
					Log.d(Intro.TAG, "onAnimationRepeat");
	
				}
			
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the agency logo and resets the first logo's top margin to 0, undoing
					// the landscape shift applied earlier.
					m_agency_img_logo.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)m_img_logo.getLayoutParams();
					params.topMargin = 0;
					m_img_logo.setLayoutParams(params);
					Log.d(Intro.TAG, "onAnimationEnd");
				}
			});
		}

		setContentView(layout);
    }
	
	/**
	 * Runs the shared fade on a view. Both animations are loaded from anim resources by name, and
	 * the set that is started holds the fade-out, which begins after 500 ms. Callers rely on the
	 * listener's onAnimationEnd to move the sequence on.
	 */
	private void startAnimation(View img, int startOffset, Animation.AnimationListener listener) {
		Log.d(Intro.TAG, "startAnimation");
		int fadein = getResources().getIdentifier("picto_fadein_with_spin", "anim", getPackageName());
		int fadeout = getResources().getIdentifier("picto_fadeout", "anim", getPackageName());
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, fadein);
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, fadeout);

		fadeInAnimation.setStartOffset(startOffset);
		fadeOutAnimation.setStartOffset(500); // 0.5초 기다리고 진행

		// false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet animationset = new AnimationSet(false);
		animationset.addAnimation(fadeOutAnimation);
		animationset.setAnimationListener(listener);
		img.startAnimation(animationset);
	}
	
	/**
	 * Returns false without calling super, so every key is reported as unhandled and the Activity
	 * default key handling in onKeyDown is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		/*
		 * Application에서 Back 버튼을 컨트롤하기 위해 이곳에 소스를 추가 합니다.
		 */

		return false;
	}
	
	/**
	 * Packs the arguments as extras under the names onCreate reads; the agency type travels as its
	 * int value.
	 */
	public static void StartActivity(Context context, String billing_module_ver, int studio_logo, float studio_logo_width_weight, float studio_logo_height_weight, Utils.PICTO_AGENCY_TYPE logo_type)
	{
		Intent i = new Intent(context, PictoIntroLogoActivity.class);
		i.putExtra("BillingModuleVersion", billing_module_ver);
		i.putExtra("studio_logo", studio_logo);
		i.putExtra("studio_logo_w_weight", studio_logo_width_weight);
		i.putExtra("studio_logo_h_weight", studio_logo_height_weight);
		i.putExtra("picto_logo_type", logo_type.get());
		context.startActivity(i);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending 200 ms studio stage and any queued stage message, so a destroyed
		// activity does not start it.
		m_handler.removeCallbacksAndMessages(null);
		m_gameHandler = null;
		super.onDestroy();
	}
	

}
