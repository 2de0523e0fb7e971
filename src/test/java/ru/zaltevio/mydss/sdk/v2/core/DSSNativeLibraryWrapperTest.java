/*
 * Robolectric tests for DSSNativeLibraryWrapper. Loading must succeed, set rootLibraryLoaded, log
 * a load message and report a fixed version. A container handle must then be usable for signing.
 * Each test loads the libraries itself, so the order the tests run in does not matter.
 */
package ru.zaltevio.mydss.sdk.v2.core;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DSSNativeLibraryWrapperTest {

	@Test
	public void loadsLibrariesAndReportsVersion() {
		assertTrue(DSSNativeLibraryWrapper.loadLibraries());
		assertTrue(DSSNativeLibraryWrapper.rootLibraryLoaded);
		// The load message must be the first entry logged under TAG.
		assertEquals("Native libraries have been loaded", ShadowLog.getLogsForTag(DSSNativeLibraryWrapper.TAG).get(0).msg);
		assertEquals("2.1.676-nfc", DSSNativeLibraryWrapper.getVersion());
	}

	@Test
	public void signsInAnOpenedContainer() {
		assertTrue(DSSNativeLibraryWrapper.loadLibraries());
		long[] handle = new long[1];
		assertEquals(0, DSSNativeLibraryWrapper.openContainer("c", 0, "1234", null, handle));
		int[] len = new int[1];
		DSSNativeLibraryWrapper.signCms(handle[0], 0, false, new byte[3], 2, len);
		assertEquals(2, len[0]);
	}
}
