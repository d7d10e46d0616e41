/*
 * Tests XStartView's install steps: a second launch after a finished install, copying an asset
 * larger than one megabyte, and reloading the native library when an update flag file is left
 * behind. The direct calls write into a fresh temporary folder, while the launch tests use the
 * activity's SD path and files dir.
 */
package com.brivirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XStartViewTest
{
	@Rule
	public TemporaryFolder sd = new TemporaryFolder();

	@Test
	public void laterStartCopiesNothingAndLoadsTheInstalledLibrary() throws Exception
	{
		// The first launch installs everything. The edits that follow leave marks that a second
		// launch must not undo: an installed resource is deleted, the library's timestamp is set
		// to 1000, and an assets.zip is planted with one entry named "../escaped".
		XfactoryActivity activity = XDevilLauncher.launch();
		File placeholder = new File(XfactoryActivity.getSDPath(), "XDevil/res/placeholder.png");
		File library = new File(activity.getFilesDir(), "libplatform_android.so");
		assertTrue(placeholder.delete());
		assertTrue(library.setLastModified(1000));
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(XfactoryActivity.getSDPath(), "XDevil/assets.zip")));
		zip.putNextEntry(new ZipEntry("../escaped"));
		zip.close();
		// After the second launch the deleted resource is still missing and the library timestamp
		// is still 1000, so nothing was copied again. The "../" entry wrote nothing one level
		// above the XDevil folder.
		activity = XDevilLauncher.launch();
		assertTrue(activity.findViewById(R.id.android_view) instanceof AndroidView);
		assertFalse(placeholder.exists());
		assertFalse(new File(XfactoryActivity.getSDPath(), "escaped").exists());
		assertEquals(1000, library.lastModified());
	}

	@Test
	public void assetOverOneMegabyteIsCopiedOnlyUnderTheNameBeforeJpg()
	{
		XStartView view = new XStartView(RuntimeEnvironment.getApplication());
		// Asking for the asset "xdevil.zip" creates nothing. Asking for "xdevil.zip.jpg" writes a
		// file over 1 MiB named with the ".jpg" dropped, and no file keeps the ".jpg" name.
		view.copyAssetsToAppFile("xdevil.zip", sd.getRoot().getPath(), "xdevil.zip.jpg");
		assertFalse(new File(sd.getRoot(), "xdevil.zip").exists());
		view.copyAssetsToAppFile("xdevil.zip.jpg", sd.getRoot().getPath(), "xdevil.zip.jpg");
		assertTrue(new File(sd.getRoot(), "xdevil.zip").length() > 1024 * 1024);
		assertFalse(new File(sd.getRoot(), "xdevil.zip.jpg").exists());
	}

	@Test
	public void leftoverUpdateFlagTakesTheLibraryAgainFromTheApk() throws Exception
	{
		XfactoryActivity activity = Robolectric.buildActivity(XfactoryActivity.class).create().get();
		// Mode 0 is Context.MODE_PRIVATE. A one-byte library plus an empty xdevil.update flag must
		// make loadNativeLibrary take the full library (over 1 MiB) again from the APK and delete
		// the flag.
		FileOutputStream broken = activity.openFileOutput("libplatform_android.so", 0);
		broken.write(1);
		broken.close();
		activity.openFileOutput("xdevil.update", 0).close();
		XStartView view = new XStartView(activity);
		view.setController(activity);
		view.loadNativeLibrary(sd.getRoot().getPath());
		assertTrue(new File(activity.getFilesDir(), "libplatform_android.so").length() > 1024 * 1024);
		assertFalse(new File(activity.getFilesDir(), "xdevil.update").exists());
	}
}
