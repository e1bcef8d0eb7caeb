/*
 * Shows a self-rated game classification screen for 1.5 seconds, then closes itself and notifies
 * the game. StartActivity packs the rating name and a bit mask of content reasons into the intent.
 * onCreate inflates the layout by resource name, shows the rating icon and text, and adds one icon
 * for each set bit into up to three rows, whose size depends on orientation. checkFinishLogo arms
 * the timer that finishes the activity and posts ON_FINISH_PICTO_GAME_INSPECTION_LOGO to the main
 * handler; onDestroy drops that timer if the activity goes away first.
 */
package com.belnenex.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenex.Main;
import com.belnenex.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PictoGameInspectionLogoActivity extends Activity {

	private TextView m_text_game_inspection;	
	private ImageView m_img_usablelevel;	
	
	private String    m_game_id;
	private int       m_app_type;
	
	/**
	 * Local handler used only to run the delayed close.
	 */
	private Handler m_handler = null;
	/**
	 * Each instance keeps its own game handler, cleared in onDestroy together with its pending
	 * callback.
	 */
	private Handler m_gameHandler = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	m_handler = new Handler();
    	// Handler taken from Main that receives the finish message when the screen closes.
    	m_gameHandler = Main.MAIN_HANDLER;
		

		// Must come before any content is added, because Android rejects window features requested
		// after addContentView or setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Main.IS_TOP_STATUS_BAR_SHOW == false)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		//등급(전체이용가, 12세이용가, 15세이용가, 18세이용가, 청소년 이용불가) 
		String usable_type = getIntent().getStringExtra("usable_type"); 
		//등급분류사유: 범죄, 공포, 욕설, 모방 위험, 폭력성, 마약 및 약물, 사행심, 사용자 설정(Custom)
		int contents_type = getIntent().getIntExtra("contents_type", 0);
		
		m_game_id = getIntent().getStringExtra("game_id");
		m_app_type = getIntent().getIntExtra("app_type", 0);
	
		// Row containers in fill order: the first icons go into layout3, then layout2, then
		// layout1. Landscape overrides the first two entries below.
		int[] contents_type_layouts = new int[3];
		contents_type_layouts[0] = getResources().getIdentifier("picto_game_inspection_layout3", "id", getPackageName());
		contents_type_layouts[1] = getResources().getIdentifier("picto_game_inspection_layout2", "id", getPackageName());
		contents_type_layouts[2] = getResources().getIdentifier("picto_game_inspection_layout1", "id", getPackageName());
		
		int dialog = getResources().getIdentifier("picto_game_inspection", "layout", getPackageName());
		int text_game_inspection = getResources().getIdentifier("picto_game_inspection_text", "id", getPackageName());
		int usablelevel_imgview = getResources().getIdentifier("picto_usablelevel_imgview", "id", getPackageName());
		// The rating name from the intent is used here as a drawable name and further down as a
		// string name, so both resources must exist under that name.
		int usablelevel_icon = getResources().getIdentifier(usable_type, "drawable", getPackageName());

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(dialog, null);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		m_img_usablelevel = (ImageView)layout.findViewById(usablelevel_imgview);
		m_img_usablelevel.setBackgroundResource(usablelevel_icon);
		
		// Maps each content flag to the drawable name of its icon. HashMap does not keep insertion
		// order, so the icons appear in the map's iteration order.
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(Utils.GAME_INSPECTION_CONTENTS_TYPE.CRIME.get(),     "picto_game_inspection_crime");
		map.put(Utils.GAME_INSPECTION_CONTENTS_TYPE.FEAR.get(),      "picto_game_inspection_fear");
		map.put(Utils.GAME_INSPECTION_CONTENTS_TYPE.GAMBLING.get(),  "picto_game_inspection_gambling");
		map.put(Utils.GAME_INSPECTION_CONTENTS_TYPE.GREED.get(),     "picto_game_inspection_greed");
		map.put(Utils.GAME_INSPECTION_CONTENTS_TYPE.SWEAR.get(),     "picto_game_inspection_swear");
		map.put(Utils.GAME_INSPECTION_CONTENTS_TYPE.VIOLENCE.get(),  "picto_game_inspection_violence");
		map.put(Utils.GAME_INSPECTION_CONTENTS_TYPE.DRUGS.get(),     "picto_game_inspection_drugs");
		
		int index = 0;
		// Icons per row: three in portrait, five in landscape, where only layout2 and layout1 are
		// used.
		int repeat_count = 3;
		Set<Integer> set = map.keySet();
		Iterator<Integer> iterator = set.iterator();
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation)
		{
			repeat_count = 5;
			contents_type_layouts[0] = getResources().getIdentifier("picto_game_inspection_layout2", "id", getPackageName());
			contents_type_layouts[1] = getResources().getIdentifier("picto_game_inspection_layout1", "id", getPackageName());
		}
		
		while (iterator.hasNext())
		{
			Integer key = iterator.next();
			// Treats contents_type as a bit mask: an icon is shown when its flag shares a set bit
			// with it. With contents_type 0, no icon is added.
			if ((key & contents_type) > 0)
			{
				int contents_type_icon = getResources().getIdentifier(map.get(key), "drawable", getPackageName());
				ImageView contents_img = new ImageView(this);
				contents_img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				contents_img.setBackgroundResource(contents_type_icon);

				// index / repeat_count picks the row. In portrait with seven flags, indexes 0-2 go
				// to layout3, 3-5 to layout2 and 6 to layout1. In landscape with seven flags, 0-4
				// go to layout2 and 5-6 to layout1.
				LinearLayout contents_type_layout = (LinearLayout)layout.findViewById(contents_type_layouts[index / repeat_count]);
				contents_type_layout.addView(contents_img);

				// A 5 by 5 pixel empty view added after each icon as spacing.
				LinearLayout brige_img = new LinearLayout(this);
				brige_img.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
				contents_type_layout.addView(brige_img);
				
				index++;
			}
		}

		m_text_game_inspection = (TextView)layout.findViewById(text_game_inspection);
		m_text_game_inspection.setText(getResources().getString(
				getResources().getIdentifier(usable_type, "string", getPackageName())));
		
		// The 1.5 second delay starts counting here in onCreate, before the layout is set as
		// content.
		checkFinishLogo();
		setContentView(layout);
    }
	
	/**
	 * Empty override, so focus changes have no effect on this screen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	/**
	 * Waits 1500 ms, then calls finish and sends the finish message to the game handler, so the
	 * game receives it while this screen is already closing.
	 */
	private void checkFinishLogo() {
		m_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				//Picto 로고 보여준 후 처리가 반드시 수행해야 하는 부분
				finish();
				
				//Picto 로고 보여준 후 게임의 처리를 위한 콜백 처리 
				Message msg = Message.obtain(m_gameHandler, Utils.HANDLER_MSG.ON_FINISH_PICTO_GAME_INSPECTION_LOGO.get());
				m_gameHandler.sendMessage(msg);
			}
		}, 1500); // 로고 확인 하기 위한 딜레이 타임 지정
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
	 * Only usable_type and contents_type are put in the intent; the rating travels as the value of
	 * usable_type.get().
	 */
	public static void StartActivity(Activity activity, Utils.GAME_INSPECTION_USABLE_TYPE usable_type, final int contents_type)
	{
		Intent i = new Intent(activity, PictoGameInspectionLogoActivity.class);
		i.putExtra("usable_type", usable_type.get());
		i.putExtra("contents_type", contents_type);
		activity.startActivity(i);
	}

	@Override
	protected void onDestroy() {
		// Dropping pending callbacks means that if the activity is destroyed within 1.5 seconds,
		// the game never receives the finish message.
		m_handler.removeCallbacksAndMessages(null);
		m_gameHandler = null;
		super.onDestroy();
	}
	
    
}
