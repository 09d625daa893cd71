package krk.anime.animekeyboard.diy_simple;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import krk.anime.animekeyboard.R;

/**
 * One cell of the custom theme grid: the theme's keyboard snapshot, the "+" badge of an empty
 * slot, the check of the applied theme, and the share and delete buttons. Cells are a column wide
 * and keyboard-shaped (2:3), also when the snapshot is hidden.
 */
public class ThemeViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public ImageView badge;
    public ImageView selectedIcon;
    public View deletedView;
    public View actionsLayout;
    public View shareButton;
    public View deleteButton;

    public ThemeViewHolder(Activity activity, View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.theme_thumbnail_image);
        badge = itemView.findViewById(R.id.theme_badge);
        selectedIcon = itemView.findViewById(R.id.theme_selected_icon);
        deletedView = itemView.findViewById(R.id.theme_deleted_view);
        actionsLayout = itemView.findViewById(R.id.theme_actions);
        shareButton = itemView.findViewById(R.id.theme_share_button);
        deleteButton = itemView.findViewById(R.id.theme_delete_button);
        int columns = activity.getResources().getInteger(R.integer.emoji_views_column_count);
        thumbnail.getLayoutParams().height = activity.getResources().getDisplayMetrics().widthPixels / columns * 2 / 3;
    }
}
