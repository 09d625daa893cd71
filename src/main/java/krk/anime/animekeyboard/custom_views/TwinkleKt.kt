/*
 * Creates a Twinkle for this view with a default sparkle drawable, a 600 ms lifetime, a 120 delay
 * range and 80-pixel images, in a new RelativeLayout.
 */
package krk.anime.animekeyboard.custom_views

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.RelativeLayout
import krk.anime.animekeyboard.R

fun View.createTwinkle(bitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.twinkle), duration: Int = 600, delayRange: Int = 120, imageSize: Int = 80):Twinkle{
    val layout = RelativeLayout(context)
    return Twinkle(this, bitmap,duration, delayRange,imageSize,layout)
}
