/*
 * Robolectric tests of ChargingStation and MintShopActivity. install() registers a launcher
 * activity so the package manager reports the package as installed, and the server lists an offer
 * per package. Each reward arrives as ON_TAKE_CHARGING_STATION_REWARD carrying a list with one
 * RewardResult. Initialize rewards installed offer packages, keeps checking for new ones and
 * records rewarded packages in the MINT_SHOP_INSTALLED_PACKAGES config; after Release, new
 * installs are no longer recorded. The shop activity loads the offer list into its web view and
 * handles offer clicks through shouldOverrideUrlLoading.
 */
package com.belnenex.chargingstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChargingStationTest {

	/** An app with a launcher activity shows up on the phone. */
	static void install(String packageName) {
		// Only what the launcher query needs is filled in: the package name, an activity name and
		// the application's package.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
	}

	@SuppressWarnings("unchecked")
	static RewardResult reward(TestHost host) throws Exception {
		// Each awaited message must carry exactly one reward.
		ArrayList<RewardResult> rewards = (ArrayList<RewardResult>) host.await(Utils.HANDLER_MSG.ON_TAKE_CHARGING_STATION_REWARD).obj;
		assertEquals(1, rewards.size());
		return rewards.get(0);
	}

	@Test
	public void installsAreReportedAndRewardedUntilRelease() throws Exception {
		TestHost host = new TestHost();
		// Clearing the config files empties the stored package list, so puzzle counts as newly
		// rewarded.
		Utils.DeleteConfigFiles(host.activity);
		install("com.example.puzzle");
		TestHost.server.addMintOffer("com.example.puzzle", "Puzzle", "coin", 50, false);
		TestHost.server.addMintOffer("com.example.racer", "Racer", "gem", 5, false);

		ChargingStation station = new ChargingStation();
		station.Initialize(Utils.CHARGING_STATION_MARKET_TYPE.GOOGLE_PLAY);
		// puzzle was installed before Initialize and is rewarded straight away with its offer,
		// coin 50.
		RewardResult coins = reward(host);
		assertEquals("coin", coins.m_code);
		assertEquals(50, coins.m_value);
		assertTrue(Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.MINT_SHOP_INSTALLED_PACKAGES).contains("com.example.puzzle"));

		// racer is installed after Initialize and is still found and rewarded with gem 5.
		install("com.example.racer");
		RewardResult gems = reward(host);
		assertEquals("gem", gems.m_code);
		assertEquals(5, gems.m_value);

		// After Release, 3.5 seconds pass and the later package is not recorded.
		station.Release();
		install("com.example.later");
		TestHost.settle(3500);
		assertFalse(Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.MINT_SHOP_INSTALLED_PACKAGES).contains("com.example.later"));
	}

	@Test
	public void theShopListsOffersAndRewardsAnInstalledApp() throws Exception {
		TestHost host = new TestHost();
		Utils.DeleteConfigFiles(host.activity);
		install("com.example.chess");
		TestHost.server.addMintOffer("com.example.chess", "Chess", "coin", 10, false);
		// The fifth argument reaches the page as the data-kept-installed attribute of each offer.
		TestHost.server.addMintOffer("com.example.golf", "Golf", "gem", 3, true);
		TestHost.server.addMintOffer("com.example.farm", "Farm", "gem", 7, false);

		ChargingStation station = new ChargingStation();
		station.Initialize(Utils.CHARGING_STATION_MARKET_TYPE.GOOGLE_PLAY);
		reward(host);
		// chess was rewarded at Initialize, so the shop list leaves it out.
		station.Release();

		station.Open(host.activity);
		ActivityController<MintShopActivity> shop = TestHost.start(MintShopActivity.class);
		WebView web = TestHost.view(shop.get(), "picto_mintshop_web");
		for (int i = 0; i < 100 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++)
			TestHost.settle(100);
		String list = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertFalse(list, list.contains("com.example.chess"));
		assertTrue(list, list.contains("list_box_a\" data-kept-installed=\"true\"><a href=\"http://picto_mintshop//com.example.golf"));
		assertTrue(list, list.contains("list_box_b\" data-kept-installed=\"false\"><a href=\"http://picto_mintshop//com.example.farm"));

		// not installed yet
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://picto_mintshop//com.example.farm"));
		TestHost.click(TestHost.alert("MintShop"), DialogInterface.BUTTON_POSITIVE);

		// Once farm is installed, the same click rewards gem 7 and shows the alert again.
		install("com.example.farm");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://picto_mintshop//com.example.farm");
		RewardResult gems = reward(host);
		assertEquals("gem", gems.m_code);
		assertEquals(7, gems.m_value);
		TestHost.click(TestHost.alert("MintShop"), DialogInterface.BUTTON_POSITIVE);

		// A load error swaps in the bundled default page from res/raw.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://picto_error");
		assertEquals("file:///android_res/raw/picto_mintshop_default_en.html", shadowOf(web).getLastLoadedUrl());

		TestHost.view(shop.get(), "picto_mintshop_back_btn").performClick();
		assertTrue(shop.get().isFinishing());
		// Once the activity is destroyed, its decor view has no children left.
		shop.pause().stop().destroy();
		assertEquals(0, ((ViewGroup) shop.get().getWindow().getDecorView()).getChildCount());
	}
}
