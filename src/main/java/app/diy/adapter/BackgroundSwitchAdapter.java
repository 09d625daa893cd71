/*
 * Runs a one-row list whose row is the key popup switch. Each toggle commits the new value, marks
 * the background copy as pending through the static BackgroundUtils flag, mirrors the value into
 * the temporary theme model when one exists, and asks the activity to dismiss its popup when
 * switched off. The items list is only read by getItem.
 */
package app.diy.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.background.BackgroundUtils;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMCustomTextViewMainTitle;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgClass;
import krk.anime.animekeyboard.diy.models.AMThemeSaveTmpModel;

/**
 * Single-row list holding the key popup switch (preference key_popup, on by default, read by the preview keys).
 */
public class BackgroundSwitchAdapter extends BaseAdapter {

    //vars
    public ArrayList<AMCustomBgClass> items;
    public Context context;
    public final LayoutInflater inflater;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    //vars

    //constructor
    public BackgroundSwitchAdapter(Context context, ArrayList<AMCustomBgClass> items,boolean p){
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Throws if items has no element at this index.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BackgroundSwitchViewHolder holder;

        // A fresh view gets its holder stored as the tag, and a recycled view hands that holder
        // back, so findViewById runs once per view.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.custom_theme_background_switch, null);
            holder = new BackgroundSwitchViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (BackgroundSwitchViewHolder) convertView.getTag();
        }

        // The switch starts from the saved value, or on when unset. It is set before the listener
        // is replaced, so on a reused view the earlier listener sees this change.
        holder.toggle.setChecked(prefs.getBoolean(context.getString(R.string.key_popup), true));
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Raised on every toggle, in either direction.
                BackgroundUtils.bgCopyPending = true;
                editor.putBoolean(context.getString(R.string.key_popup), isChecked);
                // commit writes synchronously, so anything that reads key_popup after this sees
                // the new value.
                editor.commit();

                // When no temporary theme is being edited, the model is null and only the
                // preference keeps the value.
                AMThemeSaveTmpModel model = BackgroundUtils.savedThemeTmp;
                if(model != null)
                    model.prevEnable = isChecked;

                // Only switching off acts on the activity; switching on just stores the value.
                if(!isChecked){
                    ((AMDiyActivity)context).dismissPopup();
                }
            }
        });

        return convertView;
    }

    public class BackgroundSwitchViewHolder extends RecyclerView.ViewHolder{

        public View root;
        public SwitchCompat toggle;
        public AMCustomTextViewMainTitle titleText;

        public BackgroundSwitchViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            toggle = itemView.findViewById(R.id.theme_switch);
            titleText = root.findViewById(R.id.theme_title);
        }
    }

}
