/*
 * Robolectric tests of the defender package. FileProtector saves a text as three lines, with the
 * third holding it encrypted, and loads it back. The load returns null under another PMID or with
 * an altered third line. ValueProtector keeps a value encrypted behind its getters. Defender.Run
 * reads the build tags: on test-keys it alerts, otherwise it leaves a checker thread running until
 * Release stops it.
 */
package com.belnenex.defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefenderTest {

	@Test
	public void aProtectedFileLoadsOnlyOnItsDeviceAndUnedited() throws Exception {
		TestHost host = new TestHost();
		File file = new File(host.activity.getFilesDir(), "save.dat");
		assertTrue(FileProtector.save(host.activity, file.getPath(), "{\"gold\":1200}"));
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(3, lines.size());
		// The third line holds the value, but not as readable text.
		assertFalse(lines.get(2).contains("gold"));
		assertEquals("{\"gold\":1200}", FileProtector.load(host.activity, file.getPath()));

		String pmid = Utils.PMID;
		// Under another static PMID the file does not load. The old PMID is put back so the later
		// steps use it.
		Utils.PMID = "OTHERDEVICE";
		assertNull(FileProtector.load(host.activity, file.getPath()));
		Utils.PMID = pmid;

		// A validly encrypted but different value under the old first two lines is rejected, and
		// so is the old third line with four characters added in front.
		Files.write(file.toPath(), (lines.get(0) + "\n" + lines.get(1) + "\n" + CryptoManager.encrypt(host.activity, "{\"gold\":9999}")).getBytes("UTF-8"));
		assertNull(FileProtector.load(host.activity, file.getPath()));
		Files.write(file.toPath(), (lines.get(0) + "\n" + lines.get(1) + "\nAAAA" + lines.get(2)).getBytes("UTF-8"));
		assertNull(FileProtector.load(host.activity, file.getPath()));
	}

	@Test
	public void aProtectedValueIsKeptEncrypted() throws Exception {
		TestHost host = new TestHost();
		// GetValue returns the plain text and GetDisplayValue the Integer, while the stored field
		// differs from "1200".
		ValueProtector<Integer> gold = new ValueProtector<Integer>(host.activity, 1200);
		assertNotEquals("1200", gold.m_encryptedData);
		assertEquals("1200", gold.GetValue());
		gold.SetValue(1300);
		assertEquals("1300", gold.GetValue());
		assertEquals(Integer.valueOf(1300), gold.GetDisplayValue());
	}

	@Test
	public void aRootedDeviceGetsTheAlertWhoseButtonEndsTheGame() throws Exception {
		TestHost host = new TestHost();
		// test-keys tags make Run show the rooting alert, and its positive button finishes the
		// activity.
		ShadowBuild.setTags("test-keys");
		Defender.Run();
		TestHost.click(TestHost.alert("루팅폰 감지!"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void releaseStopsTheCheckerOfAnUnrootedDevice() throws Exception {
		TestHost host = new TestHost();
		ShadowBuild.setTags("release-keys");
		// With release-keys there is no alert. The checker thread stays alive until Release, which
		// ends it within the two-second join.
		Defender.Run();
		Thread checker = Defender.m_RootingChecker;
		TestHost.settle(100);
		assertTrue(checker.isAlive());
		Defender.Release();
		checker.join(2000);
		assertFalse(checker.isAlive());
		assertFalse(host.activity.isFinishing());
	}
}
