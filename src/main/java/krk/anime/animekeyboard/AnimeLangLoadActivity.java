/*
 * Runs the language selection screen. It shows a fixed list of keyboard language names through
 * LanguageListAdapter, a banner ad chosen by the "AllBanner" preference, and the same header popup
 * as the settings screen. The button1 handler takes the entry at
 * AppConstants.selectedLanguageIndex in AppConstants.languageList and reduces it to a base name.
 * It starts a DictionaryLoadTask when a matching dictionary file exists, then leaves the screen.
 * On first use, onCreate fills languageList with three English layouts and saves them.
 */
package krk.anime.animekeyboard;

import dictionary.task.DictionaryLoadTask;
import app.background.NetworkUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;


import torneza.adapter.LanguageListAdapter;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InlinedApi") public class AnimeLangLoadActivity extends Activity{
	ArrayList<String> languages  = new ArrayList<String>();
	ListView listView;
	PopupWindow popupWindow;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	AdManager adHelper;
	
	/**
	 * Works the same way as the native loader in the settings screen, but uses "AllBanner".
	 * "ad-adx" and "ad-fb" alternate on "AdAdxBanner1", which defaults to true and starts with
	 * admob. "tripple" cycles "AllBannerData1" through admob, adx, fb and back to admob. Banners
	 * from the com.facebook.ads path use that library's BANNER_HEIGHT_90. The others use the fully
	 * qualified Google AdSize.SMART_BANNER, because both classes are named AdSize. Unmatched
	 * values hide the container.
	 */
	private void loadBannerAd(RelativeLayout adContainer) {
 	   if (prefs.getString("AllBanner", "none").equals(
 			  "admob")) {
 		   adHelper.loadAdmobBanner(this, adContainer, com.google.android.gms.ads.AdSize.SMART_BANNER, false);	
 	   } else if (prefs.getString("AllBanner", "none")
 			  .equals("fb")) {
 		   adHelper.loadFacebookBanner(this, adContainer, false,AdSize.BANNER_HEIGHT_90);
 	   } else if (prefs.getString("AllBanner", "none").equals(
 			  "adx")) {
 		   adHelper.loadAdxBanner(this, adContainer, com.google.android.gms.ads.AdSize.SMART_BANNER, false);	   
 	   } else if (prefs.getString("AllBanner", "none").equals(
 			  "ad-adx")) {
 		   if (!prefs.getBoolean("AdAdxBanner1", true))
 		   {
 			   adHelper.loadAdxBanner(this, adContainer, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
 			   prefsEditor.putBoolean("AdAdxBanner1", true);
 		   }
 		   else
 		   {
 			   adHelper.loadAdmobBanner(this, adContainer, com.google.android.gms.ads.AdSize.SMART_BANNER, false);	   
 			   prefsEditor.putBoolean("AdAdxBanner1", false);
 		   }
 	   } else if (prefs.getString("AllBanner", "none").equals(
 			  "ad-fb")) {
 		   if (!prefs.getBoolean("AdAdxBanner1", true))
 		   {
 			   adHelper.loadFacebookBanner(this, adContainer, false,AdSize.BANNER_HEIGHT_90);
 			   prefsEditor.putBoolean("AdAdxBanner1", true);
 		   }
 		   else
 		   {
 			   adHelper.loadAdmobBanner(this, adContainer, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
 			   prefsEditor.putBoolean("AdAdxBanner1", false);
 		   }   		   
 	   } else if (prefs.getString("AllBanner", "none").equals(
 			  "tripple")) {
	 		   if (prefs.getString("AllBannerData1", "admob").equals("admob")){
	 			   	adHelper.loadAdmobBanner(this, adContainer, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
			   		prefsEditor.putString("AllBannerData1","adx");
			   }
	 		   else if (prefs.getString("AllBannerData1", "admob").equals("adx")){
				   	adHelper.loadAdxBanner(this, adContainer, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
				   	prefsEditor.putString("AllBannerData1","fb");
			   } else if (prefs.getString("AllBannerData1", "admob").equals("fb")){
				   	adHelper.loadFacebookBanner(this, adContainer, false,AdSize.BANNER_HEIGHT_90);	   	
				   	prefsEditor.putString("AllBannerData1","admob");
			   }
 	   } else {
 		   adContainer.setVisibility(View.GONE);
 	   }
 	   prefsEditor.commit();
 	   prefsEditor.apply();
	}
	
	/**
	 * Appends display names in a fixed order and never clears the list first, so each call adds
	 * the whole set again. onCreate calls it once. These plain names are kept apart from the
	 * "Name.index" entries in AppConstants.languageList.
	 */
	public void loadLanguages()
	{
		languages.add("English");
		languages.add("English(AZERTY)");
		languages.add("English(QWERTZ)");
		
		languages.add("Arabic");
		languages.add("Bulgarian");

		languages.add("Catalan");
		languages.add("Croatian");
		languages.add("Czech");
		
		languages.add("Danish");
		languages.add("Dutch");
		languages.add("Dutch(België)");
		
		languages.add("French");
		languages.add("Finnish");
		languages.add("Georgian");
		languages.add("German");
		languages.add("Greek");
		
		languages.add("Hebrew");
		languages.add("Hindi");
		languages.add("Hungarian");
		
		languages.add("Indonesian");
		languages.add("Italian");
		
		languages.add("Japanese");
		languages.add("Korean");
		languages.add("Korean(한국어)");
		languages.add("Lithuanian");
		
		languages.add("Malay");
		languages.add("Norwegian");
		
		languages.add("Persian");
		languages.add("Polish");
		languages.add("Portuguese");
		
		languages.add("Romanian");
		languages.add("Russian");
		
		languages.add("Serbian");
		languages.add("Spanish");
		languages.add("Slovak");
		languages.add("Swedish");
		
		languages.add("Tagalog");
		languages.add("Thai");
		languages.add("Turkish");
		languages.add("Turkish(F key)");
		
		languages.add("Ukrainian");
		languages.add("Urdu");
		
		languages.add("Vietnamese");
		languages.add("倉頡");
		languages.add("注音");
		languages.add("速頡");
		
		languages.add("Belarusian");
		languages.add("Estonian");
		languages.add("Icelandic");
		languages.add("Kirghiz");
		languages.add("Latvian");
		languages.add("Macedonain");
	}
	
	@SuppressLint("NewApi")
	public void showPopupMenu(Context ctx, ImageButton imgsetting) {
		// Same popup as in the settings screen: privacy opens the policy activity, the llSetting
		// row shares the app, and rate and more call NetworkUtils. Each row dismisses the popup.
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		View distanceView = this.getLayoutInflater().inflate(
				R.layout.pop_window, null);
		popupWindow.setContentView(distanceView);
		LinearLayout llsetting = (LinearLayout) distanceView
				.findViewById(R.id.llSetting);
		LinearLayout llrate = (LinearLayout) distanceView
				.findViewById(R.id.llRate);
		LinearLayout llmore = (LinearLayout) distanceView
				.findViewById(R.id.llMore);
		LinearLayout llprivacy= (LinearLayout) distanceView
				.findViewById(R.id.llprivacy);

		llprivacy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),AnimeKittyPrivacyPolicyActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		llsetting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent shareIntent;
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						getResources().getString(R.string.share_message)
								+ getPackageName());
				startActivity(Intent.createChooser(shareIntent, "share via"));
				popupWindow.dismiss();
			}

		});
		llrate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NetworkUtils.rateApp(getApplicationContext());
				popupWindow.dismiss();
			}
		});
		llmore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NetworkUtils.moreApps(getApplicationContext());
				popupWindow.dismiss();
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(imgsetting, 0, 20);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_load_lang_green);
		
		prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		adHelper = new AdManager(getApplicationContext());
		loadBannerAd((RelativeLayout) this.findViewById(R.id.bottom));
		
		Typeface font=Typeface.createFromAsset(getAssets(), "book.otf");
		((TextView)findViewById(R.id.textHeader)).setTypeface(font);
		font=Typeface.createFromAsset(getAssets(), "heavy.otf");
		((TextView)findViewById(R.id.textView1)).setTypeface(font);
		findViewById(R.id.BackButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		final ImageButton imgsetting=(ImageButton) findViewById(R.id.btnkeyboardSetting);
		imgsetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupMenu(getApplicationContext(), imgsetting);
			}
		});
		
		findViewById(R.id.button1).setOnClickListener(new OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				try
				{
					// Entries have the form name + "." + index. For "English(AZERTY).1" the text
					// contains "(", so it is cut there, giving "English". For "English.0" it is
					// cut at the ".", which also gives "English". Layout variants therefore share
					// their base language's dictionary.
					String langName = AppConstants.languageList.get(AppConstants.selectedLanguageIndex);
					int braceIndex = langName.contains("(")?langName.indexOf("(", 0):langName.indexOf(".", 0);
					langName = langName.substring(0, braceIndex);
					
					// For example, storagePath + "/dictionaries/English.txt". When the file is
					// missing, no task starts, but the screen still closes below.
					File file = new File(AppConstants.storagePath+"/dictionaries/"+langName+".txt");
					if(file.exists())
					{
						// From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the
						// load in parallel with other AsyncTasks instead of on the serial default.
						// Older versions fall back to execute.
						if(AppConstants.isAtLeastHoneycomb) {
							new DictionaryLoadTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
						} else {
							new DictionaryLoadTask(getApplicationContext()).execute(file);
						}
					}
				}
				catch(NumberFormatException nfe)
				{
					nfe.printStackTrace();
				}
				
				// Runs after any dictionary load has been started, so the task continues after the
				// screen closes.
				onBackPressed();
			}
		});
		
		// Seeds languageList only when it is empty. Each seeded suffix equals the entry's
		// position, and saveLanguages stores the list.
		if(AppConstants.languageList.size()<=0)
		{
			AppConstants.languageList.add("English"+".0");
			AppConstants.languageList.add("English(AZERTY)"+".1");
			AppConstants.languageList.add("English(QWERTZ)"+".2");
			AppConstants.saveLanguages(this);
		}
		
		listView=(ListView)findViewById(R.id.listlang);
		
		loadLanguages();

		// The adapter receives the display-name list filled by loadLanguages just above.
		LanguageListAdapter langListAdapter = new LanguageListAdapter(this, languages);
		listView.setAdapter(langListAdapter);
	}
	
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

}
