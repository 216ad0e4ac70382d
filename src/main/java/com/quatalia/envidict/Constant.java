package com.quatalia.envidict;

import android.os.Environment;

public class Constant {
	/** Folder of envi03.db (the file DBManager opens) and favarite.db. */
	public static final String APP_FOLDER = Environment.getExternalStorageDirectory().toString() + "/.android.sync.dct/tmp/";

	/** Address of the online translator that Functions.translateText asks; a setting, so a run can point it elsewhere. */
	public static String TRANSLATE_URL = System.getProperty("envidict.translator", "http://localhost:8765/translate");

	/** Analytics property of the shared Tracker. */
	public static final String ANALYTICS_ID = "UA-00000000-1";
}
