/*
 * 游戏引擎 libplatform_android.so 的替身（stand-in）：真正的引擎就是游戏本身，这里没有。
 * 它只实现项目 Java 代码调用的 AndroidJni 本地方法，使安装、System.load 和 JNI 调用能真实运行：
 * 保存输入的文字（插入、退格、取回），不处理任何按键（返回 false），
 * 每次调用都在 stderr 上写一行，带上参数。
 * 1 MiB 的空白填充让它像真引擎一样超过 1 MiB（XStartView 只对超过 1 MiB 的资源去掉 .jpg 后缀）。
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define JNI_NAME(name) Java_com_brivirio_AndroidJni_##name

const char engine_padding[1024 * 1024] = { 1 };

static char content_text[4096];

JNIEXPORT void JNICALL JNI_NAME(nativeInit)(JNIEnv *env, jclass cls, jint w, jint h)
{
	fprintf(stderr, "engine: nativeInit %dx%d\n", w, h);
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnPause)(JNIEnv *env, jclass cls)
{
	fprintf(stderr, "engine: nativeOnPause\n");
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnResume)(JNIEnv *env, jclass cls)
{
	fprintf(stderr, "engine: nativeOnResume\n");
}

JNIEXPORT void JNICALL JNI_NAME(nativeTouchEvent)(JNIEnv *env, jclass cls, jint et, jchar id, jfloat x, jfloat y)
{
	fprintf(stderr, "engine: nativeTouchEvent %d %d %.1f %.1f\n", et, id, x, y);
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeKeyDown)(JNIEnv *env, jclass cls, jint key)
{
	fprintf(stderr, "engine: nativeKeyDown %d\n", key);
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(nativeKeyUp)(JNIEnv *env, jclass cls, jint key)
{
	fprintf(stderr, "engine: nativeKeyUp %d\n", key);
	return JNI_FALSE;
}

JNIEXPORT void JNICALL JNI_NAME(nativeInsertText)(JNIEnv *env, jclass cls, jstring text)
{
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	fprintf(stderr, "engine: nativeInsertText %s\n", chars);
	strncat(content_text, chars, sizeof(content_text) - strlen(content_text) - 1);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL JNI_NAME(nativeDeleteBackward)(JNIEnv *env, jclass cls)
{
	size_t len = strlen(content_text);
	fprintf(stderr, "engine: nativeDeleteBackward\n");
	/* 去掉最后一个完整的 UTF-8 字符 */
	while (len > 0 && (content_text[--len] & 0xC0) == 0x80)
	{
	}
	content_text[len] = '\0';
}

JNIEXPORT jstring JNICALL JNI_NAME(nativeGetContentText)(JNIEnv *env, jclass cls)
{
	fprintf(stderr, "engine: nativeGetContentText %s\n", content_text);
	return (*env)->NewStringUTF(env, content_text);
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnGotPhoneIMEI)(JNIEnv *env, jclass cls, jboolean isNewOne, jstring imei)
{
	const char *chars = imei ? (*env)->GetStringUTFChars(env, imei, NULL) : NULL;
	fprintf(stderr, "engine: nativeOnGotPhoneIMEI %d %s\n", isNewOne, chars ? chars : "(null)");
	if (chars)
	{
		(*env)->ReleaseStringUTFChars(env, imei, chars);
	}
}
