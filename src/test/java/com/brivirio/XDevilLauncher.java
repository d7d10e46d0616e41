/*
 * Launches the app in Robolectric and waits for the game view; other tests reuse launch() for
 * this. start() then reports a surface size for the game view and prints the screen metrics, the
 * view tree and the contents of the SD install folder and the app's files dir. launch() returns
 * the activity even when the wait runs out, so callers must check for the android_view view
 * themselves.
 */
package com.brivirio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.talletra.XChannelMgr;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** 启动 XDevil：像手机一样挂上 SD 卡、启动 XfactoryActivity，等 XStartView 交给游戏画面，再打印屏幕和安装目录。 */
@RunWith(RobolectricTestRunner.class)
public class XDevilLauncher
{
	@Test
	public void start() throws Exception
	{
		// Sends Android log output to standard output so the app's log lines appear in the test
		// run.
		ShadowLog.stream = System.out;
		XfactoryActivity activity = launch();
		View view = activity.findViewById(R.id.android_view);
		// The view is null if the start view never switched within the wait, and then only the
		// dumps run.
		if (view != null)
		{
			//手机为游戏画面建好 surface 并报告它的大小
			shadowOf((SurfaceView) view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		System.out.println("screen: " + XfactoryActivity.screenWidth + "x" + XfactoryActivity.screenHeight + " scale " + XfactoryActivity.screenScale);
		print(activity.getWindow().getDecorView(), "");
		print(new File(XfactoryActivity.getSDPath(), XChannelMgr.getXDevilSdCardPath()), "");
		print(activity.getFilesDir(), "");
	}

	/** 挂上 SD 卡，启动 XfactoryActivity，运行主线程直到 XStartView 换成游戏画面（最多 60 秒）。 */
	public static XfactoryActivity launch() throws InterruptedException
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		XfactoryActivity activity = Robolectric.buildActivity(XfactoryActivity.class).setup().get();
		// Each round sleeps 100 ms so work on other threads can post to the main looper, then idle
		// runs what was posted; 600 rounds give the 60 seconds.
		for (int i = 0; i < 600 && activity.findViewById(R.id.android_view) == null; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static void print(View view, String indent)
	{
		// Views with no id print no name, and views with an id print their resource entry name.
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static void print(File file, String indent)
	{
		System.out.println(indent + file + (file.isFile() ? " " + file.length() + " bytes" : ""));
		// listFiles gives null for a plain file or an unreadable path, which ends the recursion
		// there.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			print(children[i], indent + "  ");
		}
	}
}
