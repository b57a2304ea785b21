/*
 * Checks under Robolectric how FileHelper.scanAllAPKFile treats the external storage state and an
 * .apk file that is not a zip archive. Before each test, setUp writes one such file to the root of
 * the shadow external storage. Each test sets the storage state before scanning, because that
 * state decides whether anything is listed.
 */
package com.android.apkmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.android.apkmanager.model.APKFileModel;
import com.android.apkmanager.model.MainFileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {
	private File broken;

	@Before
	public void setUp() throws Exception {
		broken = new File(Environment.getExternalStorageDirectory(), "broken.apk");
		broken.getParentFile().mkdirs();
		// The content is plain text, so the file cannot be read as a package and must be listed by
		// its file name.
		Files.write(broken.toPath(), "no zip".getBytes());
	}

	@Test
	public void anUnmountedCardGivesAnEmptyList() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ArrayList<MainFileModel> found = new FileHelper(RuntimeEnvironment.getApplication()).scanAllAPKFile();
		assertTrue(found.isEmpty());
	}

	@Test
	public void aFileThatIsNoPackageIsListedUnderItsFileName() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ArrayList<MainFileModel> found = new FileHelper(RuntimeEnvironment.getApplication()).scanAllAPKFile();
		// Only the file from setUp is expected, so any other file left in the shadow storage
		// breaks this count.
		assertEquals(1, found.size());
		assertEquals("broken.apk", found.get(0).getName());
		assertEquals(broken, ((APKFileModel) found.get(0)).getFile());
		assertNull(found.get(0).getPackageName());
	}
}
