/*
 * Runs a one-row list whose seek bar sets the animation layer's alpha, from 0 to 255. The value is
 * stored under "animation_trans_tmp" (default 255), mirrored into the static
 * BackgroundUtils.shadowRed, and shown as a truncated percentage. Each change raises
 * bgCopyPending, commits the value, and passes the alpha to the activity's setAnimationAlpha.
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
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMCustomTextViewSubTitle;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgClass;

public class TransparencyAdapter extends BaseAdapter {

    //vars
    public ArrayList<AMCustomBgClass> items;
    public Context context;
    public final LayoutInflater inflater;
    public int savedPosition;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * One third of the display height in pixels, using integer division, so 1920 gives 640.
     */
    public int sliderHeight = 0;
    //vars

    //constructor
    public TransparencyAdapter(Context context, ArrayList<AMCustomBgClass> items){
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        sliderHeight = metrics.heightPixels/3;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }
    //constructor

    @Override
    public int getCount() {
        // Always one row, whatever the size of items.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransparencyViewHolder holder;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.custom_recycler_transparency_item, null);
            holder = new TransparencyViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (TransparencyViewHolder) convertView.getTag();
        }

        // Reloaded from the preference on each getView, replacing whatever value the static held
        // before.
        BackgroundUtils.shadowRed = prefs.getInt("animation_trans_tmp",255);

        // getPosition on this row's item gives an index back into items. Only when that item's
        // "from" contains "animation_trans" are the text, progress and listener set; otherwise the
        // view comes back unchanged.
        if(items.get(items.get(position).getPosition()).getFrom().contains("animation_trans")){
            // Integer math: 64*100/255 = 6400/255 gives 25, and 200 gives 78.
            int progress = BackgroundUtils.shadowRed*100/255;
            holder.percentText.setText(progress+"%");
            // Raw alpha, not percent. On a reused view the earlier listener is still attached when
            // this runs.
            holder.seekBar.setProgress(BackgroundUtils.shadowRed);
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for every change, including programmatic ones where fromUser is false.
                    BackgroundUtils.bgCopyPending = true;
                    BackgroundUtils.shadowRed = progress;
                    // Each step of a drag is written synchronously.
                    editor.putInt("animation_trans_tmp",progress).commit();
                    int percent = BackgroundUtils.shadowRed*100/255;
                    holder.percentText.setText(percent+"%");
                    ((AMDiyActivity)context).setAnimationAlpha(BackgroundUtils.shadowRed);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        return convertView;
    }

    public class TransparencyViewHolder extends RecyclerView.ViewHolder{

        public View root;
        public AMCustomTextViewSubTitle percentText;
        public SeekBar seekBar;

        public TransparencyViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            percentText = itemView.findViewById(R.id.transparency_percent);
            seekBar = root.findViewById(R.id.item_background_seekbar);
        }
    }

}
