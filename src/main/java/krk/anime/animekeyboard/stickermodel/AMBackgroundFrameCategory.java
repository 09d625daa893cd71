/*
 * Describes a downloadable category of frame files and manages its folder on disk. The category is
 * built from server JSON, and its display name sets a folder under the frames directory. The
 * download flow creates that folder, has FbbApi save the archive there as temp.zip, then unzips it
 * before telling the listener it succeeded. The unpacked .mtmi files are later listed lazily into
 * backgroundFrames as AMBackgroundFrame objects. The category icon is read from icon.png in the
 * folder if present; otherwise it is fetched from thumbnailImageUrl and saved there for later
 * calls.
 */
package krk.anime.animekeyboard.stickermodel;

import app.fileicons.FileIconLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cyrirex.boilerplate.utils.FbbApi;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import imagedownload.ImageDownloader;
import common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AMBackgroundFrameCategory {

	long id;
	String displayName;
	int numberOfItems;
	String thumbnailImageUrl;
	String archiveToDownloadUrl;
	long sizeOfArchiveFile;
	int orderByIndex; /*the order in the list*/
	/**
	 * Stays null until the frames are first read from disk.
	 */
	ArrayList<AMBackgroundFrame> backgroundFrames;


	/**
	 * The thumbnail path always gets the base URL in front. The archive URL gets it only when it
	 * starts with "/", so "/files/a.zip" becomes base + "/files/a.zip" while a full URL is kept as
	 * it is.
	 */
	public AMBackgroundFrameCategory(long id, String displayName, int numberOfItems, int orderByIndex, 
			String thumbnailImageUrl, String archiveToDownloadUrl, long sizeOfArchiveFile) {
		super();
		this.id = id;
		this.displayName = displayName;
		this.numberOfItems = numberOfItems;
		this.orderByIndex = orderByIndex;
		this.thumbnailImageUrl = FbbApi.baseUrlPort80 + thumbnailImageUrl;
		if(archiveToDownloadUrl.startsWith("/"))
			this.archiveToDownloadUrl = FbbApi.baseUrlPort80 + archiveToDownloadUrl;
		else
			this.archiveToDownloadUrl = archiveToDownloadUrl;
		this.sizeOfArchiveFile = sizeOfArchiveFile;
	}

	public long getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}

	public long getSizeOfArchiveFileInBytes() {
		return sizeOfArchiveFile;
	}

	public String getArchiveToDownloadUrl() {
		return archiveToDownloadUrl;
	}

	
	public File getThumbnailImageFile()
	{
		return new File(getWorkingFolder().getAbsolutePath(), "icon.png");
	}

	
	/**
	 * Matches ".mtmi" anywhere in the name, not only as the suffix, so "a.mtmi.bak" also passes.
	 */
	public class MtmiFilenameFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String filename) {
			return filename != null && filename.contains(".mtmi");
		}
		
	}
	
	/**
	 * Each call appends the folder's current matches to the existing list without clearing it
	 * first.
	 */
	public void loadBackgroundFramesFromDisk()
	{
		if(backgroundFrames == null)
			backgroundFrames = new ArrayList<AMBackgroundFrame>();
		String[] mtmiFiles = getWorkingFolder().list(new MtmiFilenameFilter());
		// a missing folder lists nothing
		if (mtmiFiles == null)
			return;
		for(String mTmiFile : mtmiFiles)
		{
			backgroundFrames.add(new AMBackgroundFrame(mTmiFile, this));
		}
		
	}
	
	/**
	 * Reads the disk only on the first call; later calls return the same list instance.
	 */
	public ArrayList<AMBackgroundFrame> getBackgroundFrames() {
		if(backgroundFrames == null)
		{
			this.backgroundFrames = new ArrayList<AMBackgroundFrame>();
			loadBackgroundFramesFromDisk();
		}
		return backgroundFrames;
	}
	
	/**
	 * Needs an exact, case-sensitive match on the stored file name and returns null when no frame
	 * matches.
	 */
	public AMBackgroundFrame getBackgroundFrame(String fileNameToFind) {
		if(backgroundFrames == null)
			loadBackgroundFramesFromDisk();
		for(AMBackgroundFrame clipArt : backgroundFrames)
		{
			if(clipArt.getFile().getName().equals(fileNameToFind))
			{
				return clipArt;
			}
		}
		return null;
	}

	/**
	 * The archive is saved inside the working folder, so that folder must exist before a download
	 * starts.
	 */
	public File getDownloadedArchiveFile()
	{
		return new File(getWorkingFolder().getAbsolutePath(), "temp.zip");
	}

	public File getWorkingFolder()
	{
		// Spaces in the display name become underscores, so "Summer Set" maps to the folder
		// "Summer_Set".
		return new File(FbbFileSystem.getBackgroundFramesDir().getAbsolutePath(), displayName.replace(" ", "_"));
	}
	
	public boolean isDownloaded()
	{
		// True once the folder holds at least numberOfItems matching files. With numberOfItems 12,
		// eleven files gives false and twelve or more gives true.
		return getWorkingFolder().exists() && getWorkingFolder().list(new MtmiFilenameFilter()).length >= numberOfItems ;
	}
	
	public static void log(String msg)
	{
		Logger.log("BackgroundFrameCategory", msg);
	}
	
	/**
	 * Every key is required and getLong or getInt throw JSONException when one is missing.
	 * "sizeInBytes" fills sizeOfArchiveFile, and both URLs go through the constructor's base-URL
	 * rule.
	 */
	public static AMBackgroundFrameCategory from(JSONObject jsonObject) throws JSONException
	{
		return new AMBackgroundFrameCategory(jsonObject.getLong("id"),
				jsonObject.getString("displayName") , jsonObject.getInt("numberOfItems"), jsonObject.getInt("orderByIndex"),
				jsonObject.getString("thumbnailImageUrl") , jsonObject.getString("archiveToDownloadUrl"), 
				jsonObject.getLong("sizeInBytes"));
	}
	
	public static interface DownloadAndExtractArchiveListener
	{
		void onDownloadAndExtractArchiveProgress(int progressInPercent);
		void onDownloadAndExtractArchiveError(String error);
		void onDownloadAndExtractArchiveSuccess();
	}
	
	public FbbApi.FileDownloadTask downloadArchiveFromServerAndExtract(final DownloadAndExtractArchiveListener listener)
	{
		// Created first because getFilePathToSave points at temp.zip inside this folder.
		this.getWorkingFolder().mkdirs();
		
		return FbbApi.downloadFile(new FbbApi.FileDownloadListener() {
			
			@Override
			public void onDownloadFailed(String error) {
				log("onDownloadFailed : " + error);
				listener.onDownloadAndExtractArchiveError(error);
			}
			
			@Override
			public void onDownloadSuccessful() {
				log("onDownloadSuccessful : "  );
				// Success reaches the listener only after every entry is unpacked and temp.zip is
				// deleted; a failed unzip turns a good download into an error.
				if(extractDownloadedArchiveFile())
					listener.onDownloadAndExtractArchiveSuccess();
				else
					listener.onDownloadAndExtractArchiveError("Could not extract downloaded archive");
			}
			
			@Override
			public void onDownloadProgress(int percentage) {
				log("onDownloadProgress : " +  percentage  );
				listener.onDownloadAndExtractArchiveProgress(percentage);
			}
			
			@Override
			public String getFilePathToSave() {
				log("getFilePathToSave");
				return getDownloadedArchiveFile().getAbsolutePath();
			}
			
			@Override
			public int getFileLengthInBytes() {
				return (int) sizeOfArchiveFile;
			}
			
			@Override
			public String getDownloadUrl() {
				log("getDownloadUrl" + getArchiveToDownloadUrl() );
				return getArchiveToDownloadUrl()  ;
			}
			
			@Override
			public void onDownloadAlways(String error) {
				log("onDownloadAlways : " + error );
			}
			
			@Override
			public void onBeforeStart() {
				log("onBeforeStart");
				
			}
		});
	}
	
	/**
	 * Returns true only when the whole archive was read and the temporary file deleted. Any
	 * IOException ends it with false, leaving already written entries and temp.zip behind. The
	 * finally block closes whatever is still open.
	 */
	public boolean extractDownloadedArchiveFile() 
	{
		InputStream is = null;
		ZipInputStream zis = null;
		FileOutputStream fout = null;
		try {
			File workingFolder = this.getWorkingFolder();

			log("extractBackgroundFramesFromAssets : " +  getDownloadedArchiveFile().getAbsolutePath());

			String filename;
			is = new FileInputStream(getDownloadedArchiveFile());
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null) {
				filename = ze.getName();

				log("extracting Item : " + workingFolder.getAbsolutePath() + File.separator + filename);

				// Every name except icon.png is passed through FileIconLoader.cacheFileName.
				// icon.png keeps its name so getThumbnailImageFile finds it after extraction.
				if(!filename.equalsIgnoreCase("icon.png"))
					filename = FileIconLoader.cacheFileName(filename);
				File outFile = new File( workingFolder.getAbsolutePath() + File.separator + filename);
				// An entry that would land outside the working folder, such as "../x.mtmi", is
				// skipped and not written.
				if(!isInsideFolder(workingFolder, outFile))
				{
					zis.closeEntry();
					continue;
				}
				fout = new FileOutputStream(outFile);

				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);             
				}

				fout.close();               
				// Cleared so the finally block does not close a stream that is already closed.
				fout = null;
				zis.closeEntry();
			}

			// Closed before the delete so the archive is no longer held open.
			zis.close();
			this.getDownloadedArchiveFile().delete();


			return true;
		} catch (IOException e) {
		} finally {
			if(fout != null)
				try { fout.close(); } catch (IOException e) { }
			// Closing the zip stream also closes the file stream it wraps, so is is closed on its
			// own only when zis was never created.
			if(zis != null)
				try { zis.close(); } catch (IOException e) { }
			else if(is != null)
				try { is.close(); } catch (IOException e) { }
		}
		return false;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The added separator means
	 * "/d/frames2" is not inside "/d/frames", and the folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String basePath = folder.getCanonicalPath();
		String targetPath = file.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof AMBackgroundFrameCategory)
		{
			// Two categories are equal when their ids match, whatever their other fields hold.
			return ((AMBackgroundFrameCategory)o).id == this.id ;
		}
		AMBackgroundFrameCategory.log("BackgroundFrameCategory equals, this should not happen");
		throw new RuntimeException("BackgroundFrameCategory equals, this should not happen : " + this + ",, " + o);
	}
	
	/**
	 * With a null bitmap only the folder is made; otherwise the icon is written as PNG at quality
	 * 100. An icon file that cannot be opened is silently skipped.
	 */
	public void createFilesAndFolders(Bitmap iconBitmap)
	{
		getWorkingFolder().mkdirs();
		FileOutputStream iconFileoutputStream = null;
		try {
			if(iconBitmap != null)
			{
				iconFileoutputStream = new FileOutputStream(getThumbnailImageFile().getAbsolutePath());
				iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, iconFileoutputStream);
			}
			
		} 
		catch (FileNotFoundException e)  
		{
			
		}
		finally {
			if(iconFileoutputStream!=null)
				try { iconFileoutputStream.close();   } catch (IOException e)    {  }
		} 
		
		
	}
	
	/**
	 * When icon.png is missing this downloads on the calling thread, so it belongs off the main
	 * thread. A downloaded bitmap is cached to disk; a failed or empty download returns null.
	 */
	public Bitmap getThumbnailSync(Context context)
	{
		if(getThumbnailImageFile().exists())
		{
			log("Getting getThumbnailSync for " + getThumbnailImageFile().getAbsolutePath()  );
			return FileIconLoader.loadIconForSize(context, getThumbnailImageFile(), true, 
					FileIconLoader.SizePresets.smallIconSize  );
		}
		else
		{
			try {
				Bitmap retval = ImageDownloader.downloadBitmap(thumbnailImageUrl);
				log("getThumbnailSync : " +  thumbnailImageUrl + " , " + retval  );
				if(retval != null)
				{
					createFilesAndFolders(retval);
				}
				return retval ;
			} catch (IOException e) {
			}
		}
		return null;
    }
	
	/**
	 * Same task pattern as the frame thumbnails; a null result reaches the listener as
	 * onFileIconLoadingError.
	 */
	public void getThumbnailAsync(final Context context ,  final FileIconLoader.IconLoadListener listener)
	{
		class G extends PreferredExecutorAsyncTask<String, String, Bitmap>
		{

			@Override
			public void cancelAsyncTask(boolean mayInterruptIfRunning) {
				cancel(true); 
			}

			@Override
			public Executor getPreferredExecutor() {
				return AsyncTask.THREAD_POOL_EXECUTOR;
			}

			@Override
			public Bitmap doInBackground(String... params) {
				return getThumbnailSync(context);
			}

			@Override
			public void onPostExecute(Bitmap result) {
				if(isCancelled())
					return ;

				if (result != null) {
					listener.onFileIconLoadingComplete(result);
				} else {
					listener.onFileIconLoadingError();
				}

			}
		}

		new G().executeOnPreferredExecutor();

	}
	
	@Override
	public String toString() {
		
		// Also used as the prefix of AMClipArt.toString.
		return id + " --- " + displayName + " --  -- " + archiveToDownloadUrl  + " ,, " +  numberOfItems + " ,, " +  sizeOfArchiveFile;
	}
}
