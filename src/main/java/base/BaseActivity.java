package base;

import android.content.Context;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import common.Logger;

/** Common base of the app's activities: setup hooks, logging and one progress dialog. */
public class BaseActivity extends AppCompatActivity implements ProgressActivity {

    public ProgressDialog progressDialog;
    /** Set when the user was sent to the system input settings or keyboard picker. */
    public static boolean openedImeSettings, openedImePicker;

    public void initialize() {
    }

    public void initViews() {
    }

    public void initFragments() {
    }

    @Override
    public void showProgressDialog(String title, String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, title, message, true, false);
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void log(String msg) {
        Logger.log(getClass().getSimpleName(), msg);
    }

    public Context getAppContext() {
        return getApplicationContext();
    }
}
