// Stand-in for the TedPermission library, which no registry here serves. It does the work with
// Android's own permission calls: check() reports granted at once when every permission is held,
// else TedPermissionActivity asks Android for the missing ones and reports the answer.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With no permissions set, missing stays empty and the listener hears granted at once; the
        // real library throws for missing permissions or listener instead.
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            TedPermissionActivity.start(context, missing, deniedMessage, listener);
        }
    }
}
