/*
 * Runs an in-app web search: the typed text is encoded onto the search_url string, and loadSearch
 * opens it in the static WebView when a network is available. It then swaps the search bar for a
 * previous, next, refresh and close bar. Previous and system back step through WebView history
 * first; when none is left, previous returns to the search bar while back finishes the activity. A
 * progress dialog covers each load, and the WebViewClient closes it on finish or error. The window
 * sits at the top at full width with the soft keyboard kept visible.
 */
package krk.anime.animekeyboard;

import app.background.NetworkUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Search screen with its own WebView. AppConstants.searchActive is set true only in onCreate and is reset
 * on every exit path: done, close, back, pause and destroy.
 */
public class AnimeSearchGoogleActivity extends Activity {

	EditText searchText;
	ImageButton previousButton,nextButton,refreshButton,closeButton;
	LinearLayout navigationLayout;
	RelativeLayout searchLayout;
	/**
	 * Static so other classes can reach the current screen. instance is cleared in the
	 * finishing branch of onBackPressed and, with webView, in onDestroy.
	 */
	public static WebView webView;
	Button searchButton;
	public static Activity instance;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_search);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.gravity = Gravity.TOP;
		layout.width = WindowManager.LayoutParams.MATCH_PARENT;
		AppConstants.searchActive=true;
		// Overwrites any earlier value; onDestroy clears instance and webView only while they
		// still refer to this activity or instance is already null.
		instance=this;
		initViews();
		searchText=findViewById(R.id.editText1);
		Button doneBtn=findViewById(R.id.DoneBtn);
		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstants.searchActive=false;
				// toggleSoftInput flips the keyboard's current state rather than showing or hiding
				// it outright.
				AnimeSearchGoogleActivity.this.finish();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		webView=findViewById(R.id.webView);
		webView.setWebViewClient(new SearchWebClient(getApplicationContext()));
		searchButton=findViewById(R.id.button1);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uri.encode turns the typed text into a query fragment, so "one piece" becomes
				// "one%20piece", which is appended as-is to the search_url string.
				String url=getString(R.string.search_url)+Uri.encode(searchText.getText().toString());
				loadSearch(url);
			}
		});

		// setWebViewClient keeps only the last client, so this one replaces the one set above and
		// extends SearchWebClient to keep its handling of links to other schemes.
		webView.setWebViewClient(new SearchWebClient(getApplicationContext()) {
			@Override
			public void onPageFinished(final WebView view, final String url) {
				dismissProgress();
			}
			@Override
			public void onReceivedError(final WebView view, final int errorCode,
					final String description, final String failingUrl) {
				dismissProgress();
			}
		});
		
		
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Please Wait...");
		// Cancelable, so the back key can close the dialog while a page is still loading.
		progressDialog.setCancelable(true);
		
	}

	 private void initViews() {
		 previousButton=findViewById(R.id.btnprevious);
		 nextButton=findViewById(R.id.btnnext);
		 refreshButton=findViewById(R.id.btnrefresh);
		 closeButton=findViewById(R.id.btnclose);
		 searchLayout=findViewById(R.id.searchLay);
		 navigationLayout=findViewById(R.id.navigationLay);
		 
		 // The activity opens on the search bar; loadSearch swaps to the navigation bar once a
		 // page starts loading.
		 searchLayout.setVisibility(View.VISIBLE);
		 navigationLayout.setVisibility(View.GONE);
		 
		 previousButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					// no more history: return to the search box
					searchLayout.setVisibility(View.VISIBLE);
					navigationLayout.setVisibility(View.GONE);
					
					// Resets the WebView so canGoBack is false and the next search starts with an
					// empty history.
					webView.clearCache(true);
					webView.clearHistory();
					
					webView.setVisibility(View.GONE);
				}
			}
		});
		 
		 nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(webView.canGoForward()){
						webView.goForward();
					}
				}
			});
		 
		 refreshButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// Before any page has loaded, getUrl yields null, toString throws and the
						// empty catch turns refresh into a no-op. Otherwise the current page
						// reloads through loadSearch, with its network check and dialog.
						String url=webView.getUrl().toString();
						loadSearch(url);
					}catch (Exception e) {
					}
				}
			});
		 
		 closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppConstants.searchActive=false;
					AnimeSearchGoogleActivity.this.finish();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			});
	 }
	 
	 /**
	  * Called by the WebViewClient on finish or error and by onDestroy; any exception from the
	  * dialog is swallowed.
	  */
	 public void dismissProgress(){
			try{
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}catch (Exception e) {}
		}
		
		/**
		 * Takes a full URL, built from search_url or taken from the current page. Offline it only
		 * shows a toast and leaves the bars and the WebView as they were.
		 */
		public void loadSearch(String query){
			if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
				webView.setVisibility(View.VISIBLE);
			showProgress();
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.loadUrl(query);
			
			searchLayout.setVisibility(View.GONE);
			navigationLayout.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(getApplicationContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
			}
		}
		
		public void showProgress(){
			try{
				progressDialog.show();
			}catch (Exception e) {}
		}
		
		
	@Override
	public void onBackPressed() {
		// Back walks WebView history first and finishes only when none is left, hiding the soft
		// keyboard on the way.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			AppConstants.searchActive=false;
			instance=null;
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// Only onCreate sets the flag to true, so it stays false once the activity returns from a
		// pause.
		AppConstants.searchActive=false;
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		AppConstants.searchActive=false;
		dismissProgress();
		// A newer instance may have taken over the static fields, so they are cleared only when
		// they still refer to this one or onBackPressed already cleared instance.
		if(instance==this || instance==null){
			instance=null;
			webView=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("FINISH", "FOCUS = "+hasFocus);
	}
	
}
