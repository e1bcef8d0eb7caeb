/*
 * Checks the terms and global terms dialogs, and the detail dialog, against terms pages seeded on
 * the fake server. start builds a host, clears the stored config so no earlier agreement can
 * answer, and seeds English terms and SMS pages and a Korean terms page. page polls until a web
 * view has received its content. The tests cover agreeing, with the SMS choice stored and sent to
 * the server, and the quit prompt when OK comes without the box. They also cover the Korean global
 * terms without an SMS page, the English global terms ticked in advance, the network alert and the
 * detail dialog.
 */
package com.belnenex.termsofuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TermsOfUseTest {

	TestHost start() throws Exception {
		TestHost host = new TestHost();
		Utils.DeleteConfigFiles(host.activity);
		// The first argument picks the page, as the checks below show: 1 serves the terms and 2
		// serves the SMS permission page.
		TestHost.server.setTerms(1, "en", "<p>terms</p>");
		TestHost.server.setTerms(2, "en", "<p>sms</p>");
		TestHost.server.setTerms(1, "ko", "<p>약관</p>");
		return host;
	}

	/** The page the screen fetched over https, once it arrived (10 s at most). */
	static String page(Activity screen, String web) throws Exception {
		// If no page arrived in time, getLastLoadDataWithBaseURL still returns null, and reading
		// data from it throws, which fails the test.
		for (int i = 0; i < 100 && shadowOf(TestHost.<WebView>view(screen, web)).getLastLoadDataWithBaseURL() == null; i++)
			TestHost.settle(100);
		return shadowOf(TestHost.<WebView>view(screen, web)).getLastLoadDataWithBaseURL().data;
	}

	static int background(View view) {
		// This assumes the view has a background inflated from a resource.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void agreeingStoresTheSmsChoiceAndReportsIt() throws Exception {
		TestHost host = start();
		TermsOfUse.Show();
		TermsOfUseDialog terms = TestHost.launch(TermsOfUseDialog.class);
		assertEquals("<p>terms</p>", page(terms, "picto_termsofuse_web"));
		assertEquals("<p>sms</p>", page(terms, "picto_smspermission_web"));

		View ok = TestHost.view(terms, "picto_termsofuse_ok_btn");
		// The plain button background marks OK as not yet agreed, and ticking the box switches it
		// to the hbutton one.
		assertEquals(TestHost.drawable("picto_custom_button"), background(ok));
		TestHost.<RadioButton>view(terms, "picto_smspermission_approve").setChecked(true);
		TestHost.view(terms, "picto_termsofuse_agreement_chk").performClick();
		assertEquals(TestHost.drawable("picto_custom_hbutton"), background(ok));

		// a slow server does not hold the screen
		final CountDownLatch slow = new CountDownLatch(1);
		new Thread() {
			public void run() {
				synchronized (TestHost.server) {
					slow.countDown();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
		slow.await();
		long clicked = System.currentTimeMillis();
		ok.performClick();
		// The click must return within a second even though the server is blocked, so the
		// agreement cannot be sent while the click is being handled.
		assertTrue(System.currentTimeMillis() - clicked < 1000);
		Message closed = host.await(Utils.HANDLER_MSG.ON_CLOSE_TERMSOFUSE);
		assertEquals(1, closed.arg1);
		assertEquals(0, closed.arg2);
		assertTrue(terms.isFinishing());
		// "1" stores the approve choice. The server's copy arrives later, hence the polling loop
		// below.
		assertEquals("1", Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.SMS_PERMISSION));
		for (int i = 0; i < 100 && !"1".equals(TestHost.server.termsAgreed(Utils.CreatePMID(host.activity), TestHost.GAME)); i++)
			TestHost.settle(100);
		assertEquals("1", TestHost.server.termsAgreed(Utils.CreatePMID(host.activity), TestHost.GAME));

		// a stored choice answers without the screen
		TermsOfUse.Show();
		// The stored agreement answers at once with arg1 1 and starts no activity.
		assertEquals(1, host.await(Utils.HANDLER_MSG.ON_CLOSE_TERMSOFUSE).arg1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void okWithoutTheBoxAsksToQuit() throws Exception {
		TestHost host = start();
		TermsOfUse.Show();
		TermsOfUseDialog terms = TestHost.launch(TermsOfUseDialog.class);
		TestHost.view(terms, "picto_termsofuse_ok_btn").performClick();
		// The positive button of the Quit alert ticks the box and keeps the screen open, as the
		// check below shows.
		TestHost.click(TestHost.alert("Quit"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestHost.<CheckBox>view(terms, "picto_termsofuse_agreement_chk").isChecked());

		TestHost.<CheckBox>view(terms, "picto_termsofuse_agreement_chk").setChecked(false);
		terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button reports arg1 0 and arg2 1 and finishes the host activity itself.
		TestHost.click(TestHost.alert("Quit"), DialogInterface.BUTTON_NEGATIVE);
		Message closed = host.await(Utils.HANDLER_MSG.ON_CLOSE_TERMSOFUSE);
		assertEquals(0, closed.arg1);
		assertEquals(1, closed.arg2);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "ko")
	public void theGlobalTermsHaveNoSmsPage() throws Exception {
		TestHost host = start();
		GlobalTermsOfUse.Show();
		TermsOfUseDialog terms = TestHost.launch(TermsOfUseDialog.class);
		// The ko qualifier makes the screen fetch the Korean page.
		assertEquals("<p>약관</p>", page(terms, "picto_termsofuse_web"));
		assertNull(TestHost.view(terms, "picto_smspermission_web"));
		assertFalse(TestHost.<CheckBox>view(terms, "picto_termsofuse_agreement_chk").isChecked());
		TestHost.view(terms, "picto_termsofuse_agreement_chk").performClick();
		TestHost.view(terms, "picto_termsofuse_ok_btn").performClick();
		// Even with the box ticked, OK here reports arg1 0, and the SMS setting is stored as "0".
		assertEquals(0, host.await(Utils.HANDLER_MSG.ON_CLOSE_TERMSOFUSE).arg1);
		assertEquals("0", Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.SMS_PERMISSION));
	}

	@Test
	public void theEnglishTermsArePreCheckedAndBackCloses() throws Exception {
		TestHost host = start();
		GlobalTermsOfUse.Show();
		TermsOfUseDialog terms = TestHost.launch(TermsOfUseDialog.class);
		// In English the box starts ticked, and back closes the screen with 0 in both args.
		assertTrue(TestHost.<CheckBox>view(terms, "picto_termsofuse_agreement_chk").isChecked());
		terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Message closed = host.await(Utils.HANDLER_MSG.ON_CLOSE_TERMSOFUSE);
		assertEquals(0, closed.arg1);
		assertEquals(0, closed.arg2);
		assertTrue(terms.isFinishing());

		GlobalTermsOfUse.Show();
		TestHost.view(TestHost.launch(TermsOfUseDialog.class), "picto_termsofuse_ok_btn").performClick();
		host.await(Utils.HANDLER_MSG.ON_CLOSE_TERMSOFUSE);
		// OK on the English global terms stores no SMS choice at all.
		assertNull(Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.SMS_PERMISSION));
	}

	@Test
	public void noNetworkGetsTheNetworkAlert() throws Exception {
		start();
		TestHost.noNetwork();
		TermsOfUse.Show();
		TestHost.launch(TermsOfUseDialog.class);
		// Waiting for the alert titled "Network error" is the whole check.
		TestHost.alert("Network error");
	}

	@Test
	public void theDetailDialogShowsItsPageAndKeepsLinksIn() throws Exception {
		TestHost host = new TestHost();
		// The detail dialog is built directly from a title, a base URL and HTML, without any Show
		// call.
		TermsOfUseDetailDialog detail = new TermsOfUseDetailDialog(host.activity, android.R.style.Theme_Dialog, "Privacy", "http://m.gamepublisher.example/", "<p>detail</p>");
		detail.show();
		assertEquals("Privacy", ((TextView) detail.findViewById(host.activity.getResources().getIdentifier("picto_termsofuse_detail_title", "id", host.activity.getPackageName()))).getText().toString());
		WebView web = (WebView) detail.findViewById(host.activity.getResources().getIdentifier("picto_termsofuse_detail_web", "id", host.activity.getPackageName()));
		assertEquals("<p>detail</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
		// A true result means links to other hosts are intercepted, so the web view does not
		// navigate away.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/"));
		detail.findViewById(host.activity.getResources().getIdentifier("picto_termsofuse_detail_ok_btn", "id", host.activity.getPackageName())).performClick();
		assertFalse(detail.isShowing());
	}
}
