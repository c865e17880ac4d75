/*
 * Stand-in for the native game library (the engine is not here), built by the Maven build into
 * libdreamworld.so. It holds DreamworldActivity's and VSyncKicker's natives and keeps what they
 * are given; the GameLibrary functions at the end let the tests read that back in the game's place.
 */
#include <jni.h>
#include <string.h>

static jint sizes[4]; /* real width, real height, usable width, usable height */
static jlong vsync_frames;
static char username[256];
static char password[256];

static void keep_string(JNIEnv *env, jstring from, char *to, size_t size)
{
	const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
	strncpy(to, chars, size - 1);
	to[size - 1] = '\0';
	(*env)->ReleaseStringUTFChars(env, from, chars);
}

JNIEXPORT void JNICALL Java_com_britetia_dreamworld_DreamworldActivity_DreamworldNativeInit(
	JNIEnv *env, jobject self, jint realWidth, jint realHeight, jint width, jint height)
{
	sizes[0] = realWidth;
	sizes[1] = realHeight;
	sizes[2] = width;
	sizes[3] = height;
}

JNIEXPORT jboolean JNICALL Java_com_britetia_dreamworld_DreamworldActivity_DreamworldIsLowPowered(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

/* The game renders at the usable size. */
JNIEXPORT jint JNICALL Java_com_britetia_dreamworld_DreamworldActivity_DreamworldGetWidth(JNIEnv *env, jobject self)
{
	return sizes[2];
}

JNIEXPORT jint JNICALL Java_com_britetia_dreamworld_DreamworldActivity_DreamworldGetHeight(JNIEnv *env, jobject self)
{
	return sizes[3];
}

JNIEXPORT void JNICALL Java_com_britetia_dreamworld_DreamworldActivity_LoginDetailsEntered(
	JNIEnv *env, jobject self, jstring user, jstring pass)
{
	keep_string(env, user, username, sizeof username);
	keep_string(env, pass, password, sizeof password);
}

JNIEXPORT void JNICALL Java_com_britetia_dreamworld_VSyncKicker_kickVSyncTasks(JNIEnv *env, jclass cls, jlong frameTimeNanos)
{
	vsync_frames++;
}

JNIEXPORT jintArray JNICALL Java_com_britetia_dreamworld_GameLibrary_sizes(JNIEnv *env, jclass cls)
{
	jintArray result = (*env)->NewIntArray(env, 4);
	(*env)->SetIntArrayRegion(env, result, 0, 4, sizes);
	return result;
}

JNIEXPORT jlong JNICALL Java_com_britetia_dreamworld_GameLibrary_vsyncFrames(JNIEnv *env, jclass cls)
{
	return vsync_frames;
}

JNIEXPORT jobjectArray JNICALL Java_com_britetia_dreamworld_GameLibrary_credentials(JNIEnv *env, jclass cls)
{
	jobjectArray result = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
	(*env)->SetObjectArrayElement(env, result, 0, (*env)->NewStringUTF(env, username));
	(*env)->SetObjectArrayElement(env, result, 1, (*env)->NewStringUTF(env, password));
	return result;
}
