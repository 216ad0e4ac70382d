/*
 * Shows one of four bundled HTML pages from the app's assets in a WebView under a support toolbar,
 * picked by the string extra T of the launching intent.
 */
package com.quatalia.envidict;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

public class ShowHtml extends AppCompatActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_html);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        WebView wv;
        wv = (WebView) findViewById(R.id.wvmain);
        Bundle b=this.getIntent().getExtras();
        String page=b.getString("T");
        // An unknown key loads nothing and leaves the WebView blank; the intent must carry extras
        // with T set, as both are read without a null check.
        if(page.equals("thi"))
        {
        	wv.loadUrl("file:///android_asset/cacthi.html");
        }else if(page.equals("hatsuon"))
        {
        	wv.loadUrl("file:///android_asset/qtpa.html");
        }else if(page.equals("esed"))
        {
        	wv.loadUrl("file:///android_asset/esed.html");
        }else if(page.equals("trongam"))
        {
        	wv.loadUrl("file:///android_asset/trongam.html");
        }
	}
}
