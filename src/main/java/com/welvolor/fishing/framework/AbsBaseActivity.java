/*
 * Base activity that gives its screens one reusable blocking progress dialog and the app's version
 * code.
 */
package com.welvolor.fishing.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;

public abstract class AbsBaseActivity extends Activity {
    private ProgressDialog progressDialog;

    public void showProgressDialog(String message) {
        // The dialog is built once per activity and cannot be cancelled, so the back key does not
        // close it; later calls only change the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was made or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The manifest's versionCode, or 0 if the package cannot be read.
     */
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
