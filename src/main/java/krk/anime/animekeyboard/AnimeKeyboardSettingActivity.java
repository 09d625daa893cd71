/*
 * Runs the keyboard settings screen: four settings pages sit in a pager that cannot be swiped, and
 * a tab host and the pager keep each other in step. onCreate fills the static prefs and
 * prefsEditor fields, and every ad method here reads and writes them, so those fields must be set
 * before loadFullAd, loadNativeAd or showFullAdOnBack runs. Interstitials chosen by the
 * "SettingFull" preference are preloaded at creation and shown when the user goes back. Rotation
 * state for alternating ad sources is stored back into the preferences after each call. A header
 * button opens a popup menu with privacy, share, rate and more-apps rows.
 */
package krk.anime.animekeyboard;

import app.background.NetworkUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import keypad.settings.fragments.DisplaySettingFragment;
import keypad.settings.fragments.FontSettingFragment;
import keypad.settings.fragments.GeneralSettingFragment;
import keypad.settings.fragments.SoundSettingFragment;
import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class AnimeKeyboardSettingActivity extends AppCompatActivity 
					    implements MaterialTabListener{
   
    MaterialTabHost tabHost;
    AnimeMyViewPager pager;
    ImageButton btnBack,btnKeyboardSetting;
    SettingPagerAdapter pagerAdapter;
    /**
     * One label per pager page, matched by position. onCreate reads tabTitles[i] for each i below
     * pagerAdapter.getCount(), so the array needs at least 4 entries, in the same order as the
     * cases in getItem.
     */
    String[] tabTitles={"General","Display","Font","Sound"};
    /**
     * Set in onCreate. onDestroy clears it only while it still points at the activity being
     * destroyed, so a newer instance created before an older one is destroyed keeps its reference.
     */
    public static AnimeKeyboardSettingActivity instance;
    PopupWindow popupWindow;
    /**
     * Taken from the "backflg" intent extra and false when that extra is absent. When true, going
     * back also starts AnimeStartHomeActivity.
     */
    boolean backFlag=false;
 
	/**
	 * Static and replaced by every onCreate. The shared editor collects the put calls made by the
	 * ad methods, and each of those methods writes them out at its end.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	AdManager adHelper;
    
	private void setupViews() {
		Typeface font;
		// The "book.otf" asset font is applied only to the header text.
		font=Typeface.createFromAsset(getAssets(), "book.otf");
		((TextView)findViewById(R.id.textHeader)).setTypeface(font);
		
		btnBack=(ImageButton) findViewById(R.id.btnBack);
		btnKeyboardSetting=(ImageButton) findViewById(R.id.btnkeyboardSetting);
		
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnKeyboardSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The settings button is passed as the anchor, so the popup drops down beneath it.
				showPopupMenu(getApplicationContext(), btnKeyboardSetting);
			}
		});
	}

    /**
     * Chooses the native ad source from "AllNative". "admob", "fb" and "adx" each load one fixed
     * source. "ad-adx" and "ad-fb" alternate using the boolean "AdAdxNative", which defaults to
     * true. "tripple" cycles "AllNativeData" through admob, adx, fb and back to admob. Any other
     * value, including the default "none", hides the container and stores nothing.
     */
    private void loadNativeAd(RelativeLayout adContainer) {
 	   if (prefs.getString("AllNative", "none").equals(
 			  "admob")) {
 		   adHelper.loadAdmobNative(this, this, adContainer, false);	
 	   } else if (prefs.getString("AllNative", "none")
 			  .equals("fb")) {
 		   adHelper.loadFacebookNative(this, this,adContainer);
 	   } else if (prefs.getString("AllNative", "none").equals(
 			  "adx")) {
 		   adHelper.loadAdxNative(this, this, adContainer, false);	   
 	   } else if (prefs.getString("AllNative", "none").equals(
 			  "ad-adx")) {
 		   // Trace for "ad-adx": on first use the flag defaults to true, so the admob native loads
 		   // and false is stored. The next call sees false, loads adx and stores true, and the
 		   // pattern repeats.
 		   if (!prefs.getBoolean("AdAdxNative", true))
 		   {
 			   adHelper.loadAdxNative(this, this, adContainer, false);
 			   prefsEditor.putBoolean("AdAdxNative", true);
 		   }
 		   else
 		   {
 			   adHelper.loadAdmobNative(this, this, adContainer,false);	   
 			   prefsEditor.putBoolean("AdAdxNative", false);
 		   }
 	   } else if (prefs.getString("AllNative", "none").equals(
 			  "ad-fb")) {
 		   if (!prefs.getBoolean("AdAdxNative", true))
 		   {
 			   adHelper.loadFacebookNative(this, this, adContainer);
 			   prefsEditor.putBoolean("AdAdxNative", true);
 		   }
 		   else
 		   {
 			   adHelper.loadAdmobNative(this, this, adContainer,false);
 			   prefsEditor.putBoolean("AdAdxNative", false);
 		   }   		   
 	   } else if (prefs.getString("AllNative", "none").equals(
 			  "tripple")) {
	 		   // An unset "AllNativeData" reads as "admob", so the cycle starts there. A stored
	 		   // value outside the three matches no branch, so nothing loads and nothing changes.
	 		   if (prefs.getString("AllNativeData", "admob").equals("admob")){
	 			   	adHelper.loadAdmobNative(this, this, adContainer,false);
			   		prefsEditor.putString("AllNativeData","adx");
			   }
	 		   else if (prefs.getString("AllNativeData", "admob").equals("adx")){
				   	adHelper.loadAdxNative(this, this, adContainer,false);
				   	prefsEditor.putString("AllNativeData","fb");
			   } else if (prefs.getString("AllNativeData", "admob").equals("fb")){
				   	adHelper.loadFacebookNative(this, this, adContainer);	   	
				   	prefsEditor.putString("AllNativeData","admob");
			   }
 	   } else {
 		   adContainer.setVisibility(View.GONE);
 	   }
 	   // Writes out whatever the chosen branch put. commit writes synchronously; apply queues the
 	   // same state to be written in the background.
 	   prefsEditor.commit();
 	   prefsEditor.apply();
    }
    
    /**
     * Preloads interstitials for "SettingFull" so that showFullAdOnBack has something ready. A
     * single-source value loads that one source. "ad-adx" and "ad-fb" load both members of the
     * pair, and "tripple" loads all three, because which one is shown is only decided at back
     * time. Other values load nothing, and nothing is written to preferences here.
     */
    public void loadFullAd() {
 		if (prefs.getString("SettingFull", "none").equals(
 				   "admob")) {
 				   adHelper.loadAdmobInterstitial(this, this);
 			   } else if (prefs.getString("SettingFull", "none")
 				   .equals("fb")) {
 				   adHelper.loadFacebookInterstitial(this,this);
 			   } else if (prefs.getString("SettingFull", "none")
 				   .equals("adx")) {
 				   adHelper.loadAdxInterstitial(this, this);   
 				   }  else if (prefs.getString("SettingFull", "none").equals(
 					   "ad-adx")) {
 					   adHelper.loadAdmobInterstitial(this, this);
 					   adHelper.loadAdxInterstitial(this, this);
 				   }  else if (prefs.getString("SettingFull", "none").equals(
 					   "ad-fb")) {
 					   adHelper.loadAdmobInterstitial(this, this); 
 					   adHelper.loadFacebookInterstitial(this, this); 		    
 				   } else if (prefs.getString("SettingFull", "none").equals(
 					   "tripple"))
 					   {
 					   adHelper.loadAdmobInterstitial(this, this);
 					   adHelper.loadAdxInterstitial(this, this);
 				       adHelper.loadFacebookInterstitial(this, this);
 					   }		   
 	   }
 	   
 	@SuppressLint("NewApi")
    public void showPopupMenu(Context ctx, ImageButton btnkeyboardSetting) {
 			// A new popup is built on each call and kept in popupWindow so that every row's
 			// listener can dismiss it after acting.
 			popupWindow = new PopupWindow(this);
 			// With setOutsideTouchable(true) below, a background drawable lets a touch outside the
 			// popup close it.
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
 					// The shared text is the share_message resource followed directly by this
 					// app's package name.
 					shareIntent.putExtra(Intent.EXTRA_TEXT,
 							getResources().getString(R.string.share_message)
 									+ getPackageName());
 					startActivity(Intent.createChooser(shareIntent, "share via"));
 					popupWindow.dismiss();
 				}

 			});
 			llrate.setOnClickListener(new OnClickListener() {
 				public void onClick(View v) {
 					NetworkUtils
 							.rateApp(getApplicationContext());
 					popupWindow.dismiss();
 				}
 			});
 			llmore.setOnClickListener(new OnClickListener() {
 				public void onClick(View v) {
 					NetworkUtils
 							.moreApps(getApplicationContext());
 					popupWindow.dismiss();
 				}
 			});
 			popupWindow.setFocusable(true);
 			popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
 					LayoutParams.WRAP_CONTENT);
 			popupWindow.setOutsideTouchable(true);
 			// Shown under the button, shifted 20 pixels down.
 			popupWindow.showAsDropDown(btnkeyboardSetting, 0, 20);
 		}
 	
 	/**
 	 * Shows the interstitial that matches the "SettingFull" value used by loadFullAd. "ad-adx" and
 	 * "ad-fb" alternate on "SettingFullBoth" (default true): true shows admob and stores false,
 	 * and false shows the other source and stores true. "tripple" rotates "SettingFullTripple"
 	 * through admob, adx, fb and back to admob, starting at admob. Other values show nothing, but
 	 * the editor is still written.
 	 */
 	public void showFullAdOnBack() {
 	 		
 	 		if (prefs.getString("SettingFull", "none").equals(
 	 				   "admob")) {
 	 				   adHelper.showAdmobInterstitial();
 	 			   } else if (prefs.getString("SettingFull", "none")
 	 				   .equals("fb")) {
 	 				   adHelper.showFacebookInterstitial();		   		   
 	 			   } else if (prefs.getString("SettingFull", "none")
 	 				   .equals("adx")) {
 	 				   adHelper.showAdxInterstitial();	
 	 			   } else if (prefs.getString("SettingFull", "none").equals(
 	 					   "ad-adx")) {
 	 				   if (!prefs.getBoolean("SettingFullBoth", true))
 	 				   {
 	 					   adHelper.showAdxInterstitial();
 	 					   prefsEditor.putBoolean("SettingFullBoth", true);
 	 				   }
 	 				   else
 	 				   {
 	 					   adHelper.showAdmobInterstitial();	   
 	 					   prefsEditor.putBoolean("SettingFullBoth", false);
 	 				   }
 	 			   } else if (prefs.getString("SettingFull", "none").equals(
 	 					   "ad-fb")) {
 	 				   if (!prefs.getBoolean("SettingFullBoth", true))
 	 				   {
 	 					   adHelper.showFacebookInterstitial();
 	 					   prefsEditor.putBoolean("SettingFullBoth", true);
 	 				   }
 	 				   else
 	 				   {
 	 					   adHelper.showAdmobInterstitial();
 	 					   prefsEditor.putBoolean("SettingFullBoth", false);
 	 				   }		    		   
 	 			   } else if (prefs.getString("SettingFull", "none").equals(
 	 					   "tripple")) {
 	 				   if (prefs.getString("SettingFullTripple", "admob").equals("admob")){
 	 					   adHelper.showAdmobInterstitial();  	   	
 	 					   prefsEditor.putString("SettingFullTripple", "adx");
 	 				   }
 	 				   else if (prefs.getString("SettingFullTripple", "admob").equals("adx")){
 	 					   adHelper.showAdxInterstitial();  
 	 					   prefsEditor.putString("SettingFullTripple", "fb");
 	 				   } else if (prefs.getString("SettingFullTripple", "admob").equals("fb")){
 	 					   adHelper.showFacebookInterstitial();	   	
 	 					   prefsEditor.putString("SettingFullTripple", "admob");
 	 				   }    		   
 	 			   }
 	 		prefsEditor.commit();
 	 		prefsEditor.apply();
 	 	   	}
    
    @Override
    protected void onDestroy() {
    	System.gc();
    	if (instance == this) {
    		instance = null;
    	}
    	super.onDestroy();
    }
    
   
    /**
     * Runs both for the system back key and for the header back button.
     */
    @Override
    public void onBackPressed() {
     	if(backFlag){
     		Intent intent=new Intent(getApplicationContext(),AnimeStartHomeActivity.class);
    		// This intent is started through the application context, which is not an activity, so
    		// it needs FLAG_ACTIVITY_NEW_TASK.
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    	}
    	// The back interstitial is opt-in: it shows only when "isBackFull" is true, which defaults
    	// to false.
    	if (prefs.getBoolean("isBackFull", false)){
    		showFullAdOnBack();
    	}
    	// Finishes this activity after the optional home launch and ad.
    	super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_setting_activity_green);
        getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Must run before the two ad calls below, which read prefs and write through prefsEditor.
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		adHelper = new AdManager(getApplicationContext());
        
		// Loading here, at creation, gives the interstitials time to become ready before
		// showFullAdOnBack can run.
		loadFullAd();
	    loadNativeAd((RelativeLayout) this.findViewById(R.id.bottom));
	    
        instance=this;
        
        try{
        	// getExtras() returns null when the intent carries no extras, and the catch then
        	// leaves backFlag false.
        	backFlag=getIntent().getExtras().getBoolean("backflg");
        }catch (Exception e) {}
        
        tabHost=(MaterialTabHost)this.findViewById(R.id.tabHost);
        pager=(AnimeMyViewPager)this.findViewById(R.id.pager);
        // With swiping blocked, pages change only through onTabSelected. onPageSelected then moves
        // the tab host to match.
        pager.setBlockSwipe(true);
        // init view pager
        pagerAdapter=new SettingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // keep the selected tab in step with the pager
                tabHost.setSelectedNavigationItem(position);
                
            }

        });
        // insert all tabs from pagerAdapter data
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
        	// One tab per adapter page. tabTitles[i] must exist for every i below getCount().
        	MaterialTab tab;
        	MaterialTabHost host = this.tabHost;
			tab = host.newTab();
			tab.setText(tabTitles[i]);
			tab.setTabListener(this);
			host.addTab(tab);
        }  
        // Both the pager and the tab host start on the first page, the "General" one.
        pager.setCurrentItem(0); 
        tabHost.setSelectedNavigationItem(0); 
        
        setupViews();
    }
    
    /**
     * getItem builds a new fragment for positions 0 to 3: general, display, font and sound, in the
     * same order as tabTitles. Any other position returns null.
     */
    private class SettingPagerAdapter extends FragmentPagerAdapter {

        public SettingPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        

        @Override
        public int getCount() {
            // Page count. Changing it needs a matching change to tabTitles and to the cases in getItem.
            return 4;
        }   
        
        @Override
        public Fragment getItem(int num) {
            Fragment fragment = null;
            switch (num) {
                case 0:
                    fragment=new GeneralSettingFragment();
                    break;
                case 1:
                	fragment=new DisplaySettingFragment();
                    break;
                case 2:
                    fragment=new FontSettingFragment();
                    break;
                case 3:
                    fragment=new SoundSettingFragment();
                    break;
            }
            return fragment;
        }
    }

    @Override
    public void onTabReselected(MaterialTab tab) {
        
    }

    /**
     * The tab's position is used directly as the page index, which relies on tabs being added in
     * page order in onCreate.
     */
    @Override
    public void onTabSelected(MaterialTab tab) {
        // move the pager to the tab's position
        pager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {
        
    }
}
