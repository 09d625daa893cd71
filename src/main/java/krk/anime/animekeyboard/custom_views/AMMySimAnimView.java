/*
 * Holds ImageView particles built from img_1.png, img_2.png and img_3.png in a folder, and rolls
 * them with a small physics model driven by the accelerometer. onSensorChanged posts gravity,
 * remapped for screen rotation, to the main thread. Each onDraw steps the simulation by wall-clock
 * time, pushes overlapping particles apart, clamps them to bounds set in onSizeChanged and sets
 * each view's translation. It then invalidates so drawing repeats. Positions are metres about the
 * view centre, turned into pixels through the display dpi. startSensing registers the listener,
 * stopSensing unregisters it and removes the views, and setPath rebuilds the field.
 */
package krk.anime.animekeyboard.custom_views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Random;

/**
 * View whose image particles roll around following the accelerometer.
 */
public class AMMySimAnimView extends RelativeLayout implements SensorEventListener {

    /**
     * Time in ms of the last simulation step; 0 means none yet. It lives on the view, so a field
     * rebuilt by setPath continues from the old time.
     */
    public long lastTimestamp;
    public String path;
    public Context context;

    public float dpiX;
    public float dpiY;
    /**
     * An inch is 0.0254 m, so 400 dpi gives about 15748 px per metre.
     */
    public float pxPerMeterX;
    public float pxPerMeterY;
    public Display display;
    public Sensor accelerometer;
    public SensorManager sensorManager;
    public WindowManager windowManager;


    public ParticleField particles;
    /**
     * At 15748 px/m, 0.004 m is 62.99 px, rounded by +0.5 and truncation to 63.
     */
    public final int particleWidth;
    public final int particleHeight;
    /**
     * Pixel spot where a particle at metre 0 sits centred in the view.
     */
    public float offsetX;
    public float offsetY;

    /**
     * Largest distance in metres a particle centre may sit from the view centre on each axis.
     */
    public float boundX;
    public float boundY;

    /**
     * Gravity used until the first sensor event arrives.
     */
    public float gravityX = 0.56f;
    public float gravityY = 6.0f;

    public static final float PARTICLE_DIAMETER = 0.004f;
    /**
     * 0.004 squared, so collisions can compare squared distances without a square root.
     */
    public static final float PARTICLE_DIAMETER_SQUARED = 1.6000002e-05f;


    /**
     * Path is set before the field is built, so this constructor creates the particle views at
     * once.
     */
    public AMMySimAnimView(Context context, SensorManager sensorManager, Display display, WindowManager windowManager, String path) {
        super(context);
        this.context = context;
        this.path = path;
        this.sensorManager = sensorManager;
        this.display = display;
        this.windowManager = windowManager;

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dpiX = dm.xdpi;
        dpiY = dm.ydpi;
        pxPerMeterX = dpiX / 0.0254f;
        pxPerMeterY = dpiY / 0.0254f;

        particleWidth = (int) (pxPerMeterX * PARTICLE_DIAMETER + 0.5f);
        particleHeight = (int) (pxPerMeterY * PARTICLE_DIAMETER + 0.5f);

        particles = new ParticleField();


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * invalidate starts the self-repeating onDraw loop that drives the simulation.
     */
    public void startSensing() {
        System.gc();
        invalidate();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void stopSensing() {
        System.gc();
        sensorManager.unregisterListener(this);
        removeAllViews();
    }

    /**
     * Inflation constructor: path is null here, so the field has no particles until setPath is
     * called.
     */
    public AMMySimAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        display = windowManager.getDefaultDisplay();
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dpiX = dm.xdpi;
        dpiY = dm.ydpi;
        pxPerMeterX = dpiX / 0.0254f;
        pxPerMeterY = dpiY / 0.0254f;

        particleWidth = (int) (pxPerMeterX * PARTICLE_DIAMETER + 0.5f);
        particleHeight = (int) (pxPerMeterY * PARTICLE_DIAMETER + 0.5f);

        particles = new ParticleField();


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        ParticleField particles = this.particles;

        // Step size follows real time between frames because the timestamp is the wall clock.
        particles.simulate(gravityX, gravityY, System.currentTimeMillis());

        float offsetX = this.offsetX;
        float offsetY = this.offsetY;
        float pxPerX = this.pxPerMeterX;
        float pxPerY = this.pxPerMeterY;

        for (int i = 0, count = particles.getParticleCount(); i < count; i++) {
            // Screen y grows downwards while simulation y grows upwards, hence the subtraction. At
            // 15748 px/m, x = 0.01 lands 157.48 px right of offsetX.
            float dx = particles.getParticleX(i) * pxPerX + offsetX;
            float dy = offsetY - particles.getParticleY(i) * pxPerY;
            particles.getParticles()[i].setTranslationX(dx);
            particles.getParticles()[i].setTranslationY(dy);
        }

        // Invalidating inside onDraw asks for the next frame, so the simulation keeps running
        // while the view draws.
        invalidate();
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Posting keeps gravity writes on the main thread, the same thread onDraw reads them on.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                    return;
                }

                // Sensor axes are fixed to the device, so they are rotated into screen axes; with
                // ROTATION_90, screen x takes the negated device y.
                int orientation = display.getRotation();
                switch (orientation) {
                    case Surface.ROTATION_0:
                        gravityX = event.values[0];
                        gravityY = event.values[1];
                        break;
                    case Surface.ROTATION_90:
                        gravityX = -event.values[1];
                        gravityY = event.values[0];
                        break;
                    case Surface.ROTATION_180:
                        gravityX = -event.values[0];
                        gravityY = -event.values[1];
                        break;
                    case Surface.ROTATION_270:
                        gravityX = event.values[1];
                        gravityY = -event.values[0];
                        break;
                    default:
                        break;
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For w = 1080 and a 63 px particle, offsetX = 508.5.
        offsetX = (w - particleWidth) * 0.5f;
        offsetY = (h - particleHeight) * 0.5f;

        // At 15748 px/m, 1080 px is 0.06858 m; minus one diameter and halved, this gives a bound
        // of about 0.0323 m.
        boundX = (w / pxPerMeterX - PARTICLE_DIAMETER) * 0.5f;
        boundY = (h / pxPerMeterY - PARTICLE_DIAMETER) * 0.5f;
    }

    /**
     * Builds a new field with a fresh set of particle views from the new folder, in place of the old ones.
     */
    public void setPath(String mPath) {
        path = mPath;
        removeAllViews();
        particles = new ParticleField();
    }

    /**
     * Built through the outer view's path, context and particle size; constructing it adds its
     * views to the outer layout as a side effect.
     */
    public class ParticleField {
        public Particle[] particles;
        public static final int PARTICLE_COUNT = 10;

        public ParticleField() {
            // A null path yields an empty field, so onDraw and simulate loop over nothing.
            particles = new Particle[path != null ? PARTICLE_COUNT : 0];
            if (path != null) {
                for (int i = 0, count = particles.length; i < count; i++) {
                    particles[i] = new Particle(getContext());
                    // Each particle independently gets one of the three images, 1 to 3.
                    int random = new Random().nextInt(3) + 1;
                    try {
                        String imagePath = null;
                        if (random == 1) {
                            imagePath = path + "/img_1.png";
                        } else if (random == 2) {
                            imagePath = path + "/img_2.png";
                        } else if (random == 3) {
                            imagePath = path + "/img_3.png";
                        }
                        // Load failures are swallowed, and the view below is added even without an
                        // image.
                        Glide.with(context).load(new File(imagePath)).into(particles[i]);
                    } catch (Exception e) {
                    }
                    setBackgroundColor(Color.TRANSPARENT);
                    // A hardware layer lets each frame's translation move the view without
                    // redrawing its bitmap.
                    particles[i].setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    addView(particles[i], new ViewGroup.LayoutParams(particleWidth, particleHeight));
                }
            }
        }

        public Particle[] getParticles() {
            return particles;
        }

        public int getParticleCount() {
            return particles.length;
        }

        public float getParticleX(int index) {
            return particles[index].positionX;
        }

        public float getParticleY(int index) {
            return particles[index].positionY;
        }

        /**
         * After moving, up to 10 passes push each overlapping pair apart equally to exactly one
         * diameter, stopping early when a pass finds no overlap. Example: centres 0.003 apart give
         * force (0.004 - 0.003) * 0.5 / 0.003 ≈ 0.167. Each particle then shifts 0.0005 away,
         * leaving them 0.004 apart. Every particle, including the last, is clamped in its own
         * outer iteration.
         */
        public void simulate(float gravityX, float gravityY, long timestamp) {

            moveParticles(gravityX, gravityY, timestamp);

            Particle[] particles = this.particles;
            boolean particlesInCollision = true;
            for (int l = particles.length, k = 0; particlesInCollision && k < 10; k++) {
                particlesInCollision = false;
                for (int i = 0; i < l; i++) {
                    final Particle p1 = particles[i];
                    for (int j = i + 1; j < l; j++) {
                        final Particle p2 = particles[j];
                        float dx = p2.positionX - p1.positionX;
                        float dy = p2.positionY - p1.positionY;
                        if (dx * dx + dy * dy <= PARTICLE_DIAMETER_SQUARED) {
                            // A jitter of at most 0.00005 m keeps length above zero when two
                            // centres coincide, so the division cannot be by zero.
                            dx += ((float) Math.random() - 0.5f) * 0.0001f;
                            dy += ((float) Math.random() - 0.5f) * 0.0001f;
                            float length = (float) Math.sqrt((dx * dx) + (dy * dy));
                            float force = (PARTICLE_DIAMETER - length) * 0.5f / length;
                            dx *= force;
                            dy *= force;
                            p1.positionX -= dx;
                            p1.positionY -= dy;
                            p2.positionX += dx;
                            p2.positionY += dy;
                            particlesInCollision = true;
                        }
                    }
                    p1.keepInBounds();
                }
            }
        }

        /**
         * The first call only stores the time. After that, timeFactor is elapsed ms / 5000, so a
         * 16 ms frame gives 0.0032.
         */
        public final void moveParticles(float gravityX, float gravityY, long timestamp) {
            if (lastTimestamp != 0) {
                final float timeFactor = (timestamp - lastTimestamp) / 5000.0f;
                Particle[] particles = this.particles;
                for (int i = 0, l = particles.length; i < l; i++) {
                    particles[i].integrate(gravityX, gravityY, timeFactor);
                }
            }
            lastTimestamp = timestamp;
        }
    }

    public class Particle extends ImageView {
        /**
         * Starts in [0, 1) metres; any start past boundX or boundY is clamped onto that edge by
         * the first simulate.
         */
        public float positionX = (float) Math.random();
        public float positionY = (float) Math.random();
        public float velocityX;
        public float velocityY;

        public Particle(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public Particle(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public Particle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public Particle(Context context) {
            super(context);
            System.gc();
        }

        /**
         * Acceleration is the negated force divided by 5, applied as x += v*t + a*t²/2 and then v
         * += a*t. For forceY = 9.8, t = 0.0032 and v = 0, y drops by about 1.0e-5 m and velocityY
         * becomes about -0.00627.
         */
        public void integrate(float forceX, float forceY, float timeFactor) {
            positionX += velocityX * timeFactor + (-forceX / 5.0f * timeFactor) * timeFactor / 2.0f;
            positionY += velocityY * timeFactor + (-forceY / 5.0f * timeFactor) * timeFactor / 2.0f;
            velocityX += -forceX / 5.0f * timeFactor;
            velocityY += -forceY / 5.0f * timeFactor;
        }

        /**
         * Hitting an edge zeroes that axis's velocity, so particles stop against the wall instead
         * of bouncing.
         */
        public void keepInBounds() {
            final float boundX = AMMySimAnimView.this.boundX;
            final float boundY = AMMySimAnimView.this.boundY;

            if (positionX > boundX) {
                positionX = boundX;
                velocityX = 0.0f;
            } else if (positionX < -boundX) {
                positionX = -boundX;
                velocityX = 0.0f;
            }

            if (positionY > boundY) {
                positionY = boundY;
                velocityY = 0.0f;
            } else if (positionY < -boundY) {
                positionY = -boundY;
                velocityY = 0.0f;
            }
        }
    }
}
