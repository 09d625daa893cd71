/*
 * List adapter for volume slider rows. Each bound row shows the keypress volume, stored as a 0..1
 * float, as a 0..100 slider position and a percent label. The value is read under the key named by
 * the am_sound_volume string resource, falling back to pref_keypress_sound_volume and then to 0.3.
 * For rows whose source item mentions key_volume, dragging writes the new value straight back to
 * default SharedPreferences. The static soundVolume and saveSoundVolume use their own keys and are
 * not read or called by getView.
 */
package app.diy.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.background.BackgroundUtils;
import krk.anime.animekeyboard.diy.AMCustomTextViewSubTitle;
import krk.anime.animekeyboard.diy.models.AMCustomBgClass;
import krk.anime.animekeyboard.R;

public class SoundVolumeAdapter extends BaseAdapter {
    public Context context;
    public final LayoutInflater inflater;
    public ArrayList<AMCustomBgClass> items;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Shared by all instances and read through getSoundVolume; it starts at 0.
     */
    public static float soundVolume = 0.0f;

    /**
     * Holds a row's slider and percent label; it is stored as the view tag so recycled rows skip
     * the findViewById lookups.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public AMCustomTextViewSubTitle percentText;
        public View root;
        public SeekBar volumeSeekBar;

        public SoundViewHolder(View view) {
            super(view);
            this.root = view;
            this.volumeSeekBar = (SeekBar) view.findViewById(R.id.sound_volume_seekbar);
            this.percentText = (AMCustomTextViewSubTitle) this.root.findViewById(R.id.sound_volume_percent);
        }
    }

    public SoundVolumeAdapter(Context context, ArrayList<AMCustomBgClass> arrayList) {
        this.context = context;
        this.items = arrayList;
        // Services are looked up by string name; "layout_inflater" is the value of
        // Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.prefsEditor = this.prefs.edit();
    }

    public static float getSoundVolume() {
        return soundVolume;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Each id is simply the row position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SoundViewHolder soundViewHolder;
        // A null view means a new row must be built; otherwise the holder stored in its tag is
        // reused.
        if (view == null) {
            // Inflated with no parent, so layout params declared on the XML root are not applied.
            view = this.inflater.inflate(R.layout.am_sound_volume_item, (ViewGroup) null);
            soundViewHolder = new SoundViewHolder(view);
            view.setTag(soundViewHolder);
        } else {
            soundViewHolder = (SoundViewHolder) view.getTag();
        }
        // The music stream's maximum is rewritten under "maxSound" and
        // committed on every bind.
        int streamMaxVolume = ((AudioManager) this.context.getSystemService("audio")).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SharedPreferences.Editor editor = this.prefsEditor;
        editor.putInt("maxSound", streamMaxVolume);
        editor.commit();
        // The value falls back from the resource-named key to pref_keypress_sound_volume and then
        // to 0.3; with 0.3 the slider is set to 30 and the label reads 30%.
        float f = this.prefs.getFloat(this.context.getResources().getString(R.string.am_sound_volume), this.prefs.getFloat("pref_keypress_sound_volume", 0.3f));
        soundViewHolder.volumeSeekBar.setProgress((int) (100.0f * f));
        soundViewHolder.percentText.setText(((int) (f * 100.0f)) + "%");
        // This row's item is used only for its getPosition() index, which selects the item whose
        // getFrom() is checked; only a key_volume source gets a listener, so dragging any other
        // row saves nothing.
        if (this.items.get(this.items.get(i).getPosition()).getFrom().contains("key_volume")) {
            final SoundViewHolder soundViewHolder2 = soundViewHolder;
            soundViewHolder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                    BackgroundUtils.bgCopyPending = true;
                    // Progress 0..100 is saved as a fraction, so a slider at 45 stores 0.45 and
                    // shows 45%; it commits on every change, including programmatic setProgress
                    // calls, because the fromUser flag is not checked.
                    SoundVolumeAdapter.this.prefsEditor.putFloat(SoundVolumeAdapter.this.context.getResources().getString(R.string.am_sound_volume), ((float) i) / 100.0f);
                    SoundVolumeAdapter.this.prefsEditor.commit();
                    soundViewHolder2.percentText.setText(i + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        return view;
    }

    /**
     * Writes BackgroundUtils.soundProgress under soundProgress and the given level under
     * soundLevel, in one commit.
     */
    public void saveSoundVolume(float f) {
        this.prefsEditor.putFloat("soundProgress", BackgroundUtils.soundProgress);
        this.prefsEditor.putFloat("soundLevel", f);
        this.prefsEditor.commit();
    }
}
