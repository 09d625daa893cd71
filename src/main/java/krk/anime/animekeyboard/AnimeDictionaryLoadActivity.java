/*
 * Lists the dictionary text files stored under the app's dictionaries folder, adds names from an
 * online listing as not-yet-downloaded rows, and downloads a tapped row's file with a progress
 * dialog. onCreate reads the local files into dictionaryNames and dictionaryItems before it starts
 * DictionaryListTask, so onDictionaryNamesLoaded can tell which names are already on disk. Each
 * download task writes the file through dictionaryFile and then marks its row downloaded. If the
 * activity was destroyed first, the task marks the row by name on whatever instance is current.
 * The screen also shows a native ad picked from preferences and a settings popup.
 */
package krk.anime.animekeyboard;

import app.background.NetworkUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeBannerAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import torneza.adapter.DictionaryAdapter;
import torneza.adapter.DictionaryItem;
import torneza.online.DictionaryListListener;
import torneza.online.DictionaryListTask;
import torneza.online.OnlineDictionary;
import krk.anime.animekeyboard.wallpapers.AMCircleProgress;

public class AnimeDictionaryLoadActivity extends Activity implements DictionaryListListener,OnItemClickListener{

	ListView dictionaryList;
	AdManager nativeAdLoader;
	String[] dictionaryNames;
	ArrayList<DictionaryItem> dictionaryItems = new ArrayList<DictionaryItem>();
	DictionaryAdapter dictionaryAdapter;
	/**
	 * Set in onCreate and cleared in onDestroy, so a download that ends after its own activity is
	 * gone can update the activity now on screen.
	 */
	public static AnimeDictionaryLoadActivity instance;	
	PopupWindow popupWindow;
	/**
	 * Set in onDestroy and checked by download tasks, which must then not touch the dialog they
	 * created on this activity.
	 */
	private boolean destroyed;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * The "AllNative" preference picks the ad network. "ad-adx" and "ad-fb" switch between two
	 * networks on each call, and "tripple" cycles through three. Any value not listed here hides
	 * the layout.
	 */
	private void showNativeAd(RelativeLayout layout) {
		if(prefs.getString("AllNative", "none").equals("admob")){
			nativeAdLoader.loadAdmobNative(this,this, layout, true);
		}else if(prefs.getString("AllNative", "none").equals("fb")){
			nativeAdLoader.loadFacebookNativeBanner(this, this,layout, NativeBannerAdView.Type.HEIGHT_100, false);
		}else if(prefs.getString("AllNative", "none").equals("adx")){
			nativeAdLoader.loadAdxNative(this,this, layout, true);
		}
		else if(prefs.getString("AllNative", "none").equals("ad-adx")){
			// AdAdxNative defaults to true, so the first call loads AdMob and stores false, and
			// the next call loads Adx and stores true. The "ad-fb" branch below works the same way
			// with AdFbNative.
			if(!prefs.getBoolean("AdAdxNative", true)){
				nativeAdLoader.loadAdxNative(this,this, layout, true);
				prefsEditor.putBoolean("AdAdxNative",true);
			} else {
				nativeAdLoader.loadAdmobNative(this,this, layout, true);
				prefsEditor.putBoolean("AdAdxNative", false);
			}
		}else if(prefs.getString("AllNative", "none").equals("ad-fb")){
			if(!prefs.getBoolean("AdFbNative", true)){
				nativeAdLoader.loadFacebookNativeBanner(this, this,layout, NativeBannerAdView.Type.HEIGHT_100, false);
				prefsEditor.putBoolean("AdFbNative",true);
			} else {
				nativeAdLoader.loadAdmobNative(this,this, layout, true);
				prefsEditor.putBoolean("AdFbNative", false);
			}
		}else if(prefs.getString("AllNative", "none").equals("tripple")){
			// Rotation admob → adx → fb → admob, stored in AllNativeData. If that key holds any
			// other value, no ad loads and the layout stays visible.
			if(prefs.getString("AllNativeData", "admob").equals("admob")){
				nativeAdLoader.loadAdmobNative(this,this, layout, true);
				prefsEditor.putString("AllNativeData","adx");
			}else if(prefs.getString("AllNativeData", "admob").equals("adx")){
				nativeAdLoader.loadAdxNative(this,this,layout, true);
				prefsEditor.putString("AllNativeData","fb");
			}else if(prefs.getString("AllNativeData", "admob").equals("fb")){
				nativeAdLoader.loadFacebookNativeBanner(this, this,layout, NativeBannerAdView.Type.HEIGHT_100, false);
				prefsEditor.putString("AllNativeData","admob");	
			}
		}else{
			layout.setVisibility(View.GONE);
		}	
		// Persists the toggle or rotation step, so the next creation of this screen loads the next
		// network.
		prefsEditor.commit();
		prefsEditor.apply();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);;
        setContentView(R.layout.activity_load_dictionary_green);
        prefs =getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        prefsEditor=prefs.edit();
        nativeAdLoader = new AdManager(getApplicationContext());
        RelativeLayout nativeholder =  (RelativeLayout) findViewById(R.id.bottom);
		showNativeAd(nativeholder);
        
        Typeface mTypeface1=  Typeface.createFromAsset(getAssets(), "book.otf");
		TextView header=(TextView) findViewById(R.id.textHeader);
		header.setTypeface(mTypeface1);

		Typeface mTypeface2=  Typeface.createFromAsset(getAssets(), "heavy.otf");
		TextView title=(TextView) findViewById(R.id.textView1);
		title.setTypeface(mTypeface2);

        findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();			
			}
		});
        final ImageButton btnSetting = (ImageButton) findViewById(R.id.btnkeyboardSetting);
		btnSetting.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showSettingsPopup(getApplicationContext(),btnSetting);
			}
		});
        dictionaryList = (ListView) findViewById(R.id.listView1);
        // mkdirs runs before list() so a first launch lists an existing, empty folder instead of a
        // missing one.
        File documentDirectory = new File(AppConstants.storagePath+"/dictionaries");
        documentDirectory.mkdirs();
        dictionaryNames = documentDirectory.list();
        instance = this;
        // Every file found on disk becomes a downloaded row with ".txt" removed, so "french.txt"
        // shows as "french". onDictionaryNamesLoaded later compares against these raw file names.
        for (String name : dictionaryNames) {
			String processedName = name.replace(".txt", ""); 
			dictionaryItems.add(new DictionaryItem(processedName,true));
		}
        dictionaryAdapter = new DictionaryAdapter(this, dictionaryItems);
        dictionaryList.setAdapter(dictionaryAdapter);
        dictionaryList.setOnItemClickListener(this);
        // On newer platforms the task goes to the thread pool, so it does not queue behind other
        // AsyncTasks on the serial executor.
        if(AppConstants.isAtLeastHoneycomb){
        	new DictionaryListTask(this, getPackageName(),"dictionary").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
        }
        else{
        	new DictionaryListTask(this, getPackageName(),"dictionary").execute();	
        }
    }	
	@Override
	protected void onDestroy() {
		System.gc();
		destroyed = true;
		// Cleared only if it still points here, so a newer instance that has already registered
		// itself is kept.
		if (instance == this)
			instance = null;
		super.onDestroy();
		
	}
	private void showToast(String msg){
		Toast.makeText(getApplicationContext(), ""+msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Matches rows by name rather than by position, because it runs on a different instance whose
	 * list order may differ from the one the download started from.
	 */
	private void markDownloaded(String name) {
		for (DictionaryItem dictionaryItem : dictionaryItems) {
			if (dictionaryItem.name.equals(name))
				dictionaryItem.downloaded = true;
		}
		dictionaryAdapter.notifyDataSetChanged();
	}
	/**
	 * Resolves a dictionary name to a ".txt" file and rejects names that resolve outside the
	 * folder. For example, with base /s/dictionaries, the name "../prefs" gives /s/prefs.txt,
	 * which lacks the "/s/dictionaries/" prefix, so it throws. The separator is appended so that a
	 * sibling such as /s/dictionaries2 does not pass the prefix test.
	 */
	private static File dictionaryFile(String name) throws IOException {
		File base = new File(AppConstants.storagePath+"/dictionaries");
		File file = new File(base, name+".txt");
		if (!file.getCanonicalPath().startsWith(base.getCanonicalPath()+File.separator)) {
			throw new IOException("Invalid dictionary name: "+name);
		}
		return file;
	}
	@Override
	public void onNoInternet(boolean loadedFromCache) {
		Toast.makeText(this, "Connect Internet to get more dictionaries Online", Toast.LENGTH_LONG).show();
	}

	/**
	 * Downloads the item only when it is not marked downloaded; otherwise it only shows a toast.
	 * The index is passed to the task, which uses it to find the row in dictionaryItems once the
	 * download succeeds.
	 */
	public void startDownload(final DictionaryItem item, final View selectedView, final int index)
	{
		if (!item.downloaded) {
			AsyncTask<Integer, Integer, Boolean> downloadTask = new AsyncTask<Integer, Integer, Boolean>()
			{
				int position = 0;
				Dialog dialog;
				AMCircleProgress progressView;
			 @Override
			 protected Boolean doInBackground(Integer... arg)
			 {
				 // The index passed to execute, which onPostExecute later uses to mark the row.
				 position = arg[0];
			  InputStream input = null;
			  FileOutputStream output = null;
			  HttpURLConnection connection = null;
			  try
			  {
			   // The URL is the dictionary_url resource, then the package name, then
			   // "/dictionary/", then the item name with ".txt". dictionaryFile throws for a name
			   // that escapes the folder, and that ends the task with false.
			   URL url = new URL(getString(R.string.dictionary_url)+getPackageName()+"/dictionary/"+item.name+".txt");
			   File target = dictionaryFile(item.name);
			   
			   connection = (HttpURLConnection) url.openConnection();
			   // Requests an uncompressed body so the content length matches the bytes read, which
			   // keeps the percentage correct.
			   connection.setRequestProperty("Accept-Encoding", "identity");
			   connection.connect();
			   // expect HTTP 200 OK, so we don't mistakenly save error report
			   // instead of the file
			   if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			   {
				   return false;
			   }
			   // this will be useful to display download percentage
			   // might be -1: server did not report the length
			   int fileLength = connection.getContentLength();
   
			   // download the file
			   input = connection.getInputStream();
			   // Passing false truncates any existing file, so a repeated download replaces it
			   // rather than appending.
			   output = new FileOutputStream(target,false);
   
			   byte data[] = new byte[4096];
			   long total = 0;
			   int count;
			   while ((count = input.read(data)) != -1) {
			    // stop when the task was cancelled
			    if (isCancelled()) {
			     Log.i("DownloadTask","Cancelled");
			     input.close();
			     return false;
			    }
			    
			    // total is a long so total * 100 cannot overflow int. For example, 2048 bytes read
			    // of 8192 gives 25 percent.
			    total += count;
			    // publishing the progress....
			    if (fileLength > 0) // only if total length is known
			     publishProgress((int) (total * 100 / fileLength));
			    output.write(data, 0, count);
			   }
			  } catch (MalformedURLException e) {
				  e.printStackTrace();
				  return false;
			  } catch (IOException e) {
				  e.printStackTrace();
				  // The partial file is removed only if the output stream was opened, because
				  // before that point no file was written.
				  if (output != null)
					  try { dictionaryFile(item.name).delete(); } catch (IOException ignored) { }
				  return false;
			  } finally {
				  // A return inside finally replaces any earlier result, so a failed close makes
				  // the task report false even after a full download.
				  try {
					  if (output != null)
						  output.close();
					  if (input != null)
					   input.close();
				  } 
				  catch (IOException e) {
					  return false;
				  }
				  if (connection != null)
					  connection.disconnect();
			  }
			  return true;
			}

			 protected void onPostExecute(Boolean downloaded) 
	        {
	        	// The dialog and list belong to the destroyed activity. Only the current instance,
	        	// looked up by item name, is updated, and the dialog is left as is.
	        	if (destroyed) {
	        		if (downloaded && instance != null)
	        			instance.markDownloaded(item.name);
	        		return;
	        	}
	        	dialog.dismiss();
	        	if(downloaded)
			 	{
	        		// Marks the row by the position given to execute. This relies on
	        		// dictionaryItems not having been reordered while the download ran.
	        		dictionaryItems.get(position).downloaded = true;
	    			dictionaryAdapter.notifyDataSetChanged();	    			
			 	}
	        	super.onPostExecute(downloaded);
	        }
			 @Override
			    protected void onProgressUpdate(Integer... progress) {
			        super.onProgressUpdate(progress);
			        // progressView is set in onPreExecute, which runs before any progress can be
			        // published.
			        progressView.setProgress(progress[0]);
			    }	
			 
			    @Override
			    protected void onPreExecute() {
			    	// A full-screen, non-cancelable dialog blocks further taps until the download
			    	// ends, so only one download runs from this screen at a time.
			    	dialog = new Dialog(AnimeDictionaryLoadActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			        dialog.setCancelable(false);
			        View view  = getLayoutInflater().inflate(R.layout.dict_loading_dialog, null);
			        progressView = view.findViewById(R.id.circle_progress);
			        dialog.setContentView(view);
			        dialog.show();
			        super.onPreExecute();
			    }
			};
			 
			if(AppConstants.isAtLeastHoneycomb){
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index);	
			}
			else{
				downloadTask.execute(index);	
			}
		}  else  {
			showToast(item.name+" Dictionary was already downloaded");
		}
	}

	@Override
	public void onDictionaryNamesLoaded(String[] names) {
		// Online names arrive without ".txt", so each is compared with ".txt" added. For example,
		// local ["en.txt"] and online ["en","fr"] add only "fr", as not downloaded. This needs
		// dictionaryNames to be filled, which onCreate does before starting the task.
		List<String> localNames = Arrays.asList(dictionaryNames);
		for (String name : names) {
			if (!localNames.contains(name+".txt")) {
				dictionaryItems.add(new DictionaryItem(name,false));
			}
		}
		dictionaryAdapter.notifyDataSetChanged();	
	}

	@Override
	public void onDictionariesLoaded(ArrayList<OnlineDictionary> items) {
		
	}
	@SuppressLint("NewApi")
	public void showSettingsPopup(final Context mContext, ImageButton attachView)
	{
		// A new popup is built on each tap and replaces the field. The click handlers dismiss the
		// window through that field.
		popupWindow = new PopupWindow(this);
		// A background drawable is needed for outside touches to dismiss the popup on older
		// platforms.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		View popupView  = getLayoutInflater().inflate(R.layout.pop_window, null);
		
		// - Find Layouts
		LinearLayout llSetting = (LinearLayout) popupView.findViewById(R.id.llSetting);
		LinearLayout llRate = (LinearLayout) popupView.findViewById(R.id.llRate);
		LinearLayout llMore = (LinearLayout) popupView.findViewById(R.id.llMore);
		LinearLayout llprivacy = (LinearLayout) popupView.findViewById(R.id.llprivacy);
		popupWindow.setContentView(popupView);
		llprivacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AnimeKittyPrivacyPolicyActivity.class);
				startActivity(intent);
				
				popupWindow.dismiss();				
			}
			
		});
		// Despite the layout's id, this entry sends a share intent whose text is the share_message
		// string followed by the package name.
		llSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message)+getPackageName());
				startActivity(Intent.createChooser(shareIntent,"share via"));
				popupWindow.dismiss();
			}
			
		});
		llRate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NetworkUtils.rateApp(getApplicationContext());
				popupWindow.dismiss();
			}
			
		});
		llMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NetworkUtils.moreApps(getApplicationContext());
				popupWindow.dismiss();
			}
			
		});
		
		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// Anchored below the settings button, offset 20 pixels down.
		popupWindow.showAsDropDown(attachView, 0, 20);
	}
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int index,long id) 
	{
		final DictionaryItem item = (DictionaryItem) parent.getItemAtPosition(index);
		if (!item.downloaded) {
			// The same download flow as startDownload: fetch, write through dictionaryFile, show
			// progress in a blocking dialog, then mark the row downloaded, or mark it by name on
			// the current instance if this one was destroyed.
			AsyncTask<Integer, Integer, Boolean> downloadTask = new AsyncTask<Integer, Integer, Boolean>()
			{
				int position = 0;
				Dialog dialog;
				AMCircleProgress progressView;
			 @Override
			 protected Boolean doInBackground(Integer... arg)
			 {
				 position = arg[0];
			  InputStream input = null;
			  FileOutputStream output = null;
			  HttpURLConnection connection = null;
			  try
			  {
			   URL url = new URL(getString(R.string.dictionary_url)+getPackageName()+"/dictionary/"+item.name+".txt");
			   File target = dictionaryFile(item.name);
			   
			   connection = (HttpURLConnection) url.openConnection();
			   connection.setRequestProperty("Accept-Encoding", "identity");
			   connection.connect();
			   // expect HTTP 200 OK, so we don't mistakenly save error report
			   // instead of the file
			   if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			   {
				   return false;
			   }
			   // this will be useful to display download percentage
			   // might be -1: server did not report the length
			   int fileLength = connection.getContentLength();
   
			   // download the file
			   input = connection.getInputStream();
			   output = new FileOutputStream(target,false);
   
			   byte data[] = new byte[4096];
			   long total = 0;
			   int count;
			   // Cancellation returns false without deleting the file written so far.
			   while ((count = input.read(data)) != -1) {
			    // stop when the task was cancelled
			    if (isCancelled()) {
			     Log.i("DownloadTask","Cancelled");
			     input.close();
			     return false;
			    }
			    
			    total += count;
			    // publishing the progress....
			    if (fileLength > 0) // only if total length is known
			     publishProgress((int) (total * 100 / fileLength));
			    output.write(data, 0, count);
			   }
			  } catch (MalformedURLException e) {
				  e.printStackTrace();
				  return false;
			  } catch (IOException e) {
				  e.printStackTrace();
				  if (output != null)
					  try { dictionaryFile(item.name).delete(); } catch (IOException ignored) { }
				  return false;
			  } finally {
				  try {
					  if (output != null)
						  output.close();
					  if (input != null)
					   input.close();
				  } 
				  catch (IOException e) {
					  return false;
				  }
				  if (connection != null)
					  connection.disconnect();
			  }
			  return true;
			}

			 protected void onPostExecute(Boolean downloaded) 
	        {
	        	if (destroyed) {
	        		// downloaded can be true only after a complete read, so a partial file never
	        		// marks a row.
	        		if (downloaded && instance != null)
	        			instance.markDownloaded(item.name);
	        		return;
	        	}
	        	dialog.dismiss();
	        	if(downloaded)
			 	{
	        		dictionaryItems.get(position).downloaded = true;
	    			dictionaryAdapter.notifyDataSetChanged();	    			
			 	}
	        	super.onPostExecute(downloaded);
	        }
			 @Override
			    protected void onProgressUpdate(Integer... progress) {
			        super.onProgressUpdate(progress);
			        progressView.setProgress(progress[0]);
			    }	
			 
			    @Override
			    protected void onPreExecute() {
			    	dialog = new Dialog(AnimeDictionaryLoadActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			        dialog.setCancelable(false);
			        View view  = getLayoutInflater().inflate(R.layout.dict_loading_dialog, null);
			        progressView = view.findViewById(R.id.circle_progress);
			        dialog.setContentView(view);
			        dialog.show();
			        super.onPreExecute();
			    }
			};
			 
			if(AppConstants.isAtLeastHoneycomb){
				// Hands the row index to doInBackground through the execute arguments.
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index);	
			}
			else{
				downloadTask.execute(index);	
			}
		}  else  {
			// Already-downloaded rows only show a toast and start no network access.
			showToast(item.name+" Dictionary was already downloaded");
		}
	}
}
