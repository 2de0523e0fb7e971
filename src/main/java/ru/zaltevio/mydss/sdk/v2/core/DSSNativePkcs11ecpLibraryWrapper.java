/*
 * Loads the separate "pkcs11ecpwrapper" library and declares its three JNI methods. loadLibraries
 * must return true before initPkcs11ecp, waitForSlotEvent or freePkcs11ecp are called. A failed
 * load is logged and returned as false.
 */
package ru.zaltevio.mydss.sdk.v2.core;

import android.util.Log;

public class DSSNativePkcs11ecpLibraryWrapper {
	
	protected final static String TAG = "DSSNativePkcs11ecpLibraryWrapper";
	
	public static boolean loadLibraries() {
		
		try {
			System.loadLibrary("pkcs11ecpwrapper");
			Log.i(TAG, "Native pkcs11ecpwrapper library loaded");
		} catch(Throwable t) {
			Log.e(TAG, "Cannot load native pkcs11ecpwrapper library", t);
			return false;
		}

		return true;
	}

	public static native int initPkcs11ecp(long[] nativeHandle);
	public static native int waitForSlotEvent(long timeoutMillis);
	public static native int freePkcs11ecp(long nativeHandle);
}
