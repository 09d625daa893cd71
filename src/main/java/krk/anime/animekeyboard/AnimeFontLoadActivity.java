/*
 * Shows a fixed list of font names in a ListView through FontListAdapter2, with a banner ad along
 * the bottom and a popup menu for sharing, rating, more apps and the privacy policy. onCreate
 * opens the shared preferences, loads the banner through AdManager, sets asset typefaces on the
 * header and label, and then wires the back and settings buttons. Which ad network is used depends
 * on the "AllBanner" preference. The rotation state for that choice is kept in the same
 * preferences and written back on every load, so each opening of this screen moves the alternation
 * forward. The "fontflg" extra decides whether going back relaunches AnimeStartHomeActivity.
 */
package krk.anime.animekeyboard;

import app.background.NetworkUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;

import java.util.ArrayList;

import torneza.adapter.FontListAdapter2;

public class AnimeFontLoadActivity extends Activity {

	ImageButton backButton, settingsButton;
	ArrayList<String> fontNames = null;
	ListView fontList;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	AdManager adManager;
	boolean openedFromHome = false;
	PopupWindow popupWindow;

	/**
	 * Rows appear in the order they are added here, because this list is handed to the adapter in
	 * onCreate, with "Default" as the first row.
	 */
	private void initFontNames() {

		fontNames = new ArrayList<String>();
		fontNames.add("Default");
		fontNames.add("Serif-Regular");
		fontNames.add("Serif-Bold");
		fontNames.add("Serif-Italic");
		fontNames.add("Serif-Bolditalic");
		fontNames.add("Pica Fell Font");
		fontNames.add("fresco Font");
		fontNames.add("Baar Antropos Font");
		fontNames.add("Mordred Font");
		fontNames.add("Black Tea Font");
		fontNames.add("A Year Rain Font");
		fontNames.add("Type Writter Font");
		fontNames.add("Abric Flue Font");
		fontNames.add("Cursor Font");
		fontNames.add("DEC-Terminal Font");
		fontNames.add("Caligula Font");
		fontNames.add("Link Low Font");
		fontNames.add("Over Free Font");
		fontNames.add("Script Font");
		fontNames.add("Nudely Font");
		fontNames.add("Pillow Font");
		fontNames.add("Renault New Font");
		fontNames.add("Saginaw Font");
		fontNames.add("Monitor Font");
		fontNames.add("Gotohellvetica Font");
		fontNames.add("Appendix Font");
		fontNames.add("Sonica Sent Font");
		fontNames.add("Slot Cut Font");
		fontNames.add("CSI Cream Font");
		fontNames.add("Stepsalt Font");
		fontNames.add("light sallow Font");
		fontNames.add("Asa Regular Font");
		fontNames.add("Solid Font");

	}

	/**
	 * Picks the banner network by the "AllBanner" string, which defaults to "none"; any value not
	 * matched below hides the layout. For example, with "ad-adx" the flag AdAdxBanner1 defaults to
	 * true, so the first visit loads the AdMob banner and stores false. The next visit sees false,
	 * loads the AdX banner and stores true again.
	 */
	private void loadBanner(RelativeLayout bottomLayout) {

		if (prefs.getString("AllBanner", "none").equals("admob")) {
			adManager.loadAdmobBanner(this, bottomLayout,
					com.google.android.gms.ads.AdSize.SMART_BANNER, false);
		} else if (prefs.getString("AllBanner", "none").equals("fb")) {
			adManager.loadFacebookBanner(this, bottomLayout,
					false, AdSize.BANNER_HEIGHT_90);
		} else if (prefs.getString("AllBanner", "none").equals("adx")) {
			adManager.loadAdxBanner(this, bottomLayout,
					com.google.android.gms.ads.AdSize.SMART_BANNER, false);
		} else if (prefs.getString("AllBanner", "none").equals("ad-adx")) {
			if (!prefs.getBoolean("AdAdxBanner1", true)) {
				adManager.loadAdxBanner(this, bottomLayout,
						com.google.android.gms.ads.AdSize.SMART_BANNER, false);
				prefsEditor.putBoolean("AdAdxBanner1", true);
			} else {
				adManager.loadAdmobBanner(this, bottomLayout,
						com.google.android.gms.ads.AdSize.SMART_BANNER, false);
				prefsEditor.putBoolean("AdAdxBanner1", false);
			}
		} else if (prefs.getString("AllBanner", "none").equals("ad-fb")) {
			// "ad-fb" reads and writes the same AdAdxBanner1 flag as "ad-adx", so switching
			// between the two modes keeps the current place in the alternation.
			if (!prefs.getBoolean("AdAdxBanner1", true)) {
				adManager.loadFacebookBanner(this, bottomLayout,
						false, AdSize.BANNER_HEIGHT_90);
				prefsEditor.putBoolean("AdAdxBanner1", true);
			} else {
				adManager.loadAdmobBanner(this, bottomLayout,
						com.google.android.gms.ads.AdSize.SMART_BANNER, false);
				prefsEditor.putBoolean("AdAdxBanner1", false);
			}

		} else if (prefs.getString("AllBanner", "none").equals("tripple")) {
			// AllBannerData1 cycles from admob to adx to fb and back to admob, starting at admob
			// when it is unset. A stored value outside these three loads nothing and leaves the
			// layout visible.
			if (prefs.getString("AllBannerData1", "admob").equals("admob")) {
				adManager.loadAdmobBanner(this, bottomLayout,
						com.google.android.gms.ads.AdSize.SMART_BANNER, false);
				prefsEditor.putString("AllBannerData1", "adx");
			} else if (prefs.getString("AllBannerData1", "admob").equals("adx")) {
				adManager.loadAdxBanner(this, bottomLayout,
						com.google.android.gms.ads.AdSize.SMART_BANNER, false);
				prefsEditor.putString("AllBannerData1", "fb");
			} else if (prefs.getString("AllBannerData1", "admob").equals("fb")) {
				adManager.loadFacebookBanner(this, bottomLayout,
						false, AdSize.BANNER_HEIGHT_90);
				prefsEditor.putString("AllBannerData1", "admob");
			}

		} else {
			bottomLayout.setVisibility(View.GONE);
		}
		// Persists whichever rotation value was put above, so the next call to loadBanner picks
		// the other network. In the hidden-banner case nothing was put.
		prefsEditor.commit();
		prefsEditor.apply();
	}

	/**
	 * Inflates pop_window and gives each of its four rows a click action that starts an activity
	 * or intent and then dismisses the popup.
	 */
	@SuppressLint("NewApi")
	public void showPopupMenu(Context context, ImageButton btn) {
		popupWindow = new PopupWindow(this);
		// Giving the popup a background drawable, together with setOutsideTouchable below, lets a
		// touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.pop_window, null);
		popupWindow.setContentView(v);
		LinearLayout setting = (LinearLayout) v.findViewById(R.id.llSetting);
		LinearLayout rate = (LinearLayout) v.findViewById(R.id.llRate);
		LinearLayout more = (LinearLayout) v.findViewById(R.id.llMore);
		LinearLayout privacy = (LinearLayout) v.findViewById(R.id.llprivacy);

		privacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						AnimeKittyPrivacyPolicyActivity.class));
				popupWindow.dismiss();

			}
		});
		// The llSetting row sends a plain-text share intent whose text is the share_message string
		// followed by this package name.
		setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								getResources()
										.getString(R.string.share_message)
										+ getPackageName());
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "share via"));
				popupWindow.dismiss();

			}
		});

		rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NetworkUtils.rateApp(getApplicationContext());
				popupWindow.dismiss();

			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NetworkUtils.moreApps(getApplicationContext());
				popupWindow.dismiss();

			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);

		// Anchors the popup below the settings button, shifted 20 pixels down.
		popupWindow.showAsDropDown(btn, 0, 20);
	}

	@Override
	public void onBackPressed() {
		// When the screen was opened with fontflg true, the home activity is started in a new task
		// before this one finishes. In both cases the caller receives RESULT_OK.
		if (openedFromHome) {
			Intent intent = new Intent(getApplicationContext(),
					AnimeStartHomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_font_green);
		prefs = getSharedPreferences(AppConstants.PREFS_NAME,
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		adManager = new AdManager(getApplicationContext());
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
		// Needs prefs and prefsEditor, so it must run after they are assigned above.
		loadBanner(bottomLayout);

		Typeface tf = Typeface.createFromAsset(getAssets(), "book.otf");

		TextView title = (TextView) findViewById(R.id.textHeader);
		title.setTypeface(tf);

		Typeface textTypeface = Typeface.createFromAsset(getAssets(), "heavy.otf");

		TextView text = (TextView) findViewById(R.id.textView1);
		text.setTypeface(textTypeface);

		Bundle b = getIntent().getExtras();
		// This value is read later by onBackPressed to choose whether to relaunch the home screen.
		openedFromHome = b.getBoolean("fontflg");

		fontList = (ListView) findViewById(R.id.fontlist);
		initFontNames();
		backButton = (ImageButton) findViewById(R.id.BackButton);

		settingsButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is built fresh on each tap, replacing popupWindow.
				showPopupMenu(getApplicationContext(), settingsButton);
			}
		});
		FontListAdapter2 adapter = new FontListAdapter2(
				getApplicationContext(), fontNames);
		fontList.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		// System.gc is only a request; the runtime may ignore it.
		System.gc();
		super.onDestroy();

	}

}
