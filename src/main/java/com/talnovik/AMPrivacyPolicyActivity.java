/*
 * Shows the privacy policy in a WebView with a cancelable progress dialog. Online, it loads the
 * address from a string resource. Offline, it loads a bundled HTML asset and shows a
 * connect-to-internet toast. The WebViewClient closes the dialog when a page finishes and shows
 * load errors as toasts. onDestroy also dismisses the dialog if it is still showing.
 */
package com.talnovik;

import krk.anime.animekeyboard.R;

import app.background.NetworkUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class AMPrivacyPolicyActivity extends Activity {

    public ProgressDialog progressDialog;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_privacypolicy);

        // The dialog can be cancelled by touch, so a user is never stuck behind a page that does
        // not finish loading.
        progressDialog = new ProgressDialog(AMPrivacyPolicyActivity.this, R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        webView = (WebView) findViewById(R.id.webView_privacy_policy);

        webView.getSettings().setJavaScriptEnabled(true);

        final Activity activity = this;

        webView.setWebViewClient(new WebViewClient() {

            // Dismissing here covers both the remote page and the local fallback.
            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            // Shows only the error text; the dialog stays open until onPageFinished fires or the
            // user cancels it.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });

        // Availability is checked once at start, so a connection that drops during loading still
        // goes through the online branch.
        if (NetworkUtils.isNetworkAvailable(AMPrivacyPolicyActivity.this)) {
            progressDialog.show();
            try {
                webView.loadUrl(getResources().getString(R.string.tvPrivacyPolicy));
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        } else {
            progressDialog.show();
            try {
                webView.loadUrl("file:///android_asset/Privacypolicy.html");
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Finishes straight away instead of stepping back through the WebView's page history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
