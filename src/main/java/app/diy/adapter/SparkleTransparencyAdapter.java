/*
 * Adapter for a single slider row that sets the sparkle tint alpha. The value is kept in default
 * SharedPreferences as sparkle_trans_tmp (0..255, default 255) and copied to
 * BackgroundUtils.tintAlpha. Each change is passed to the owning AMDiyActivity through
 * setSparkleAlpha. Because getView reloads the stored alpha on every bind, the static copy is
 * reset from prefs whenever the row is drawn.
 */
package app.diy.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.background.BackgroundUtils;
import krk.anime.animekeyboard.diy.AMCustomTextViewSubTitle;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgClass;
import krk.anime.animekeyboard.R;

public class SparkleTransparencyAdapter extends BaseAdapter {
    public Context context;
    public final LayoutInflater inflater;
    public ArrayList<AMCustomBgClass> items;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int pendingValue;
    public int itemHeight = 0;

    public class SparkleViewHolder extends RecyclerView.ViewHolder {
        public AMCustomTextViewSubTitle percentText;
        public View root;
        public SeekBar seekBar;

        public SparkleViewHolder(View view) {
            super(view);
            this.root = view;
            this.percentText = (AMCustomTextViewSubTitle) view.findViewById(R.id.sparkle_trans_percent);
            this.seekBar = (SeekBar) this.root.findViewById(R.id.sparkle_trans_seekbar);
        }
    }

    public SparkleTransparencyAdapter(Context context, ArrayList<AMCustomBgClass> arrayList) {
        this.context = context;
        this.items = arrayList;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Screen size comes from the default display of the application context's window manager.
        Display defaultDisplay = ((WindowManager) context.getApplicationContext().getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // itemHeight is a third of the display height in pixels; a 2400 px tall display gives 800.
        this.itemHeight = displayMetrics.heightPixels / 3;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.prefsEditor = this.prefs.edit();
    }

    @Override
    public int getCount() {
        // Always one row, whatever the size of items, so only position 0 is bound and items must
        // hold at least one entry.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SparkleViewHolder sparkleViewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.am_sparkle_trans_item, (ViewGroup) null);
            sparkleViewHolder = new SparkleViewHolder(view);
            view.setTag(sparkleViewHolder);
        } else {
            sparkleViewHolder = (SparkleViewHolder) view.getTag();
        }
        // Reloaded on every bind, so the static value matches the stored one each time the row is
        // drawn.
        BackgroundUtils.tintAlpha = this.prefs.getInt("sparkle_trans_tmp", 255);
        // The item at position 0 gives a getPosition() index that selects the item whose source is
        // checked; only a sparkle_trans source gets the label, slider position and listener.
        if (this.items.get(this.items.get(i).getPosition()).getFrom().contains("sparkle_trans")) {
            // The alpha is stored as 0..255 and shown as a percentage
            sparkleViewHolder.percentText.setText(((BackgroundUtils.tintAlpha * 100) / 255) + "%");
            // The slider holds the raw 0..255 alpha, not the percentage.
            sparkleViewHolder.seekBar.setProgress(BackgroundUtils.tintAlpha);
            final SparkleViewHolder sparkleViewHolder2 = sparkleViewHolder;
            sparkleViewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                    // Every change, including programmatic ones, updates the static value, commits
                    // sparkle_trans_tmp and passes the alpha to the activity at once.
                    BackgroundUtils.bgCopyPending = true;
                    BackgroundUtils.tintAlpha = i;
                    SharedPreferences.Editor editor = SparkleTransparencyAdapter.this.prefsEditor;
                    editor.putInt("sparkle_trans_tmp", i);
                    editor.commit();
                    // Integer math truncates, so alpha 128 gives 128*100/255 = 50% and 255 gives
                    // 100%; context must be an AMDiyActivity for the cast that follows.
                    sparkleViewHolder2.percentText.setText(((BackgroundUtils.tintAlpha * 100) / 255) + "%");
                    ((AMDiyActivity) SparkleTransparencyAdapter.this.context).setSparkleAlpha(BackgroundUtils.tintAlpha);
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
}
