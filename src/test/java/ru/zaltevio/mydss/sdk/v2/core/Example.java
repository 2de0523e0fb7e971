/*
 * Prints each step of a caller's pass. It shows the version and load status, then opens a
 * container, uses it for one signature and closes it, then initialises a PKCS#11 session, waits on
 * it and frees it.
 */
package ru.zaltevio.mydss.sdk.v2.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One short run of the library, as a caller uses it: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		System.out.println("version " + DSSNativeLibraryWrapper.getVersion());
		System.out.println("loaded " + DSSNativeLibraryWrapper.loadLibraries() + ", root " + DSSNativeLibraryWrapper.rootLibraryLoaded);
		long[] key = new long[1];
		System.out.println("openContainer " + DSSNativeLibraryWrapper.openContainer("example", 0, "1234", null, key));
		System.out.println("signCms " + DSSNativeLibraryWrapper.signCms(key[0], 0, false, new byte[5], 5, new int[1]).length + " bytes");
		DSSNativeLibraryWrapper.closeContainer(key[0], 0);
		long[] token = new long[1];
		// Java evaluates the concatenation left to right, so loading comes before initPkcs11ecp.
		// It also means token[0] is read by freePkcs11ecp only after initPkcs11ecp has run.
		System.out.println("pkcs11 loaded " + DSSNativePkcs11ecpLibraryWrapper.loadLibraries()
				+ ", initPkcs11ecp " + DSSNativePkcs11ecpLibraryWrapper.initPkcs11ecp(token)
				+ ", waitForSlotEvent " + DSSNativePkcs11ecpLibraryWrapper.waitForSlotEvent(100)
				+ ", freePkcs11ecp " + DSSNativePkcs11ecpLibraryWrapper.freePkcs11ecp(token[0]));
	}
}
