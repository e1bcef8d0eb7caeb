/*
 * Robolectric tests of Billing.BuyItem for each market type. start() runs Init for a market and
 * app type and then auth with two products. buy() makes the game's call, launches the Billing
 * activity and, if given, the store's activity as the host would, and waits for the handler
 * message that ends the purchase. Each store library's paid flag is set per test and cleared in
 * the @After method, so a purchase paid in one test is not paid in the next. The Google Play and
 * Amazon tests drive the purchase screen or the purchasing listener directly to produce results
 * and failures.
 */
package com.belnenex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.belnenex.Main;
import com.belnenex.TestHost;
import com.belnenex.Utils;
import com.belnenex.billing.KTinApp;
import com.belnenex.billing.LGinApp;
import com.belnenex.billing.NaverChannelingInApp;
import com.belnenex.billing.NaverInApp;
import com.belnenex.billing.SKinApp;
import com.belnenex.billing.amazon.AmazonPurchasingListener;
import com.belnenex.defender.CryptoManager;
import com.feelingk.lguiab.LguIAPLib;
import com.kt.olleh.inapp.KTInAppActivity;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.skplanet.dodo.IapPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The current test's host, set by start and read by buy and the tests.
	 */
	TestHost host;

	/** The game's start on a market: Init, then auth with the game's two products. */
	void start(Utils.APP_MARKET_TYPE market, int apptype) throws Exception {
		// The product list is static, so it is cleared before auth to make this auth's two
		// products the ones parsed.
		AuthenticatorTest.forgetProducts();
		host = new TestHost(TestHost.GAME, market, apptype, false, false);
		// Tests buy these two products: gem_10 is consumable and no_ads is not.
		TestHost.server.addGame(TestHost.GAME, "app0000123", "ARM-7");
		TestHost.server.addProduct(TestHost.GAME, "gem_10", 10, 1100, true, "ten gems");
		TestHost.server.addProduct(TestHost.GAME, "no_ads", 1, 3300, false, "no ads");
		Authenticator.DoAuth(true, false, false);
		host.await(Utils.HANDLER_MSG.ON_AUTH_SUCCESSED);
	}

	/** BuyItem as the game calls it, with the host starting Billing and then the store's activity. */
	Message buy(String item, boolean ownedCheck, Class<? extends Activity> store, Utils.HANDLER_MSG result) throws Exception {
		// "extra=1" is passed as the game's extra data. When the last argument is true, the call
		// is answered with ON_CHECK_ITEM_OWNED instead of a purchase result.
		Billing.BuyItem(host.activity, item, "extra=1", ownedCheck);
		TestHost.launch(Billing.class);
		// Markets whose flow needs no separate store activity here pass null.
		if (store != null)
			TestHost.launch(store);
		return host.await(result);
	}

	@After
	public void unpaid() {
		// All six paid flags are reset after every test, so the next test starts with every store
		// unpaid.
		IapPlugin.setPaid(false);
		KTInAppActivity.setPaid(false);
		LguIAPLib.setPaid(false);
		NIAPActivity.setPaid(false);
		InAppBillingService.setPaid(false);
		PurchasingService.setPaid(false);
	}

	/**
	 * Runs the same purchase twice on one store. Unpaid, it fails with arg1 -10. After the paid
	 * flags are set, the success obj is the verification text, which starts with "OK|". The four
	 * flags are set together, whichever store is in use.
	 */
	void koreanMarket(Utils.APP_MARKET_TYPE market, int apptype, Class<? extends Activity> store) throws Exception {
		start(market, apptype);
		assertEquals(-10, buy("gem_10", false, store, Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);

		IapPlugin.setPaid(true);
		KTInAppActivity.setPaid(true);
		LguIAPLib.setPaid(true);
		NIAPActivity.setPaid(true);
		String verified = (String) buy("gem_10", false, store, Utils.HANDLER_MSG.ON_BUY_ITEM_SUCCESSED).obj;
		assertTrue(verified, verified.startsWith("OK|"));
	}

	@Test
	public void tStorePurchaseIsVerifiedAndOwned() throws Exception {
		koreanMarket(Utils.APP_MARKET_TYPE.TSTORE, 1, SKinApp.class);
		// After the paid gem_10 purchase, the owned check answers 1 for gem_10 and 0 for no_ads,
		// which was never bought.
		assertEquals(1, buy("gem_10", true, SKinApp.class, Utils.HANDLER_MSG.ON_CHECK_ITEM_OWNED).arg1);
		assertEquals(0, buy("no_ads", true, SKinApp.class, Utils.HANDLER_MSG.ON_CHECK_ITEM_OWNED).arg1);
	}

	@Test
	public void ollehPurchaseIsVerifiedAndOwned() throws Exception {
		koreanMarket(Utils.APP_MARKET_TYPE.OLLEH, 1, KTinApp.class);
		assertEquals(1, buy("gem_10", true, KTinApp.class, Utils.HANDLER_MSG.ON_CHECK_ITEM_OWNED).arg1);
		assertEquals(0, buy("no_ads", true, KTinApp.class, Utils.HANDLER_MSG.ON_CHECK_ITEM_OWNED).arg1);
	}

	@Test
	public void ozStorePurchaseIsVerifiedAndOwned() throws Exception {
		koreanMarket(Utils.APP_MARKET_TYPE.OZSTORE, 1, LGinApp.class);
		assertEquals(1, buy("gem_10", true, LGinApp.class, Utils.HANDLER_MSG.ON_CHECK_ITEM_OWNED).arg1);
	}

	@Test
	public void naverPurchaseIsVerified() throws Exception {
		koreanMarket(Utils.APP_MARKET_TYPE.NAVER, 1, NaverInApp.class);
	}

	@Test
	public void naverChannelingPurchaseIsVerified() throws Exception {
		// App type 23 sends the NAVER market through NaverChannelingInApp instead of NaverInApp.
		koreanMarket(Utils.APP_MARKET_TYPE.NAVER, 23, NaverChannelingInApp.class);
	}

	@Test
	public void aNaverPaymentWithoutItsSignatureFails() throws Exception {
		start(Utils.APP_MARKET_TYPE.NAVER, 23);
		Billing.BuyItem(host.activity, "gem_10", "extra=1", false);
		TestHost.launch(Billing.class);
		// The unpaid launch fails first. A later payment result whose third part is an empty JSON
		// object fails again with -10.
		NaverChannelingInApp store = TestHost.launch(NaverChannelingInApp.class);
		host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED);
		store.onPaymentCompleted(new NIAPResult(NIAPResult.RequestType.PAYMENT, "{\"productCode\":\"gem_10\"}", "{}"));
		assertEquals(-10, host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);
	}

	// ---------------------------------------------------------------- Google Play

	static IInAppBillingService bindPlayBilling() {
		// Maps the billing bind intent to the service's binder so Billing's bindService reaches
		// it. The returned interface lets the test read owned purchases directly.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		IBinder binder = Robolectric.buildService(InAppBillingService.class).create().get().onBind(bind);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), binder);
		return IInAppBillingService.Stub.asInterface(binder);
	}

	/** The host's part: Play's purchase screen, and its result back to Billing. */
	static PurchaseActivity playPurchaseScreen(Billing billing, boolean deliver) throws Exception {
		ShadowActivity shadow = shadowOf(billing);
		// Polls for at most ten seconds, idling the main looper 10 ms at a time, until Billing has
		// started its purchase intent sender.
		long end = System.currentTimeMillis() + 10000;
		while (shadow.getLastIntentSenderRequest() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
		assertNotNull(request);
		// Sending the request starts PurchaseActivity, which the test then launches as the host
		// would.
		request.send();
		PurchaseActivity screen = TestHost.launch(PurchaseActivity.class);
		// With deliver false the result never reaches Billing, so the purchase is never consumed
		// in the service.
		if (deliver)
			shadow.callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	@Test
	public void googlePlayConsumesThenVerifies() throws Exception {
		start(Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1);
		IInAppBillingService play = bindPlayBilling();
		InAppBillingService.setPaid(true);

		// a purchase whose result never came back stays owned until the next set-up consumes it
		Billing.BuyItem(host.activity, "gem_10", "extra=1", false);
		playPurchaseScreen(TestHost.launch(Billing.class), false);
		// Billing never got the result, so one purchase stays owned in the service.
		assertEquals(1, play.getPurchases(3, "jp.co.callalin.sss", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());

		// This second BuyItem's set-up consumes the leftover purchase. The delivered result then
		// posts ON_BUY_ITEM_RESULT with RESULT_OK in arg2, followed by a success whose obj is a
		// signature rather than an "OK" text.
		Billing.BuyItem(host.activity, "gem_10", "extra=1", false);
		Billing billing = TestHost.launch(Billing.class);
		playPurchaseScreen(billing, true);
		Message result = host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_RESULT);
		assertEquals(Activity.RESULT_OK, result.arg2);
		String signature = (String) host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_SUCCESSED).obj;
		assertFalse(signature.startsWith("OK"));
		// No purchases stay owned: the leftover and the new purchase have both been consumed.
		assertEquals(0, play.getPurchases(3, "jp.co.callalin.sss", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}

	@Test
	public void googlePlayFailures() throws Exception {
		start(Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1);
		// no billing service on the device: the set-up fails
		assertEquals(-2, buy("gem_10", false, null, Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);

		// The service is bound but its paid flag is never set, so buying no_ads through a
		// delivered purchase screen fails with -10.
		bindPlayBilling();
		Billing.BuyItem(host.activity, "no_ads", "extra=1", false);
		playPurchaseScreen(TestHost.launch(Billing.class), true);
		assertEquals(-10, host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);
	}

	// ---------------------------------------------------------------- Amazon

	static AmazonPurchasingListener amazon(Billing billing) throws Exception {
		// Reads Billing's private listener so a test can call its callbacks with responses it
		// builds itself.
		Field listener = Billing.class.getDeclaredField("m_amazonListener");
		listener.setAccessible(true);
		return (AmazonPurchasingListener) listener.get(billing);
	}

	@Test
	public void amazonVerifiesThenFulfills() throws Exception {
		start(Utils.APP_MARKET_TYPE.AMAZON, 1);
		PurchasingService.setPaid(true);
		// Paid, the purchase succeeds with a signature as obj. After the main looper settles, no
		// receipt is left unfulfilled.
		String signature = (String) buy("gem_10", false, null, Utils.HANDLER_MSG.ON_BUY_ITEM_SUCCESSED).obj;
		assertFalse(signature.startsWith("OK"));
		TestHost.settle(100);
		assertEquals(0, PurchasingService.unfulfilled().size());

		// a receipt the server does not verify is left unfulfilled
		TestHost.server.addGame(TestHost.GAME, "app0000123", "ARM-7");
		// After the game is added a second time, the server's verification answer carries 3, which
		// becomes arg1. The receipt stays unfulfilled.
		assertEquals(3, buy("gem_10", false, null, Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);
		assertEquals(1, PurchasingService.unfulfilled().size());
	}

	@Test
	public void amazonFailures() throws Exception {
		start(Utils.APP_MARKET_TYPE.AMAZON, 1);
		Billing.BuyItem(host.activity, "gem_10", "extra=1", false);
		Billing billing = TestHost.launch(Billing.class);
		// Unpaid, the purchase fails with -10 as soon as Billing starts.
		assertEquals(-10, host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);

		PurchasingListener listener = amazon(billing);
		// A SUCCESSFUL response whose receipt has true as its fourth argument is still reported as
		// a failure with the text "Amazon Purchase Fail!!".
		listener.onPurchaseResponse(new PurchaseResponse(new RequestId(), PurchasingService.USER, PurchaseResponse.RequestStatus.SUCCESSFUL,
				new Receipt("receipt-1", "gem_10", ProductType.CONSUMABLE, true)));
		assertEquals("Amazon Purchase Fail!!", host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).obj);

		// A NOT_SUPPORTED user-data response fails with -10.
		listener.onUserDataResponse(new UserDataResponse(new RequestId(), UserDataResponse.RequestStatus.NOT_SUPPORTED, null));
		assertEquals(-10, host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);

		Field result = AmazonPurchasingListener.class.getDeclaredField("m_amazonInAppChargeResult");
		result.setAccessible(true);
		((AmazonPurchasingListener.AmazonInAppChargeResult) result.get(listener)).InAppChargeResult(7, "gem_10", "receipt-2", PurchasingService.USER.getUserId());
		Message sandbox = host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED);
		assertEquals(-10, sandbox.arg1);
		assertTrue((String) sandbox.obj, ((String) sandbox.obj).startsWith("http_result = {"));
		assertTrue(TestHost.server.requests("http://203.0.113.10/RVSSandbox/version/1.0/verifyReceiptId/developer/developerSecret/user/amzn1.account.sandbox/receiptId/receipt-2") > 0);
	}

	// ---------------------------------------------------------------- before the store

	@Test
	public void anItemNotInTheProductListFailsAtOnce() throws Exception {
		start(Utils.APP_MARKET_TYPE.TSTORE, 1);
		// -1 comes before any store is launched, because only gem_10 and no_ads are listed.
		assertEquals(-1, buy("no_such_item", false, null, Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);
	}

	@Test
	public void noChargeKeyFailsWithTheNetworkAlert() throws Exception {
		start(Utils.APP_MARKET_TYPE.TSTORE, 1);
		// With no server answer the charge key cannot be fetched: the failure's obj is
		// "readyToPurchase error" and the network alert follows.
		TestHost.offline(new TestHost.Job() {
			public void run() throws Exception {
				Billing.BuyItem(host.activity, "gem_10", "extra=1", false);
				TestHost.launch(Billing.class);
				assertEquals("readyToPurchase error", host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).obj);
			}
		});
		TestHost.alert("Network error");
	}

	@Test
	public void aServerErrorCodeIsTheFailure() throws Exception {
		start(Utils.APP_MARKET_TYPE.OLLEH, 1);
		KTInAppActivity.setPaid(true);
		TestHost.server.addGame(TestHost.GAME, "app0000123", "ARM-7");
		// The game was added a second time, so the server's answer carries 3, and that code is the
		// failure's arg1.
		assertEquals(3, buy("gem_10", false, KTinApp.class, Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);
	}

	@Test
	public void theAgentAddressDecidesWhereTheReceiptGoes() throws Exception {
		start(Utils.APP_MARKET_TYPE.OLLEH, 1);
		KTInAppActivity.setPaid(true);
		// Init runs again for the same market with a tcp agent address. Under this address the
		// purchase below succeeds.
		Main.Init(host.activity, Main.MAIN_HANDLER, TestHost.GAME, 102, Utils.APP_MARKET_TYPE.OLLEH, 1, TestHost.GAME, "tcp://agent.example:7000", false, false, false, null);

		// a given charge key: no key from the server, and the receipt is encrypted with it
		int keys = TestHost.server.requests("http://sdk-server.example/APP_DBIN/CHARGE_KEY.php");
		// The five-argument BuyItem takes the charge key itself. The count of charge key requests
		// must stay unchanged, and the receipt must decrypt with this key.
		Billing.BuyItem(host.activity, "gem_10", "extra=1", false, "0123456789abcdef");
		TestHost.launch(Billing.class);
		TestHost.launch(KTinApp.class);
		String local = (String) host.await(Utils.HANDLER_MSG.ON_BUY_ITEM_SUCCESSED).obj;
		assertEquals(keys, TestHost.server.requests("http://sdk-server.example/APP_DBIN/CHARGE_KEY.php"));
		// Adding 9 skips the nine characters of "&receipt=", leaving just the value that ends
		// before "&uid=".
		String receipt = local.substring(local.indexOf("&receipt=") + 9, local.indexOf("&uid="));
		assertTrue(CryptoManager.decrypt_md5(receipt, "0123456789abcdef").endsWith("|gem_10|OK"));

		// With an ftp agent address the same purchase fails with arg1 99.
		Main.IN_APP_AGENT_SERVER_ADDR = "ftp://agent.example/purchase";
		assertEquals(99, buy("gem_10", false, KTinApp.class, Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED).arg1);
	}
}
