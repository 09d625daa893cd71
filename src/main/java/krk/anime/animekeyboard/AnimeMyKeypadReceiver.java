package krk.anime.animekeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On any broadcast it receives, opens the boot keypad activity and then initialises the image
 * loader.
 */
public class AnimeMyKeypadReceiver extends BroadcastReceiver{
	Context context;
	
    public static void initImageLoader(Context context) {   
        c.h.a.b.d_2.b_2 config = new c.h.a.b.d_2.b_2(
                context);
        config.B(Thread.NORM_PRIORITY - 2);
        config.v();
        config.w(new c.h.a.a.a.c.c_2());
        config.A(c.h.a.b.f.b_2.LIFO);
        
        c.h.a.b.c_2.a().b(config.t());
    } 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		Intent i = new Intent(context,AnimeStartBootKeypadActivity.class);
		// Needed because a receiver context is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tells the started activity it was launched from this receiver.
		i.putExtra("boot", true);
		context.startActivity(i);
		
		initImageLoader(this.context);
		
	}

}
