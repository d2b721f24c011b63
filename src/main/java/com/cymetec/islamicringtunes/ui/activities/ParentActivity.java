/*
 * Base activity for the app's screens. It creates a progress dialog in onCreate and dismisses it
 * in onDestroy. It also gives subclasses helpers to find views, route clicks to their own onClick
 * override and close through back handling. Helpers that look up views need setContentView to have
 * run first, or findViewById returns null.
 */
package com.cymetec.islamicringtunes.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class ParentActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressDialog progressPopup;
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until this runs progressPopup is null, so showProgressUI and dismissProgressUI called
        // earlier do nothing.
        progressPopup = new ProgressDialog(this);
        // The user cannot dismiss the dialog with back or an outside tap; only dismissProgressUI
        // closes it.
        progressPopup.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing would outlive its window.
        dismissProgressUI();
        super.onDestroy();
    }

    /**
     * Makes the toolbar's up arrow act like the back key, and returning true marks the navigation
     * as handled.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public <T extends View> T _findViewById(int id) {
        return findViewById(id);
    }

    public void setVisibilityBy(int id,int visibility) {
        findViewById(id).setVisibility(visibility);
    }

    /**
     * Sends clicks on the view to this activity's onClick, which does nothing unless a subclass
     * overrides it.
     */
    public View setClick(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    public void closeActivity() {
        // Closing goes through back-press handling, so any onBackPressed override also runs here.
        onBackPressed();
    }

    public void showProgressUI(String msg) {
        if (progressPopup != null) {
            progressPopup.setMessage(msg);
            progressPopup.show();
        }
    }

    public void dismissProgressUI() {
        if (progressPopup != null)
            progressPopup.dismiss();
    }

    public String getResStringBy(int id) {
        return getResources().getString(id);
    }

    public void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public Activity getCurrentContext() {
        return this;
    }
}
