/*
 * Checks the logo and age rating screens started through Intro by reading views by name and
 * waiting for each screen's finish message. background maps a view's drawable back to its resource
 * id, or 0 when there is none. top idles the main looper before reading a view's position on
 * screen, so layout has run. The tests cover the version text and the logo screen's end, and each
 * agency logo placed below the intro logo on a 640 by 360 landscape screen. They also cover an
 * extra studio logo sized to a share of the width, rating icons laid out in rows of three, and a
 * rating screen recreated before it ends.
 */
package com.belnenex.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	static int background(ImageView view) {
		// getCreatedFromResId works only for drawables inflated from resources. Returning 0 for no
		// background lets the NOTHING case be compared the same way.
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The top of the view on the screen, once the main looper laid the screen out. */
	static int top(View view) {
		// Without idling, layout may not have run yet and the position read would be the one
		// before measuring.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[1];
	}

	@Test
	public void theLogoFadesShowsTheVersionsAndReportsItsEnd() throws Exception {
		TestHost host = new TestHost();
		Intro.StartPictoLogo(Utils.PICTO_AGENCY_TYPE.PICTO_KOCCA_LOGO);
		PictoIntroLogoActivity logo = TestHost.launch(PictoIntroLogoActivity.class);
		// The version text joins the module name and both module versions over two lines.
		assertEquals("SSS\nCommon Module v3.0.7.1 / Billing Module v2.0.4.0", ((TextView) TestHost.view(logo, "picto_txt_version")).getText().toString());
		assertEquals(TestHost.drawable("picto_kocca_logo"), background(TestHost.<ImageView>view(logo, "picto_kocca_logo_imgview")));
		// await returns once the logo sequence has ended, and by then the screen is finishing
		// itself.
		host.await(Utils.HANDLER_MSG.ON_FINISH_PICTO_LOGO);
		assertTrue(logo.isFinishing());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void eachAgencyHasItsLogoUnderTheIntroLogoOnTheScreen() throws Exception {
		new TestHost();
		// Each pair holds an agency type name and the drawable expected under the intro logo. null
		// means no agency drawable, so the intro logo may reach the bottom at 360, the screen
		// height set by the qualifiers.
		String[][] agencies = { { "NOTHING", null }, { "PICTO_KOCCA_EN_LOGO", "picto_kocca_logo_en" }, { "PICTO_GDCA_LOGO", "picto_gdca_logo" },
				{ "PICTO_GDCA_KTMEDIA_LOGO", "picto_gdca_ktmedia_logo" }, { "PICTO_SBA_LOGO", "picto_sba_logo" } };
		for (String[] agency : agencies) {
			Intro.StartPictoLogo(Utils.PICTO_AGENCY_TYPE.valueOf(agency[0]));
			PictoIntroLogoActivity logo = TestHost.launch(PictoIntroLogoActivity.class);
			assertEquals(agency[0], agency[1] == null ? 0 : TestHost.drawable(agency[1]), background(TestHost.<ImageView>view(logo, "picto_kocca_logo_imgview")));
			ImageView intro = TestHost.view(logo, "picto_logo_imgview");
			ImageView agencyLogo = TestHost.view(logo, "picto_kocca_logo_imgview");
			assertTrue(agency[0], top(intro) >= 0 && intro.getHeight() > 0);
			// The intro logo must end above the agency logo, or above the bottom of the screen
			// when there is no agency logo.
			assertTrue(agency[0], top(intro) + intro.getHeight() <= (agency[1] == null ? 360 : top(agencyLogo)));
			TextView text = TestHost.view(logo, "picto_txt_agency");
			// Only PICTO_GDCA_KTMEDIA_LOGO must fill the agency text, and every other agency must
			// leave it empty.
			assertEquals(agency[0], agency[0].equals("PICTO_GDCA_KTMEDIA_LOGO"), text.getText().length() > 0);
		}
	}

	@Test
	public void aStudioLogoFollowsBeforeTheEnd() throws Exception {
		TestHost host = new TestHost();
		// The drawable is the studio logo, and 0.5 is its share of the display width, as the width
		// check shows. The 0.3 is passed as it stands.
		Intro.StartPictoLogo(Utils.PICTO_AGENCY_TYPE.NOTHING, TestHost.drawable("icon"), 0.5f, 0.3f);
		PictoIntroLogoActivity logo = TestHost.launch(PictoIntroLogoActivity.class);
		host.await(Utils.HANDLER_MSG.ON_FINISH_PICTO_LOGO);
		ImageView studio = TestHost.view(logo, "picto_logo_imgview");
		assertEquals(TestHost.drawable("icon"), background(studio));
		// The cast truncates, so an odd display width such as 641 gives a layout width of 320.
		assertEquals((int) (logo.getWindowManager().getDefaultDisplay().getWidth() * 0.5f), studio.getLayoutParams().width);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void theRatingScreenShowsTheRatingAndOneIconPerReason() throws Exception {
		TestHost host = new TestHost();
		// Four content reasons are OR-ed into one bit mask, and each reason gets one icon.
		int reasons = Utils.GAME_INSPECTION_CONTENTS_TYPE.CRIME.get() | Utils.GAME_INSPECTION_CONTENTS_TYPE.FEAR.get()
				| Utils.GAME_INSPECTION_CONTENTS_TYPE.GAMBLING.get() | Utils.GAME_INSPECTION_CONTENTS_TYPE.DRUGS.get();
		Intro.StartGameInspectionLogo(host.activity, Utils.GAME_INSPECTION_USABLE_TYPE.AGE15, reasons);
		PictoGameInspectionLogoActivity rating = TestHost.launch(PictoGameInspectionLogoActivity.class);

		assertEquals(TestHost.drawable("picto_game_inspection_15age"), background(TestHost.<ImageView>view(rating, "picto_usablelevel_imgview")));
		assertEquals("15 and over", ((TextView) TestHost.view(rating, "picto_game_inspection_text")).getText().toString());
		// portrait: rows of three, icon then spacer
		assertEquals(6, TestHost.<LinearLayout>view(rating, "picto_game_inspection_layout3").getChildCount());
		assertEquals(2, TestHost.<LinearLayout>view(rating, "picto_game_inspection_layout2").getChildCount());
		assertEquals(0, TestHost.<LinearLayout>view(rating, "picto_game_inspection_layout1").getChildCount());
		// The first child of a row is an icon, so it must have a background.
		assertTrue(background((ImageView) TestHost.<LinearLayout>view(rating, "picto_game_inspection_layout2").getChildAt(0)) != 0);
		// the first icon above the fourth
		assertTrue(top(TestHost.<LinearLayout>view(rating, "picto_game_inspection_layout3").getChildAt(0))
				< top(TestHost.<LinearLayout>view(rating, "picto_game_inspection_layout2").getChildAt(0)));

		host.await(Utils.HANDLER_MSG.ON_FINISH_PICTO_GAME_INSPECTION_LOGO);
		assertTrue(rating.isFinishing());
	}

	@Test
	public void aRatingScreenTurnedBeforeItsEndReportsItOnce() throws Exception {
		TestHost host = new TestHost();
		Intro.StartGameInspectionLogo(host.activity, Utils.GAME_INSPECTION_USABLE_TYPE.AGE15, 0);
		// recreate destroys and rebuilds the screen as a rotation would, while the first
		// instance's timer may still be running.
		TestHost.start(PictoGameInspectionLogoActivity.class).recreate();
		host.await(Utils.HANDLER_MSG.ON_FINISH_PICTO_GAME_INSPECTION_LOGO);
		// await has already taken the first finish message, so any such message left in
		// host.messages after two more seconds would be a second report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (Message m : host.messages)
			assertNotEquals(Utils.HANDLER_MSG.ON_FINISH_PICTO_GAME_INSPECTION_LOGO.get(), m.what);
	}
}
