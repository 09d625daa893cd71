/*
 * Loads particle effects from a folder named in the default shared preferences and plays them on a
 * libGDX surface at the places the user taps. loadEffects turns each ".p" file, or each folder of
 * them, into one group of effect pools. spawnEffect takes the next group in turn, obtains one
 * pooled effect from each pool in it, places it and starts it. render draws the active effects
 * every frame and returns finished ones to their pools. create must run first because it builds
 * the batch and camera. dispose runs at the start of every load, and activeEffects and startTimes
 * are shared by spawnEffect, render and dispose.
 */
package anime.animekeyboard.effects;

import app.prefs.SettingsPrefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import krk.anime.animekeyboard.MyKeyboardApplication;

public class AMTapEffectController implements ApplicationListener {
    /**
     * Set in create, so it holds whichever controller was created last.
     */
    public static AMTapEffectController instance;
    /**
     * One inner list per ".p" file or folder; spawnEffect plays every pool of a single group
     * together.
     */
    public List<List<ParticleEffectPool>> effectGroups = new ArrayList<>();
    /**
     * Templates behind the pools, kept only so that dispose can release them.
     */
    private final List<ParticleEffect> loadedEffects = new ArrayList<>();
    /**
     * Effects currently being drawn; render removes each one once it is complete.
     */
    public Array<ParticleEffectPool.PooledEffect> activeEffects = new Array<>();
    /**
     * Spawn time of each active effect, used by render to restart it once after 200 ms and then
     * removed.
     */
    public ConcurrentHashMap<ParticleEffectPool.PooledEffect, Long> startTimes = new ConcurrentHashMap<>();
    public Context context;
    public String density = "xhdpi";
    public ShapeRenderer shapeRenderer;
    public OrthographicCamera camera;
    public SpriteBatch batch;
    public int groupIndex = 0;
    /**
     * True after render has drawn at least one effect, and false again after a frame in which none
     * remain.
     */
    public boolean effectsActive;
    public boolean effectEnabled;
    public SharedPreferences prefs;
    /**
     * Selects the effect_path_tmp preference and forces effects on, as used for previews.
     */
    public boolean tempMode;
    /**
     * A single value for the whole controller, taken from the name of the last ".p" file loaded.
     */
    public AMTapEffectController.EffectDirection direction;

    public AMTapEffectController(Context context, boolean tempMode, String density) {
        this.direction = AMTapEffectController.EffectDirection.FLOAT;
        this.context = context;
        this.tempMode = tempMode;
        this.density = density;
    }

    @Override
    public void create() {
        instance = this;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.shapeRenderer = new ShapeRenderer();
        this.batch = new SpriteBatch();
        this.camera = new OrthographicCamera();
        // The camera matches the surface size with its origin at the bottom left (yDown false), so
        // one world unit equals one pixel.
        this.camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.loadEffects(this.context, this.tempMode);
    }

    public void releaseResources() {
        try {
            // dispose frees the pools and effects first; the batch and shape renderer, which
            // dispose keeps, are released after it.
            this.dispose();
            if (this.batch != null) {
                this.batch.dispose();
            }

            if (this.shapeRenderer != null) {
                this.shapeRenderer.dispose();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void resume() {
    }

    public void reload() {
        this.loadEffects(this.context, this.tempMode);
    }

    @Override
    public void resize(int width, int height) {
        if (this.camera != null && Gdx.graphics != null) {
            // Takes the size from Gdx.graphics rather than from the width and height arguments.
            this.camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

    }

    /**
     * Rebuilds all groups from the chosen folder and sets effectEnabled. It returns true on every
     * path, including when the path is empty or loading throws.
     */
    public boolean loadEffects(Context context, boolean temporary) {
        // Clearing first makes a reload replace the groups instead of adding to them, and it
        // resets the group rotation.
        this.dispose();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        String effectPath;
        if (temporary) {
            effectPath = null;
            try {
                effectPath = this.prefs.getString("effect_path_tmp", "");
                this.effectEnabled = true;
            } catch (Exception e) {
            } catch (Throwable t) {
                return true;
            }
        } else {
            effectPath = this.prefs.getString("effect_path", "");
            // Outside temporary mode, effects play only if they are switched on for the currently
            // enabled keyboard theme add-on.
            this.effectEnabled = SettingsPrefs.isOldEffectOn(context, MyKeyboardApplication.getKeyboardThemeFactory(context).getEnabledAddOn().getId().toString());
        }

        Log.d("FFFFFFFFFFFFFFFF", effectPath);
        // An empty path loads nothing, so effectGroups stays empty and spawnEffect returns at
        // once.
        if (!effectPath.equals("")) {
            // An exception anywhere in the scan ends it, but the groups built before it stay
            // loaded.
            try {
                // Each ".p" file, or each folder of ".p" files, becomes one group of effects
                for (File file : (new File(effectPath)).listFiles()) {
                    ArrayList<ParticleEffectPool> pools;
                    // Top-level files and files inside folders are passed with their absolute
                    // paths.
                    if (file.getName().endsWith(".p")) {
                        pools = new ArrayList<>();
                        ParticleEffect effect = new ParticleEffect();
                        effect.load(Gdx.files.absolute(file.getAbsolutePath()), Gdx.files.absolute(file.getParent()));
                        this.loadedEffects.add(effect);
                        // Each pool starts with room for 4 effects and keeps at most 6 freed
                        // effects for reuse.
                        pools.add(new ParticleEffectPool(effect, 4, 6));
                        this.effectGroups.add(pools);
                        // "snow.p" starts effects at the top edge, "bubble.p" at the bottom, and
                        // any other name at the tap. Because listFiles gives no fixed order, the
                        // file that sets the direction last is not predictable.
                        if (TextUtils.equals("snow.p", file.getName())) {
                            this.direction = AMTapEffectController.EffectDirection.TOP;
                        } else if (TextUtils.equals("bubble.p", file.getName())) {
                            this.direction = AMTapEffectController.EffectDirection.BOTTOM;
                        } else {
                            this.direction = AMTapEffectController.EffectDirection.FLOAT;
                        }
                    } else if (file.isDirectory()) {
                        pools = new ArrayList<>();
                        for (File child : file.listFiles()) {
                            if (child.getName().endsWith(".p")) {
                                ParticleEffect effect = new ParticleEffect();
                                // Images for an effect in a folder are looked up in that same
                                // folder.
                                effect.load(Gdx.files.absolute(child.getAbsolutePath()), Gdx.files.absolute(file.getAbsolutePath()));
                                this.loadedEffects.add(effect);
                                pools.add(new ParticleEffectPool(effect, 4, 6));
                                if (TextUtils.equals("snow.p", child.getName())) {
                                    this.direction = AMTapEffectController.EffectDirection.TOP;
                                } else if (TextUtils.equals("bubble.p", child.getName())) {
                                    this.direction = AMTapEffectController.EffectDirection.BOTTOM;
                                } else {
                                    this.direction = AMTapEffectController.EffectDirection.FLOAT;
                                }
                            }
                        }

                        // A folder with no ".p" files still adds an empty group, and spawning that
                        // group plays nothing.
                        this.effectGroups.add(pools);
                    }
                }
            } catch (Exception e) {
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Starts the next group at a tap. reverse means y is already in bottom-left coordinates;
     * otherwise y is measured from the top and is flipped.
     */
    public void spawnEffect(TapPosition position, boolean reverse) {
        if (this.effectEnabled) {
            // No new effects are spawned while more than six are active. A group with several
            // pools can still raise the count above seven in one call.
            if (this.activeEffects.size > 6) {
                return;
            }

            if (this.effectGroups.size() == 0) {
                return;
            }

            try {
                // The index advances before it is used. With 3 groups and groupIndex 0, taps play
                // groups 1, 2, 0, 1 and so on.
                this.groupIndex = (this.groupIndex + 1) % this.effectGroups.size();

                for (ParticleEffectPool pool : this.effectGroups.get(this.groupIndex)) {
                    ParticleEffectPool.PooledEffect effect = pool.obtain();
                    switch (direction) {
                        // TOP places the effect at the top-left corner, whatever the tap position.
                        case TOP -> effect.setPosition(0.0F, Gdx.graphics.getHeight() );
                        case BOTTOM -> effect.setPosition(0, 0);
                        case FLOAT -> {
                            if (reverse) {
                                effect.setPosition(position.getX(), position.getY());
                            } else {
                                // Android's y axis grows downward. With a height of 800 and a tap
                                // at y 100, the effect starts at y 700.
                                effect.setPosition(position.getX(), Gdx.graphics.getHeight() - position.getY());
                            }
                        }
                        default -> {
                            if (reverse) {
                                effect.setPosition(position.getX(), position.getY());
                            } else {
                                effect.setPosition(position.getX(), Gdx.graphics.getHeight() - position.getY());
                            }
                        }
                    }
                    this.activeEffects.add(effect);
                    effect.start();
                    // The time is recorded so render can restart this effect once, 200 ms after it
                    // was spawned.
                    this.startTimes.put(effect, System.currentTimeMillis());
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void render() {
        if (Gdx.app != null) {
            if (Gdx.graphics != null) {
                // Clears the colour buffer so the previous frame's particles do not remain on the
                // translucent surface.
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                this.camera.update();
                this.batch.setProjectionMatrix(this.camera.combined);
                float delta = Gdx.graphics.getDeltaTime();
                this.batch.begin();

                // Walking the list backwards lets removeIndex drop the current entry without
                // skipping any effect not yet visited.
                for (int index = this.activeEffects.size - 1; index >= 0; --index) {
                    try {
                        this.effectsActive = true;
                        ParticleEffectPool.PooledEffect effect = this.activeEffects.get(index);
                        effect.draw(this.batch, delta);
                        Long startTime = this.startTimes.get(effect);
                        // An effect is restarted once, 200 ms after spawning; removing its time
                        // afterwards prevents further restarts.
                        if (startTime != null && System.currentTimeMillis() - startTime > 200L) {
                            effect.start();
                            this.startTimes.remove(effect);
                        }

                        if (effect.isComplete()) {
                            // free returns the effect to the pool it came from, so a later obtain
                            // can reuse it.
                            effect.free();
                            this.activeEffects.removeIndex(index);
                        }
                    } catch (Exception e) {
                    }
                }

                this.batch.end();
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                if (this.activeEffects.size == 0 && this.effectsActive) {
                    this.effectsActive = false;
                }

            }
        }
    }

    @Override
    public void dispose() {
        // Clears effects and groups and disposes the loaded effects. The batch and shape renderer stay alive until
        // releaseResources(). Resetting groupIndex restarts the group rotation after a reload.
        Iterator<ParticleEffectPool.PooledEffect> effectIterator = this.activeEffects.iterator();

        while(effectIterator.hasNext()) {
            ParticleEffectPool.PooledEffect effect = effectIterator.next();
            effect.free();
        }

        Iterator<List<ParticleEffectPool>> groupIterator = this.effectGroups.iterator();

        while(groupIterator.hasNext()) {
            List<ParticleEffectPool> group = groupIterator.next();
            Iterator<ParticleEffectPool> poolIterator = group.iterator();

            while(poolIterator.hasNext()) {
                ParticleEffectPool pool = poolIterator.next();
                pool.obtain().free();
            }
        }

        for (ParticleEffect loaded : this.loadedEffects) {
            loaded.dispose();
        }
        this.loadedEffects.clear();

        this.groupIndex = 0;
        this.effectGroups.clear();
        this.activeEffects.clear();
        this.startTimes.clear();
    }

    @Override
    public void pause() {
    }

    public enum EffectDirection {
        FLOAT,
        TOP,
        BOTTOM
    }
}
