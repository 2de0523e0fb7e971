/*
 * Robolectric test that loads the PKCS#11 wrapper and checks its load log message. It then runs a
 * session through init, one slot wait and free, passing the handle that initPkcs11ecp writes into
 * the one-element array on to freePkcs11ecp.
 */
package ru.zaltevio.mydss.sdk.v2.core;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DSSNativePkcs11ecpLibraryWrapperTest {

	@Test
	public void loadsLibraryAndOpensSession() {
		assertTrue(DSSNativePkcs11ecpLibraryWrapper.loadLibraries());
		assertEquals("Native pkcs11ecpwrapper library loaded", ShadowLog.getLogsForTag(DSSNativePkcs11ecpLibraryWrapper.TAG).get(0).msg);
		long[] handle = new long[1];
		assertEquals(0, DSSNativePkcs11ecpLibraryWrapper.initPkcs11ecp(handle));
		assertEquals(8, DSSNativePkcs11ecpLibraryWrapper.waitForSlotEvent(1));
		assertEquals(0, DSSNativePkcs11ecpLibraryWrapper.freePkcs11ecp(handle[0]));
	}
}
