/*
 * Shows the privacy policy in a WebView. When NetworkUtils reports a network, it loads the URL
 * held in the tvPrivacyPolicy string. Otherwise it loads the bundled Privacypolicy.html asset and
 * shows a toast asking the user to connect. A progress dialog stays up until onPageFinished
 * dismisses it. Load errors appear as a toast showing their description.
 */
package krk.anime.animekeyboard;

import app.background.NetworkUtils;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class AnimeKittyPrivacyPolicyActivity extends Activity {
	ImageView backButton;
	WebView webView;
	ProgressDialog progressDialog;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_privacy_policy_animal);
		
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Please wait...");
		backButton = (ImageView) findViewById(R.id.fback);
		webView = (WebView) findViewById(R.id.webView1);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// JavaScript is enabled for whichever page is loaded.
		webView.getSettings().setJavaScriptEnabled(true);
		// A final reference so the anonymous WebViewClient can use this activity as the toast
		// context.
		final Activity activity = this;
		webView.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT)
						.show();
			}
		});

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			progressDialog.show();
			// If loadUrl throws, the dialog is dismissed here so that it does not stay up.
			try {
				webView.loadUrl(getString(R.string.tvPrivacyPolicy));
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
			Toast.makeText(getApplicationContext(),
					"Please connect to internet! ", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog if the activity is destroyed before the page finishes, so no dialog
		// window stays attached to a destroyed activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
