/*
 * RecyclerView adapter that lists fonts. Item 0 is the built-in default, shown with a bundled
 * icon; the other items show remote preview images through Glide. Each bind reads the selected
 * font from the default shared preferences under font_path_tmp and shows the check icon on the
 * item whose name matches it. Each bind also attaches a new FontClickListener that captures the
 * adapter, the position and the holder. The permission and download callbacks reach back through
 * that listener to update preferences, the progress bar and the list.
 */
package app.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.dinuscxj.progressbar.CircleProgressBar;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMFontFreeModel;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {
    public ArrayList<AMFontFreeModel> fonts;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public Context context;

    public FontListAdapter(Context context, ArrayList<AMFontFreeModel> fonts) {
        // The context must be an AMDiyActivity, because FontClickListener casts it.
        this.context = context;
        this.fonts = fonts;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }


    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // This is read on every bind, so a refresh after a selection reflects the new choice; the
        // value is "Default" when nothing has been chosen yet.
        String value = prefs.getString("font_path_tmp",
                "Default");

        // Reduce a stored font path to its file name without extension
        String replace_value = value;
        // For example, "/storage/fonts/Roboto.ttf" becomes "Roboto" for comparison with model
        // names, while "Default" contains neither character and is compared unchanged.
        if (replace_value.contains("/") && replace_value.contains(".")) {
            replace_value = replace_value.substring(replace_value.lastIndexOf("/") + 1, replace_value.lastIndexOf("."));
        }


        if (fonts.get(position).getName().equals(replace_value)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }


        RequestManager requestManager = Glide.with(context);
        RequestBuilder<Drawable> request;
        // Position 0 always uses the bundled default-font icon; a failed load for any item shows
        // the error drawable.
        if (position == 0) {
            request = requestManager.load(R.mipmap.ic_default_font);
        } else {
            request = requestManager.load(fonts.get(position).getPreview_img());
        }
        request.error(R.drawable.ic_error_24px).into(holder.previewImage);


        holder.itemLayout.setOnClickListener(new FontClickListener(this, position, holder));


    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.font_list_item, parent, false));
    }

    /**
     * progressBar is shown and updated by the download callbacks through the holder reference kept
     * by the click listener.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {

        public ImageView previewImage, checkIcon;
        public RelativeLayout itemLayout;
        public CircleProgressBar progressBar;

        public FontViewHolder(View view) {
            super(view);
            previewImage = view.findViewById(R.id.previewImage);
            itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
            checkIcon = view.findViewById(R.id.checkIcon);
            progressBar = view.findViewById(R.id.progressBar);

        }
    }
}
