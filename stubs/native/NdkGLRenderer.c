/*
 * Stand-in for the native game engine libNdkGLRenderer.so (not to be had). It exports every native
 * of GLRenderer.GLRenderer and com.rentevo.bridge.BridgeMain; each one reports its name and
 * arguments to GLRenderer.EngineStandIn.record and returns a neutral value: 0, or null. It draws
 * nothing and calls nothing back. The purchase check onNdkVerify stays in force: it answers 1
 * ("verified") only for purchase data whose signature is the store's, checked against the public key
 * of the Play Billing stand-in (com.android.vending.billing.IInAppBillingService, which signs the
 * purchases that it makes), and 0 for anything else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void record(JNIEnv *env, const char *format, ...)
{
	char text[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	jclass recorder = (*env)->FindClass(env, "GLRenderer/EngineStandIn");
	if (recorder == NULL)
		return;
	jmethodID method = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;)V");
	jstring call = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticVoidMethod(env, recorder, method, call);
	(*env)->DeleteLocalRef(env, call);
	(*env)->DeleteLocalRef(env, recorder);
}

/* the bytes of a byte[] as text, cut to fit; "null" for null */
static const char *bytes(JNIEnv *env, jbyteArray array, char *text, size_t size)
{
	if (array == NULL)
		return "null";
	jsize length = (*env)->GetArrayLength(env, array);
	if ((size_t) length >= size)
		length = size - 1;
	(*env)->GetByteArrayRegion(env, array, 0, length, (jbyte *) text);
	text[length] = 0;
	return text;
}

static const char *flag(jboolean value)
{
	return value ? "true" : "false";
}

#define GL(name) JNICALL Java_GLRenderer_GLRenderer_##name
#define BRIDGE(name) JNICALL Java_com_rentevo_bridge_BridgeMain_##name

JNIEXPORT void GL(onNdkDrawFrame)(JNIEnv *env, jobject self) { record(env, "onNdkDrawFrame()"); }
JNIEXPORT void GL(onNdkSurfaceChanged)(JNIEnv *env, jobject self, jint w, jint h) { record(env, "onNdkSurfaceChanged(%d, %d)", w, h); }
JNIEXPORT void GL(onNdkSurfaceCreated)(JNIEnv *env, jobject self) { record(env, "onNdkSurfaceCreated()"); }
JNIEXPORT void GL(onNdkActivityResult)(JNIEnv *env, jobject self, jint a, jint b, jint c) { record(env, "onNdkActivityResult(%d, %d, %d)", a, b, c); }
JNIEXPORT jint GL(onNdkBackPressed)(JNIEnv *env, jobject self) { record(env, "onNdkBackPressed()"); return 0; }
JNIEXPORT void GL(onTouchEvent)(JNIEnv *env, jobject self, jint type, jint x, jint y) { record(env, "onTouchEvent(%d, %d, %d)", type, x, y); }
JNIEXPORT void GL(onNdkSetTouchState)(JNIEnv *env, jobject self, jint state) { record(env, "onNdkSetTouchState(%d)", state); }
JNIEXPORT void GL(onNdkPurchaseCheckResult)(JNIEnv *env, jobject self, jlong a, jint b, jlong c) { record(env, "onNdkPurchaseCheckResult(%lld, %d, %lld)", (long long) a, b, (long long) c); }
JNIEXPORT jlong GL(onNdkGetCrc)(JNIEnv *env, jobject self, jobject context) { record(env, "onNdkGetCrc(context)"); return 0; }
JNIEXPORT jint GL(onNdkGetSig)(JNIEnv *env, jobject self, jobject context) { record(env, "onNdkGetSig(context)"); return 0; }

/* the object that a Java static method returns */
static jobject call_static(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
	va_list args;
	va_start(args, sig);
	jclass c = (*env)->FindClass(env, cls);
	jobject result = c ? (*env)->CallStaticObjectMethodV(env, c, (*env)->GetStaticMethodID(env, c, name, sig), args) : NULL;
	va_end(args);
	return result;
}

/* data is "[v3]!|!" and the purchase JSON, signature the store's Base64 SHA1withRSA over that JSON */
static jboolean verified(JNIEnv *env, jbyteArray data, jbyteArray signature)
{
	static const char prefix[] = "[v3]!|!";
	jsize length = data && signature ? (*env)->GetArrayLength(env, data) : 0;
	char head[sizeof prefix];
	if (length < (jsize) strlen(prefix))
		return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, data, 0, strlen(prefix), (jbyte *) head);
	if (memcmp(head, prefix, strlen(prefix)) != 0)
		return JNI_FALSE;

	jobject decoder = call_static(env, "java/util/Base64", "getDecoder", "()Ljava/util/Base64$Decoder;");
	jclass decoders = (*env)->FindClass(env, "java/util/Base64$Decoder");
	jmethodID decode = (*env)->GetMethodID(env, decoders, "decode", "([B)[B");
	jobject signedBytes = (*env)->CallObjectMethod(env, decoder, decode, signature);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return JNI_FALSE;
	}
	jobject key = call_static(env, "com/android/vending/billing/IInAppBillingService", "publicKey", "()Ljava/lang/String;");
	jmethodID getBytes = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"), "getBytes", "()[B");
	jobject encodedKey = (*env)->CallObjectMethod(env, decoder, decode, (*env)->CallObjectMethod(env, key, getBytes));
	jclass specs = (*env)->FindClass(env, "java/security/spec/X509EncodedKeySpec");
	jobject spec = (*env)->NewObject(env, specs, (*env)->GetMethodID(env, specs, "<init>", "([B)V"), encodedKey);
	jobject factory = call_static(env, "java/security/KeyFactory", "getInstance", "(Ljava/lang/String;)Ljava/security/KeyFactory;", (*env)->NewStringUTF(env, "RSA"));
	jobject publicKey = (*env)->CallObjectMethod(env, factory, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/security/KeyFactory"),
			"generatePublic", "(Ljava/security/spec/KeySpec;)Ljava/security/PublicKey;"), spec);
	jclass signatures = (*env)->FindClass(env, "java/security/Signature");
	jobject verifier = call_static(env, "java/security/Signature", "getInstance", "(Ljava/lang/String;)Ljava/security/Signature;", (*env)->NewStringUTF(env, "SHA1withRSA"));
	(*env)->CallVoidMethod(env, verifier, (*env)->GetMethodID(env, signatures, "initVerify", "(Ljava/security/PublicKey;)V"), publicKey);
	(*env)->CallVoidMethod(env, verifier, (*env)->GetMethodID(env, signatures, "update", "([BII)V"), data, (jint) strlen(prefix), length - (jint) strlen(prefix));
	jboolean ok = (*env)->CallBooleanMethod(env, verifier, (*env)->GetMethodID(env, signatures, "verify", "([B)Z"), signedBytes);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return JNI_FALSE;
	}
	return ok;
}

JNIEXPORT jlong GL(onNdkVerify)(JNIEnv *env, jobject self, jbyteArray data, jbyteArray signature, jlong orderId)
{
	char d[512], s[512];
	record(env, "onNdkVerify(%s, %s, %lld)", bytes(env, data, d, sizeof d), bytes(env, signature, s, sizeof s), (long long) orderId);
	return verified(env, data, signature) ? 1 : 0;
}

JNIEXPORT void GL(onPushMsg)(JNIEnv *env, jclass cls, jint data) { record(env, "onPushMsg(%d)", data); }
JNIEXPORT void GL(onReceivePushID)(JNIEnv *env, jclass cls, jbyteArray id) { char t[512]; record(env, "onReceivePushID(%s)", bytes(env, id, t, sizeof t)); }
JNIEXPORT void GL(onNdkSoundState)(JNIEnv *env, jclass cls, jint state) { record(env, "onNdkSoundState(%d)", state); }
JNIEXPORT void GL(onNdkResume)(JNIEnv *env, jclass cls) { record(env, "onNdkResume()"); }
JNIEXPORT void GL(onNdkPause)(JNIEnv *env, jclass cls) { record(env, "onNdkPause()"); }
JNIEXPORT void GL(onNdkDestroy)(JNIEnv *env, jclass cls) { record(env, "onNdkDestroy()"); }
JNIEXPORT void GL(onGetGiftJSON)(JNIEnv *env, jclass cls, jbyteArray json) { char t[768]; record(env, "onGetGiftJSON(%s)", bytes(env, json, t, sizeof t)); }
JNIEXPORT void GL(setProgressMaxToNative)(JNIEnv *env, jclass cls, jint max) { record(env, "setProgressMaxToNative(%d)", max); }
JNIEXPORT void GL(refreshProgressToNative)(JNIEnv *env, jclass cls, jint value) { record(env, "refreshProgressToNative(%d)", value); }
JNIEXPORT void GL(noticeProgresseFailedToNative)(JNIEnv *env, jclass cls) { record(env, "noticeProgresseFailedToNative()"); }
JNIEXPORT void GL(noticeNoStorageFailedToNative)(JNIEnv *env, jclass cls) { record(env, "noticeNoStorageFailedToNative()"); }
JNIEXPORT void GL(noticeCDNStartToNative)(JNIEnv *env, jclass cls, jlong size) { record(env, "noticeCDNStartToNative(%lld)", (long long) size); }
JNIEXPORT void GL(noticeDownloadCompletedToNative)(JNIEnv *env, jclass cls) { record(env, "noticeDownloadCompletedToNative()"); }
JNIEXPORT jbyteArray GL(GetScreenPixel)(JNIEnv *env, jclass cls, jint x, jint y) { record(env, "GetScreenPixel(%d, %d)", x, y); return NULL; }
JNIEXPORT void GL(LoadFromSnapshotCallBack)(JNIEnv *env, jclass cls, jbyteArray data) { char t[512]; record(env, "LoadFromSnapshotCallBack(%s)", bytes(env, data, t, sizeof t)); }
JNIEXPORT void GL(GoogleLoginCallBack)(JNIEnv *env, jclass cls, jboolean ok) { record(env, "GoogleLoginCallBack(%s)", flag(ok)); }
JNIEXPORT void GL(goMainToNative)(JNIEnv *env, jclass cls) { record(env, "goMainToNative()"); }
JNIEXPORT void GL(RequestPermissionCallBack)(JNIEnv *env, jclass cls, jboolean ok) { record(env, "RequestPermissionCallBack(%s)", flag(ok)); }
JNIEXPORT void GL(SetGoogleServiceNextSetp)(JNIEnv *env, jclass cls, jboolean ok) { record(env, "SetGoogleServiceNextSetp(%s)", flag(ok)); }

JNIEXPORT jbyteArray BRIDGE(GetScreenPixel)(JNIEnv *env, jclass cls, jint x, jint y) { record(env, "BridgeMain.GetScreenPixel(%d, %d)", x, y); return NULL; }
JNIEXPORT jdouble BRIDGE(onGetSalesPrice)(JNIEnv *env, jobject self, jint position) { record(env, "BridgeMain.onGetSalesPrice(%d)", position); return 0; }
JNIEXPORT void BRIDGE(GoogleLoginCallBack)(JNIEnv *env, jclass cls, jboolean ok) { record(env, "BridgeMain.GoogleLoginCallBack(%s)", flag(ok)); }
JNIEXPORT void BRIDGE(SetGoogleServiceNextSetp)(JNIEnv *env, jclass cls, jboolean ok) { record(env, "BridgeMain.SetGoogleServiceNextSetp(%s)", flag(ok)); }
JNIEXPORT void BRIDGE(LoadFromSnapshotCallBack)(JNIEnv *env, jclass cls, jbyteArray data) { char t[512]; record(env, "BridgeMain.LoadFromSnapshotCallBack(%s)", bytes(env, data, t, sizeof t)); }

JNIEXPORT void BRIDGE(SetLocalizedPrice)(JNIEnv *env, jclass cls, jobjectArray prices)
{
	char text[768] = "";
	if (prices == NULL) {
		strcpy(text, "null");
	} else {
		jsize n = (*env)->GetArrayLength(env, prices);
		strcat(text, "[");
		for (jsize i = 0; i < n; i++) {
			jstring price = (jstring) (*env)->GetObjectArrayElement(env, prices, i);
			const char *chars = price ? (*env)->GetStringUTFChars(env, price, NULL) : NULL;
			snprintf(text + strlen(text), sizeof text - strlen(text), "%s%s", i ? ", " : "", chars ? chars : "null");
			if (chars)
				(*env)->ReleaseStringUTFChars(env, price, chars);
			(*env)->DeleteLocalRef(env, price);
		}
		strncat(text, "]", sizeof text - strlen(text) - 1);
	}
	record(env, "BridgeMain.SetLocalizedPrice(%s)", text);
}
