/*
 * A BroadcastReceiver whose onReceive starts AnimeStartBootKeypadActivity in a new task, with the
 * "boot" extra set to true. It then configures the shared Universal Image Loader singleton.
 */
package krk.anime.animekeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class AnimeMyKeypadReceiver extends BroadcastReceiver{
	Context context;
	
    /**
     * Builds the loader configuration: threads run two steps below normal priority, memory holds
     * only one size per image, disk cache files are named by MD5 hash, and tasks run last-in
     * first-out so the newest request loads first. The result is passed to the singleton's init.
     */
    public static void initImageLoader(Context context) {   
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        
        ImageLoader.getInstance().init(config.build());
    } 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		Intent i = new Intent(context,AnimeStartBootKeypadActivity.class);
		// The context of a receiver is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("boot", true);
		context.startActivity(i);
		
		initImageLoader(this.context);
		
	}

}
