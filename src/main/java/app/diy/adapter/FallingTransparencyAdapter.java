/*
 * Runs a one-row list whose seek bar sets the falling layer's alpha, from 0 to 255. The value is
 * stored under "falling_trans_tmp" (default 255), mirrored into the static
 * BackgroundUtils.shadowAlpha, and shown as a truncated percentage. Each seek bar change raises
 * bgCopyPending, commits the value, and has the activity apply the alpha and show the layer.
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

public class FallingTransparencyAdapter extends BaseAdapter {

    //vars
    public ArrayList<AMCustomBgClass> items;
    public Context context;
    public final LayoutInflater inflater;
    public int savedPosition;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * One third of the display height in pixels, using integer division, so a 2400-pixel display
     * gives 800.
     */
    public int sliderHeight = 0;
    //vars

    //constructor
    public FallingTransparencyAdapter(Context context, ArrayList<AMCustomBgClass> items){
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

        FallingTransparencyViewHolder holder;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.custom_recycler_falling_transparency_item, null);
            holder = new FallingTransparencyViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (FallingTransparencyViewHolder) convertView.getTag();
        }

        // Each getView reloads the static alpha from the preference, so the stored value takes
        // priority over whatever BackgroundUtils held before.
        BackgroundUtils.shadowAlpha = prefs.getInt("falling_trans_tmp",255);

        // The item at this row gives, through getPosition, an index back into items. The row is
        // wired only when that item's "from" contains "falling_trans"; otherwise the view comes
        // back as it was, with the text, progress and listener it had if it was recycled.
        if(items.get(items.get(position).getPosition()).getFrom().contains("falling_trans")){
            // Integer math: 128*100/255 = 12800/255 gives 50, while 255 gives 100 and 0 gives 0.
            int progress = BackgroundUtils.shadowAlpha*100/255;
            holder.percentText.setText(progress+"%");
            // The bar takes the raw 0 to 255 value, not the percent. It is set before the listener
            // is replaced, so on a reused view the earlier listener sees this change.
            holder.seekBar.setProgress(BackgroundUtils.shadowAlpha);
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every change is handled the same way, whether or not fromUser is set, so a
                    // programmatic setProgress also commits and updates the activity.
                    BackgroundUtils.bgCopyPending = true;
                    BackgroundUtils.shadowAlpha = progress;
                    // One synchronous write per step while dragging.
                    editor.putInt("falling_trans_tmp",progress).commit();
                    int percent = BackgroundUtils.shadowAlpha*100/255;
                    holder.percentText.setText(percent+"%");
                    ((AMDiyActivity)context).setFallingAlphaAndShow(BackgroundUtils.shadowAlpha);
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

    public class FallingTransparencyViewHolder extends RecyclerView.ViewHolder{

        public View root;
        public AMCustomTextViewSubTitle percentText;
        public SeekBar seekBar;

        public FallingTransparencyViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            percentText = itemView.findViewById(R.id.transparency_percent);
            seekBar = root.findViewById(R.id.falling_transparency_seekbar);
        }
    }

}
