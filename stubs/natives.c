/*
 * Plain stand-in for the native libraries "dsswrapper", "root" and "pkcs11ecpwrapper", which can't be
 * had. No cryptography, no token: each native answers from its arguments; the only state is a handle counter.
 */
#include <jni.h>
#include <string.h>
#include <time.h>
#include <sys/random.h>

#define CORE(type, f) JNIEXPORT type JNICALL Java_ru_zaltevio_mydss_sdk_v2_core_DSSNativeLibraryWrapper_##f
#define PKCS11(type, f) JNIEXPORT type JNICALL Java_ru_zaltevio_mydss_sdk_v2_core_DSSNativePkcs11ecpLibraryWrapper_##f
#define ENV JNIEnv *env, jclass c
/* A native that answers copy(data, len, outLen), declared with the given parameters */
#define COPY(f, data, len, outLen, ...) CORE(jbyteArray, f)(ENV, __VA_ARGS__) { return copy(env, data, len, outLen); }

#define ERROR_INVALID_PASSWORD 6
#define ERROR_INVALID_ARGUMENT -1
#define CKR_NO_EVENT 8
#define WHOLE 0x7fffffff

static jlong lastHandle = 0;

/* Puts value into element 0 of out, if there is one */
static void setFirst(JNIEnv *env, jintArray out, jint value) {
	if (out != NULL && (*env)->GetArrayLength(env, out) > 0)
		(*env)->SetIntArrayRegion(env, out, 0, 1, &value);
}

/* Puts a new handle into element 0 of handles */
static jint newHandle(JNIEnv *env, jlongArray handles) {
	if (handles == NULL)
		return ERROR_INVALID_ARGUMENT;
	jlong handle = ++lastHandle;
	(*env)->SetLongArrayRegion(env, handles, 0, 1, &handle);
	return 0;
}

/* Answers the first len bytes of data (no more than it holds), their count put into outLen */
static jbyteArray copy(JNIEnv *env, jbyteArray data, jint len, jintArray outLen) {
	if (data == NULL)
		return NULL;
	jint size = (*env)->GetArrayLength(env, data);
	len = len < 0 ? 0 : len > size ? size : len;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	jbyteArray result = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, result, 0, len, bytes);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	setFirst(env, outLen, len);
	return result;
}

CORE(jint, checkForRoot)(ENV, jobjectArray) { return 0; }
CORE(jint, setLogDebugMessages)(ENV, jboolean) { return 0; }
CORE(void, setLogLevel)(ENV, jint) {}

CORE(jint, openContainer)(ENV, jstring, jint, jstring pin, jstring, jlongArray preDecrKey) {
	if (pin == NULL || (*env)->GetStringLength(env, pin) == 0)
		return ERROR_INVALID_PASSWORD;
	return newHandle(env, preDecrKey);
}

CORE(void, closeContainer)(ENV, jlong, jlong) {}

CORE(jbyteArray, getCertificate)(ENV, jstring container, jint, jstring, jstring, jintArray) {
	if (container == NULL)
		return NULL;
	return (*env)->CallObjectMethod(env, container, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, container), "getBytes", "()[B"));
}

COPY(exportPFX, exportKey, WHOLE, certLen, jstring, jint, jstring, jstring, jbyteArray exportKey, jlong, jintArray certLen)
CORE(jstring, importPFX)(ENV, jstring, jstring targetContainer, jboolean, jbyteArray, jbyteArray, jint, jlong, jintArray, jintArray) { return targetContainer; }
COPY(createVKO, bitsPublicKey, bitsPublicKeyLen, outLen, jstring, jint, jstring, jstring, jbyteArray bitsPublicKey, jint bitsPublicKeyLen, jbyteArray, jint, jint, jintArray outLen)
COPY(encryptData, data, datalen, outLen, jbyteArray, jint, jbyteArray data, jint datalen, jintArray outLen)
COPY(decryptData, encdata, encdatalen, outLen, jbyteArray, jint, jbyteArray encdata, jint encdatalen, jintArray outLen)
COPY(decryptXml, signedEmbedded, signedEmbeddedLen, outLen, jlong, jlong, jint, jbyteArray, jint, jbyteArray signedEmbedded, jint signedEmbeddedLen, jintArray outLen)
COPY(decryptCms, msg, msgLen, outLen, jlong, jlong, jbyteArray msg, jint msgLen, jintArray outLen)
COPY(signCms, msg, msgLen, certLen, jlong, jlong, jboolean, jbyteArray msg, jint msgLen, jintArray certLen)
COPY(sign, msg, msgLen, certLen, jint, jlong, jboolean, jbyteArray msg, jint msgLen, jintArray certLen)

CORE(jint, generateHMAC)(ENV, jlong, jbyteArray addData, jint addDataLen, jint expectedMacLen, jbyteArray retMac) {
	jbyteArray data = copy(env, addData, addDataLen < expectedMacLen ? addDataLen : expectedMacLen, NULL);
	if (data == NULL || retMac == NULL || expectedMacLen < 0 || expectedMacLen > (*env)->GetArrayLength(env, retMac))
		return ERROR_INVALID_ARGUMENT;
	jbyte *mac = (*env)->GetByteArrayElements(env, retMac, NULL);
	memset(mac, 0, expectedMacLen);
	(*env)->GetByteArrayRegion(env, data, 0, (*env)->GetArrayLength(env, data), mac);
	(*env)->ReleaseByteArrayElements(env, retMac, mac, 0);
	return 0;
}

CORE(jstring, createKey)(ENV, jstring container, jint, jboolean, jstring, jstring, jstring, jstring, jintArray) { return container; }

CORE(jobjectArray, listKeys)(ENV, jstring, jint, jintArray out_N) {
	setFirst(env, out_N, 0);
	return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

CORE(jint, changePin)(ENV, jstring, jint, jstring, jstring, jstring) { return 0; }
COPY(signCertificateRequest, notSignedData, notSignedDataLen, outLength, jstring, jint, jstring, jstring, jbyteArray notSignedData, jint notSignedDataLen, jintArray outLength)
CORE(jint, deleteKeyPair)(ENV, jstring, jint, jstring) { return 0; }
CORE(jint, installCertificate)(ENV, jstring, jint, jstring, jstring, jbyteArray, jint) { return 0; }

CORE(jbyteArray, getPublicKeyInfo)(ENV, jlong keyHandle, jintArray outLength) {
	jbyteArray info = (*env)->NewByteArray(env, 8);
	(*env)->SetByteArrayRegion(env, info, 0, 8, (const jbyte *) &keyHandle);
	setFirst(env, outLength, 8);
	return info;
}

COPY(decryptEncryptedKey, encryptKey, encryptKeyLen, keyLen, jlong, jbyteArray encryptKey, jint encryptKeyLen, jbyteArray, jint, jintArray keyLen)

CORE(jint, genNonce)(ENV, jbyteArray nonce) {
	if (nonce == NULL)
		return ERROR_INVALID_ARGUMENT;
	jint len = (*env)->GetArrayLength(env, nonce);
	jbyte *bytes = (*env)->GetByteArrayElements(env, nonce, NULL);
	jint got = getrandom(bytes, len, 0);
	(*env)->ReleaseByteArrayElements(env, nonce, bytes, 0);
	return got == len ? 0 : ERROR_INVALID_ARGUMENT;
}

CORE(jint, addEntropy)(ENV, jbyteArray) { return 0; }
CORE(jint, getTransportKey)(ENV, jlongArray nativeHandle) { return newHandle(env, nativeHandle); }
CORE(jint, freeHandle)(ENV, jlong) { return 0; }
CORE(jint, importEncryptedKey)(ENV, jbyteArray, jint, jbyteArray, jbyteArray, jint, jlongArray nativeHandle, jbyteArray) { return newHandle(env, nativeHandle); }
COPY(exportKey, nonce, cbNonce, macLen, jlong, jbyteArray nonce, jint cbNonce, jbyteArray, jint, jint, jbyteArray, jintArray macLen)
PKCS11(jint, initPkcs11ecp)(ENV, jlongArray nativeHandle) { return newHandle(env, nativeHandle); }

/* No token is ever inserted, so this waits out the timeout */
PKCS11(jint, waitForSlotEvent)(ENV, jlong timeoutMillis) {
	if (timeoutMillis > 0) {
		struct timespec wait = { timeoutMillis / 1000, timeoutMillis % 1000 * 1000000 };
		nanosleep(&wait, NULL);
	}
	return CKR_NO_EVENT;
}

PKCS11(jint, freePkcs11ecp)(ENV, jlong) { return 0; }
