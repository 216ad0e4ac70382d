package com.quatalia.envidict;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Keeps external storage where Constant.APP_FOLDER was first taken, as it is on a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void fixExternalStorage() {
		ShadowEnvironment.setExternalStorageDirectory(new File(Constant.APP_FOLDER).getParentFile().getParentFile().toPath());
	}
}
