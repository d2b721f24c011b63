// Stand-in for the TedPermission library, which no registry here serves (see TedPermission): its
// own activity asks Android for the missing permissions, so the caller's
// onRequestPermissionsResult never sees this request. Declared in the app's manifest.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {
    /** The listener of the check() being answered; an Intent cannot carry it. */
    private static PermissionListener listener;

    static void start(Context context, ArrayList<String> permissions, String deniedMessage,
                      PermissionListener permissionListener) {
        listener = permissionListener;
        Intent intent = new Intent(context, TedPermissionActivity.class)
                .putStringArrayListExtra("permissions", permissions)
                .putExtra("deniedMessage", deniedMessage);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayListExtra("permissions").toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request gives no results: everything asked for counts as denied.
        final ArrayList<String> denied = new ArrayList<>(grantResults.length == 0
                ? getIntent().getStringArrayListExtra("permissions") : new ArrayList<String>());
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        final PermissionListener answer = listener;
        listener = null;
        if (denied.isEmpty()) {
            answer.onPermissionGranted();
            finish();
            return;
        }
        // The denied dialog here has only an OK button, and dismissing it always reports denied;
        // the real library's denied dialog also offers a button to the app's settings.
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("deniedMessage"))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        answer.onPermissionDenied(denied);
                        finish();
                    }
                })
                .show();
    }
}
