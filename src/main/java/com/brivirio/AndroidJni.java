/*
 * Declares the Java side of native entry points, with no Java bodies: instance methods for
 * root-path setup, int-array exchange and release, and static methods that pass lifecycle,
 * login-view, device-ID, touch, text-input, key and text-rendering calls into the loaded native
 * library.
 */
package com.brivirio;

public class AndroidJni
{
    public native int InitRootPath(char[] szRootPath);
    public native int[] getIntArray(int[] a);
    public native int release();
    public static native void nativeInit(int w, int h);
    public static native void nativeOnPause();
    public static native void nativeOnResume();
    public static native void nativeReturnLoginView();
    public static native void nativeOnGotPhoneIMEI(boolean isNewOne, String chIMEI );
    public static native void nativeTouchEvent(int et, char id, float x, float y);
    public static native void nativeInsertText(String text);
    public static native void nativeDeleteBackward();
    public static native String nativeGetContentText();
    public static native boolean nativeInitTextRenderer(int[] a);
    public static native boolean nativeCreateTextBitmap(int[] a);
    public static native boolean nativeKeyDown(int a);
    public static native boolean nativeKeyUp(int a);
}
