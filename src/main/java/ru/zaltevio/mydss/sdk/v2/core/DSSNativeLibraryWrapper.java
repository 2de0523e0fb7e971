/*
 * Exposes a native cryptographic library to Java through static JNI declarations. The only Java
 * logic is loading the libraries and reporting the build version. loadLibraries must succeed
 * before any native method is called, because JNI binds these declarations only after
 * System.loadLibrary, and an earlier call throws UnsatisfiedLinkError. Native addresses cross the
 * boundary as long values and are passed back into later calls such as closeContainer or
 * freeHandle. Many methods also take int[] or long[] arrays, which native code can write into,
 * because Java passes primitives by value.
 */
package ru.zaltevio.mydss.sdk.v2.core;

import android.util.Log;

public class DSSNativeLibraryWrapper {
	
	protected final static String TAG = "DSSMobileLibraryWrapper";

	public final static int CALG_GR3411_2012_256_HMAC = 0x00008034;
	public final static int CALG_HMAC_SHA1 = 0x80098004;
	public final static int CALG_AES_128_CMAC = 0x00008014;
	
	public final static int ERROR_INVALID_PASSWORD = 6;
	public final static int ERROR_NOT_EXPORTABLE_KEY = 241;
	
	/**
	 * Reads the version string compiled into BuildConfig, so it works even when the native
	 * libraries could not be loaded.
	 */
	public static String getVersion() {
		return BuildConfig.VERSION_NAME;
	}
	
	/**
	 * Only loadLibraries sets this flag, and only after the optional "root" library has loaded, so
	 * it stays false if that load fails or loadLibraries was never called. It is a plain mutable
	 * static with no synchronization.
	 */
	public static boolean rootLibraryLoaded = false;
	
	/**
	 * Returns false only when "dsswrapper" fails to load. Catching Throwable also catches
	 * UnsatisfiedLinkError and SecurityException, so a missing library becomes a false result
	 * instead of an uncaught error. A second call reloads nothing that is already loaded, because
	 * System.loadLibrary ignores a library already loaded by the same class loader.
	 */
	public static boolean loadLibraries() {
		
		try {
			System.loadLibrary("dsswrapper");
			Log.i(TAG, "Native libraries have been loaded");
		} catch(Throwable t) {
			Log.e(TAG, "Cannot load native library", t);
			return false;
		}
		
		// libroot is optional; failing to load it is not fatal
		try {
			System.loadLibrary("root");
			// Set only after loadLibrary returns normally, so the flag never claims a library that
			// failed to load.
			rootLibraryLoaded = true;
		} catch(Throwable t) {
			Log.w(TAG, "libroot was not loaded");
		}
		
		// Success depends only on the main library, so true is returned even when
		// rootLibraryLoaded is still false.
		return true;
	}
	
	/**
	 * Each native method below is bound by its JNI name when first called, so it needs a
	 * successful loadLibraries first.
	 */
	public static native int checkForRoot(Object[] result);

	public static native int setLogDebugMessages(boolean debugMessage);
	public static native void setLogLevel(int logLevel);
	
	/**
	 * The long[] argument lets native code hand a value back beside the int result.
	 */
	public static native int openContainer(String container, int flags, String pin, String pwd, long[] preDecrKey);
	/**
	 * Takes the key handle and the certificate handle separately, matching the handle pairs that
	 * decryptXml, decryptCms and signCms accept.
	 */
	public static native void closeContainer(long nativeKeyHandle, long nativeCertHandle);
	
	public static native byte[] getCertificate(String container, int flags, String pin, String pwd, int[] ret);
	
	public static native byte[] exportPFX(final String container, final int flags, final String pin, final String pfxPassword, final byte[] exportKey, final long nativeHandle, final int[] certLen);
	public static native String importPFX(final String sourceContainer, final String targetContainer, final boolean exportable, byte[] pfx, final byte[] pfxPassword, final int pfxLen, final long nativeHandle , final int[] result, int[] outCertLen);
	
	public static native byte[] createVKO(String containerName, int flags, String pin, String pwd, byte[] bitsPublicKey, int bitsPublicKeyLen, final byte[] ukm, final int ukmLen, final int hashAlgo, final int[] outLen);

	public static native byte[] encryptData(byte[] guid, int databufsize, byte[] data, int datalen, final int[] outLen);
	public static native byte[] decryptData(byte[] databuf, int databufsize, byte[] encdata, int encdatalen, final int[] outLen);

	public static native byte[] decryptXml(final long nativeKeyHandle, final long nativeCertHandle, final int paddingType, byte[] key, final int keyLen, final byte[] signedEmbedded, final int signedEmbeddedLen, final int[] outLen);
	public static native byte[] decryptCms(final long nativeKeyHandle, final long nativeCertHandle, final byte[] msg, final int msgLen, final int[] outLen);
	public static native byte[] signCms(final long nativeKeyHandle, final long nativeCertHandle, final boolean detached, final byte[] msg, final int msgLen, final int[] certLen);
	public static native byte[] sign(final int alg,
									 final long phHash,
									 final boolean detached,
									 final byte[] msg,
									 final int msgLen,
									 final int[] certLen);

	public static native int generateHMAC(final long phKey, final byte[] addData, final int addDataLen, final int expectedMacLen, final byte[] retMac);
	
	public static native String createKey(String container, int bitsWithFlags, boolean exportable, String subjectOid, String machineName, String inPassword, String outPassword, int[] out_N);
	public static native String[] listKeys(String machineName, int infoType, int[] out_N);
	public static native int changePin(String machineName, int infoType, String oldPin, String newPin, String oid);
	public static native byte[] signCertificateRequest(String machineName, int infoType, String keyName, final String oid, byte[] notSignedData, int notSignedDataLen, int[] outLength);
	public static native int deleteKeyPair(String keyName, int pinMin, String machine);
	public static native int installCertificate(String machine, int infoType, String containerName, String pin, byte[] bits, int bitsLen);

	public static native byte[] getPublicKeyInfo(long keyHandle, int[] outLength);
	public static native byte[] decryptEncryptedKey(final long keyHandle, final byte[] encryptKey, final int encryptKeyLen, final byte[] password, final int passwordLen, int[] keyLen);
	public static native int genNonce(byte[] nonce);
	
	public static native int addEntropy(byte[] data);
	
	public static native int getTransportKey(long[] nativeHandle);
	
	/**
	 * Takes a handle as a long, such as one placed in the long[] arrays of getTransportKey or
	 * importEncryptedKey.
	 */
	public static native int freeHandle(long nativeHandle);
	
	public static native int importEncryptedKey(byte[] exportedKey, int size, byte[] nonce, byte[] password, int passwordLen, long[] nativeHandle, byte[] outIv);
	public static native byte[] exportKey(long nativeHandle, byte[] nonce, int cbNonce, byte[] password, int cbPassword, int expectedMacLen, final byte[] macBuff, final int[] macLen);
}
