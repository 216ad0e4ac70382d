/*
 * After device boot, on API level Honeycomb or newer, starts the ActivityCombination component as
 * a service unless a stored flag in the named private preferences turns it off. The flag counts as
 * on when it was never set.
 */
package com.quatalia.envidict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class OnBootComplete extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction()
				.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {}
            else
			{
			SharedPreferences sp = context.getSharedPreferences("HGI1IWBDLV98BSKEGSH8", Context.MODE_PRIVATE);	
			if(sp.getBoolean("AUTOTRANSLATEINOTHERAPP", true))
			{
				Intent autoTransInOtherApp = new Intent(context,ActivityCombination.class); 
				context.startService(autoTransInOtherApp);
			}
			}
		}
	}
}
