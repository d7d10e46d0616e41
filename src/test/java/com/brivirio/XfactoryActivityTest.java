/*
 * Robolectric tests of XfactoryActivity: window setup on create, the first full launch, typed text
 * reaching the engine, the back-key exit dialog, and the static services for installing an APK and
 * showing the loading dialog. Most tests go through XDevilLauncher.launch, which pumps the main
 * looper until the game view replaces the start view. Screen sizes, the SD path and the dialog
 * services are read through static members of the activity class.
 */
package com.brivirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.talletra.XChannelMgr;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class XfactoryActivityTest
{
	@Test
	@Config(qualifiers = "xhdpi")
	public void createGoesFullScreenLandscapeAndShowsStartView()
	{
		// A first activity is created and dropped before the checked one, so the checks also cover
		// a second creation in the same process.
		Robolectric.buildActivity(XfactoryActivity.class).create();
		XfactoryActivity activity = Robolectric.buildActivity(XfactoryActivity.class).create().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, XfactoryActivity.screenWidth);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, XfactoryActivity.screenHeight);
		// Under xhdpi the density factor is 2.0 and the density is 320 dpi, so the expected value
		// is 1.5 × 320 / 245 ≈ 1.959; the 0.001 tolerance absorbs float rounding.
		assertEquals(1.5f * 320 / 245, XfactoryActivity.screenScale, 0.001f);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof XStartView);
	}

	@Test
	public void firstStartInstallsResourcesAndEngineThenShowsGameView() throws Exception
	{
		XfactoryActivity activity = XDevilLauncher.launch();
		assertTrue(activity.findViewById(R.id.android_view) instanceof AndroidView);
		// Launching also makes this activity XChannelMgr's current activity.
		assertEquals(activity, XChannelMgr.getCurrentActivity());
		File sd = new File(XfactoryActivity.getSDPath(), "XDevil");
		// The first start leaves the version file and an unpacked resource in the XDevil folder,
		// keeps neither archive, and puts a library over 1 MiB in the files dir with no update
		// flag left.
		assertTrue(new File(sd, "xdevil.fv").isFile());
		assertTrue(new File(sd, "res/placeholder.png").isFile());
		assertFalse(new File(sd, "assets.zip").exists());
		assertFalse(new File(sd, "xdevil.zip").exists());
		assertTrue(new File(activity.getFilesDir(), "libplatform_android.so").length() > 1024 * 1024);
		assertFalse(new File(activity.getFilesDir(), "xdevil.update").exists());
	}

	@Test
	public void typedTextReachesTheEngine() throws Exception
	{
		XfactoryActivity activity = XDevilLauncher.launch();
		EditText textField = (EditText) activity.findViewById(R.id.textField);
		String before = AndroidJni.nativeGetContentText();
		// This assumes the field starts empty. Appending "ab" sends one insert of "ab", and
		// deleting index 1 to 2 sends one backward delete, so the engine text gains only "a".
		textField.append("ab");
		textField.getText().delete(1, 2);
		assertEquals(before + "a", AndroidJni.nativeGetContentText());
	}

	@Test
	public void backShowsAndHidesExitDialogCancelClosesItOkEndsProcess() throws Exception
	{
		XfactoryActivity activity = XDevilLauncher.launch();
		// The first press shows the dialog with the exit question, and a second press hides the
		// same dialog.
		AlertDialog dialog = pressBack(activity);
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage());
		pressBack(activity);
		assertFalse(dialog.isShowing());

		// Idle runs what the click posted; cancel must close the dialog and leave the process
		// alive.
		pressBack(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The kill can happen after the click returns, so this polls up to 100 times, idling and
		// sleeping 50 ms each time, for about five seconds.
		for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static AlertDialog pressBack(XfactoryActivity activity)
	{
		// Only an up event is sent, so the back handling has to act on ACTION_UP alone. The
		// returned dialog is the latest alert shown, which may come from an earlier press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void servicesInstallApkAndShowAndHideLoadingDialog() throws Exception
	{
		XfactoryActivity activity = Robolectric.buildActivity(XfactoryActivity.class).create().get();
		// With external storage unmounted, getSDPath falls back to the app's files dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(activity.getFilesDir().toString(), XfactoryActivity.getSDPath());
		// install_app has to start an ACTION_VIEW intent with the package-archive MIME type and a
		// file Uri of the given path.
		XfactoryActivity.install_app("/sdcard/XDevil/update.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(new File("/sdcard/XDevil/update.apk")), intent.getData());

		XfactoryActivity.showLoadingDialog();
		Dialog first = ShadowDialog.getLatestDialog();
		// A second show creates a new dialog and dismisses the first one instead of reusing it;
		// hide then closes the current dialog.
		XfactoryActivity.showLoadingDialog();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		XfactoryActivity.hideLoadingDialog();
		assertFalse(second.isShowing());

		//引擎线程很快地显示又隐藏
		Thread engine = new Thread(() -> {
			Looper.prepare();
			XfactoryActivity.showLoadingDialog();
			XfactoryActivity.hideLoadingDialog();
		});
		engine.start();
		engine.join();
		// Both calls from the engine thread only reach the dialog once the main looper runs what
		// they posted. A hide that arrives right after a show must still leave no dialog showing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
