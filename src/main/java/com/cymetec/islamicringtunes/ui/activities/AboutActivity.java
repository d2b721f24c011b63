/*
 * Shows the about screen: a back button that closes it and a WebView that loads the privacy policy
 * page with JavaScript enabled.
 */
package com.cymetec.islamicringtunes.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cymetec.islamicringtunes.R;

public class AboutActivity extends ParentActivity {
    WebView wvPrivacyPolicy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The back button is routed to this activity's onClick below, which closes the screen
        // through the normal back handling.
        setClick(R.id.btnBack);
        wvPrivacyPolicy = _findViewById(R.id.wvPrivacyPolicy);
        wvPrivacyPolicy.getSettings().setJavaScriptEnabled(true);
        wvPrivacyPolicy.loadUrl("http://appmaker.example/apps_privacy/islamic_ringtunes_privacy.html");
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnBack) {
            closeActivity();
        }
    }
}
