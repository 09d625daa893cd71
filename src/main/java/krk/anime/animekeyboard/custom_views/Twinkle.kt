/*
 * Spawns short-lived sparkle images at random spots over a target view, adding them to the given
 * RelativeLayout. startTwinkle runs a main-thread repeating loop; each tick adds one ImageView
 * that grows, flickers, wobbles, fades and is removed after duration milliseconds. Timed steps go
 * through scheduleAfter, and their errors are only logged. The running flag, set by stop and
 * resume, ends both the spawn loop and each image's flicker.
 */
package krk.anime.animekeyboard.custom_views

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import java.util.Random

class Twinkle(
    var view: View,
    var bitmap: Bitmap,
    var duration: Int,
    var delayRange: Int,
    var imageSize: Int,
    var layout: RelativeLayout
) {
    var handler: Handler? = null
    var loopHandler: Handler? = null
    private var running = true

    /**
     * Scheduled callbacks pass through here, so an exception is logged under the tag "Twinkle
     * error" instead of propagating out of the main looper.
     */
    private fun invokeSafely(func: () -> Unit) {
        try {
            func()
        } catch (e: Exception){
            Log.d("Twinkle error", e.localizedMessage)
        }
    }

    private fun scheduleAfter(delay: Long, func: () -> Unit) {
        // Each call replaces loopHandler, so the field holds only the latest Handler, while
        // callbacks posted earlier still fire.
        loopHandler = Handler(Looper.getMainLooper())
        loopHandler?.postDelayed({
            invokeSafely(func)
        }, delay)
    }

    // Runs the action now, then again every delay until stopped
    private fun scheduleRepeating(delay: Long, action: () -> Unit) {
        // This first call runs directly rather than through invokeSafely, so its exceptions reach
        // the caller of startTwinkle.
        action()
        handler = Handler(Looper.getMainLooper())
        val runnable = object :Runnable{
            override fun run() {
                // Nulling handler marks the loop as finished, which resume checks before it
                // restarts.
                if(!running){
                    handler = null
                    return
                }
                invokeSafely(action)
                handler?.postDelayed(this,delay)
            }
        }
        handler?.postDelayed(runnable, delay)
    }
    fun startTwinkle() {
        if (bitmap == null || view == null || layout == null) return
        layout!!.removeAllViews()
        running = true
        val random = Random()
        // The interval is drawn once per start: with delayRange 120 it is 60 plus 0..239, so
        // 60..299 ms between images.
        scheduleRepeating(delayRange / 2L + random.nextInt(delayRange * 2).toLong()) {
            var image: ImageView? = ImageView(view!!.context)
            image!!.apply {
                layoutParams = ViewGroup.LayoutParams(imageSize, imageSize)
                setImageBitmap(bitmap)
                // Random position within the target view, centred on the image
                try {
                    // With width 1100 this picks 0..999 plus 110 past view.x, minus half the
                    // image; a zero width makes nextInt throw, which skips adding this image.
                    x = random.nextInt((view!!.width / 1.1).toInt()) + view!!.x + view!!.width * 0.1f - layoutParams.width / 2
                    y = random.nextInt((view!!.height / 1.1).toInt()) + view!!.y + view!!.height * 0.1f - layoutParams.height / 2
                } catch (e: Exception) {
                    return@apply
                }
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                layout!!.addView(image)
                alpha = 0f
                scaleX = 0.7f
                scaleY = 0.7f
                // animate() returns the view's single ViewPropertyAnimator, so these three changes
                // run together over a third of duration.
                animate().alpha(0.5f).setDuration(duration / 3L)
                animate().scaleX(1f).setDuration(duration / 3L)
                animate().scaleY(1f).setDuration(duration / 3L)
                // Flickers every 150 ms until the fade-out starts: alpha 0.5 over 70 ms, then 0.4 over
                // 30 ms starting 80 ms later.
                var flickering = true
                val flicker = object : Runnable {
                    override fun run() {
                        if (!running || !flickering) return
                        invokeSafely {
                            animate().alpha(0.5f).setDuration(70L)
                            scheduleAfter(80L) { if (flickering) animate().alpha(0.4f).setDuration(30L) }
                        }
                        Handler(Looper.getMainLooper()).postDelayed(this, 150L)
                    }
                }
                flicker.run()
                // With duration 600 the image grows until 200 ms, tilts to -10° by 300, swings to
                // 10° by 500 and levels by 600, and its fade starts at 400.
                scheduleAfter((duration / 3L).toLong()) {
                    animate().rotation(-10f).setDuration(duration / 6L)
                    scheduleAfter(duration / 6L) {
                        animate().rotation(10f).setDuration(2L * (duration / 6L))
                        scheduleAfter(duration / 6L * 2) {
                            animate().rotation(0f).setDuration(duration / 6L)
                        }
                    }
                    scheduleAfter((duration / 3L).toLong()) {
                        // Clearing flickering stops the 150 ms flicker loop and any pending dim,
                        // so neither competes with the fade-out.
                        flickering = false
                        animate().alpha(0f).setDuration(duration / 3L)
                        animate().scaleX(0.7f).setDuration(duration / 3L)
                        animate().scaleY(0.7f).setDuration(duration / 3L)
                    }
                }
            }
            // Removal does not check running, so images already on screen are still cleared after
            // stop().
            scheduleAfter(duration.toLong()) {
                layout!!.removeView(image)
                image = null
            }
        }
    }
    fun resume(){
        // Restarts only after the loop has seen running false and exited; otherwise setting
        // running keeps the live loop going.
        if (!running && handler == null) startTwinkle() else running = true
    }
    fun stop(){
        running = false
    }
}
