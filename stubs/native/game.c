/* Stand-in for the native game library "game" (the Cocos2d-x game). It keeps what MainActivity's
 * six native methods grant and switch, and reports each call through android.util.Log (tag
 * "game"), so that a run or a test can see what the game received. */
#include <jni.h>
#include <stdio.h>

static int magnets, shadows, batteries, chaptersUnlocked, startSoundOn;

static void report(JNIEnv *env, const char *line) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
}

static void grant(JNIEnv *env, const char *call, int num, int *stock, const char *item) {
	char line[100];
	*stock += num;
	snprintf(line, sizeof line, "%s(%d): %s %d", call, num, item, *stock);
	report(env, line);
}

JNIEXPORT void JNICALL Java_com_valvito_fzjj_MainActivity_setStartSoundOn(JNIEnv *env, jclass cls) {
	startSoundOn = 1;
	report(env, "setStartSoundOn: start sound on");
}

JNIEXPORT void JNICALL Java_com_valvito_fzjj_MainActivity_setStartSoundOff(JNIEnv *env, jclass cls) {
	startSoundOn = 0;
	report(env, "setStartSoundOff: start sound off");
}

JNIEXPORT void JNICALL Java_com_valvito_fzjj_MainActivity_buyMagneticSuccess(JNIEnv *env, jclass cls, jint num) {
	grant(env, "buyMagneticSuccess", num, &magnets, "magnets");
}

JNIEXPORT void JNICALL Java_com_valvito_fzjj_MainActivity_buyShadowSuccess(JNIEnv *env, jclass cls, jint num) {
	grant(env, "buyShadowSuccess", num, &shadows, "shadows");
}

JNIEXPORT void JNICALL Java_com_valvito_fzjj_MainActivity_buySkipSuccess(JNIEnv *env, jclass cls, jint num) {
	grant(env, "buySkipSuccess", num, &batteries, "batteries");
}

JNIEXPORT void JNICALL Java_com_valvito_fzjj_MainActivity_buyChapterSuccess(JNIEnv *env, jclass cls) {
	chaptersUnlocked = 1;
	report(env, "buyChapterSuccess: all chapters unlocked");
}
