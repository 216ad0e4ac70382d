/*
 * Receives plain-text shares from other apps and hands the text to the ActivityCombination
 * component. That component is started as a service with the text under the WFROMQUICK extra, and
 * then the activity closes without showing a layout.
 */
package com.quatalia.envidict;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class ReceiveSendIntent extends ActionBarActivity {
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (sharedText != null) {
                        Intent autoTransInOtherApp = new Intent(this,ActivityCombination.class);
                        autoTransInOtherApp.putExtra("WFROMQUICK",sharedText);
                        startService(autoTransInOtherApp);
                    }
                }
            }
            // Finishes on every path, including non-text or empty shares, so the activity never
            // stays on screen.
            this.finish();
        }
}
