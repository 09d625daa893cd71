/*
 * Stands for one clip-art file inside an AMClipArtCategory's working folder. Only the file name
 * and owning category are stored, and the full path is rebuilt from the category's folder on each
 * getFile call. Thumbnails load either synchronously through FileIconLoader or on the thread pool,
 * reporting to a listener unless cancelled. JSON output refers to the category only by its id.
 */
package krk.anime.animekeyboard.stickermodel;

import app.fileicons.FileIconLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;

import java.io.File;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class AMClipArt {

	String filename;
	AMClipArtCategory clipArtCategory;
	
	public AMClipArt(String filename, AMClipArtCategory clipArtCategory) {
		super();
		this.filename = filename;
		this.clipArtCategory = clipArtCategory;
	}
	
	public File getFile()
	{
		return new File(clipArtCategory.getWorkingFolder(), filename);
	}
	
	public String getFilename() {
		return filename;
	}
	
	public Bitmap getThumbnailSync(Context context, IntSize targetSize)
	{
		return FileIconLoader.loadIconForSize(context, getFile(), true  , targetSize);
	}
	
	/**
	 * Returns right away; the listener gets the bitmap, or an error when the loader returns null.
	 */
	public void getThumbnailAsync(final Context context , final IntSize targetSize , final FileIconLoader.IconLoadListener listener)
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
				return getThumbnailSync(context, targetSize);
			}

			@Override
			public void onPostExecute(Bitmap result) {
				// A cancelled task calls neither listener method.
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
	
	public JSONObject toJsonObject() throws JSONException
	{
		JSONObject retval = new JSONObject();
		retval.put("filename", filename) ;
		retval.put("clipArtCategoryId", clipArtCategory.getId()) ;
		return retval ;
	}
	
	/**
	 * Prints the category's full description followed by the file name.
	 */
	@Override
	public String toString() {
		return clipArtCategory + " , " + this.getFilename() ;
	}

}
