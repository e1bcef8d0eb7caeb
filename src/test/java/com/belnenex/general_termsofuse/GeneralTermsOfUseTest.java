/*
 * Checks the dialog that GeneralTermsOfUse.Show launches and the result it sends as
 * ON_CLOSE_GENERAL_TERMSOFUSE. With the agreement box, ticking it switches the OK button's
 * background, and OK then reports arg1 1 and arg2 0. Without the box, back is ignored and OK
 * reports arg1 0. An empty URL, or Main initialized with a null first argument, gets an answer at
 * once and starts no screen.
 */
package com.belnenex.general_termsofuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnenex.Main;
import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralTermsOfUseTest {

	@Test
	public void theTermsWithTheBoxReportTheAgreement() throws Exception {
		TestHost host = new TestHost();
		GeneralTermsOfUse.Show("m.gamepublisher.example/privacy.html", true, "Privacy");
		GeneralTermsOfUseDialog terms = TestHost.launch(GeneralTermsOfUseDialog.class);
		TestHost.settle(100);
		assertEquals("http://m.gamepublisher.example/privacy.html", shadowOf(TestHost.<WebView>view(terms, "picto_general_termsofuse_web")).getLastLoadedUrl());
		assertEquals("Privacy", TestHost.<TextView>view(terms, "picto_general_termsofuse_title").getText().toString());

		TestHost.view(terms, "picto_general_termsofuse_agreement_chk").performClick();
		// The hbutton background marks OK as usable once the box is ticked.
		assertEquals(TestHost.drawable("picto_custom_hbutton"), shadowOf(TestHost.view(terms, "picto_general_termsofuse_ok_btn").getBackground()).getCreatedFromResId());
		TestHost.view(terms, "picto_general_termsofuse_ok_btn").performClick();
		Message closed = host.await(Utils.HANDLER_MSG.ON_CLOSE_GENERAL_TERMSOFUSE);
		assertEquals(1, closed.arg1);
		assertEquals(0, closed.arg2);
	}

	@Test
	public void theTermsWithoutTheBoxReportNoAgreementAndIgnoreBack() throws Exception {
		TestHost host = new TestHost();
		// This URL keeps its https scheme, and false leaves the agreement box out of the layout,
		// as the null lookup shows.
		GeneralTermsOfUse.Show("https://m.gamepublisher.example/rules.html", false, null);
		GeneralTermsOfUseDialog terms = TestHost.launch(GeneralTermsOfUseDialog.class);
		assertNull(TestHost.view(terms, "picto_general_termsofuse_agreement_chk"));
		terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(terms.isFinishing());
		TestHost.view(terms, "picto_general_termsofuse_ok_btn").performClick();
		assertEquals(0, host.await(Utils.HANDLER_MSG.ON_CLOSE_GENERAL_TERMSOFUSE).arg1);
	}

	@Test
	public void noUrlOrNoMainActivityAnswersAtOnce() throws Exception {
		TestHost host = new TestHost();
		GeneralTermsOfUse.Show("", true, "Privacy");
		assertEquals(0, host.await(Utils.HANDLER_MSG.ON_CLOSE_GENERAL_TERMSOFUSE).arg1);

		// With a null first argument Show has no activity to launch from, so it can only answer
		// through the handler.
		Main.Init(null, Main.MAIN_HANDLER, TestHost.GAME, 102, Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, TestHost.GAME, null, false, false, false, null);
		GeneralTermsOfUse.Show("m.gamepublisher.example/privacy.html", true, "Privacy");
		assertEquals(0, host.await(Utils.HANDLER_MSG.ON_CLOSE_GENERAL_TERMSOFUSE).arg2);
		// Idling the main looper runs anything Show posted, so an activity started late would
		// still be caught by the assertion below.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
