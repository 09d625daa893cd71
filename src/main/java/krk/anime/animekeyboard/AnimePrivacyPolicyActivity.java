/*
 * Shows a privacy policy page in a WebView. With a network connection it loads the URL from the
 * tvPrivacyPolicy string resource; otherwise it loads the bundled asset copy and shows a reminder
 * toast. A progress dialog covers the load, and the WebViewClient closes it when the page
 * finishes, while load errors appear as a toast with the WebView's description.
 */
package krk.anime.animekeyboard;

import app.background.NetworkUtils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class AnimePrivacyPolicyActivity extends Activity {

	WebView webView;
	ProgressDialog progressDialog;
	ImageView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		// The dialog is shown before either load and is dismissed in onPageFinished, when loadUrl
		// itself throws, or in onDestroy.
		progressDialog=new ProgressDialog(AnimePrivacyPolicyActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Please wait...");
		backButton=findViewById(R.id.fback);
		webView=findViewById(R.id.webView1);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routes the header button through onBackPressed, so it behaves like the system
				// back key.
				AnimePrivacyPolicyActivity.this.onBackPressed();
			}
		});

		final Activity activity = this;

		// Set before either loadUrl call, so both the remote page and the bundled page load with
		// JavaScript enabled.
		webView.getSettings().setJavaScriptEnabled(true);
		  webView.setWebViewClient(new WebViewClient() {
		    	
		    	
		    	@Override
			    public void onPageFinished( final WebView view, final String url) {
					progressDialog.dismiss();
			    	super.onPageFinished(view, url);
			    }
		    	
		    	@Override
				public void onReceivedError(final WebView view, final int errorCode,
						final String description, final String failingUrl) {
					Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
				}
			});
		  
		  
		  // Checked once at creation; a later change in connectivity does not switch pages.
		  final boolean isNetConnect = NetworkUtils.isNetworkAvailable(getApplicationContext());
			if(isNetConnect){
				progressDialog.show();
				try{
					webView.loadUrl(getString(R.string.tvPrivacyPolicy));
				}catch (Exception e) {
					progressDialog.dismiss();
				}
			}else{
				// offline: fall back to the bundled copy
				progressDialog.show();
				try{
					webView.loadUrl("file:///android_asset/Privacypolicy.html");
				}catch (Exception e) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
			}
	}

	@Override
	protected void onDestroy() {
		// isShowing skips a dialog that onPageFinished has already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	
}
