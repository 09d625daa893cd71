/*
 * Inflates the shared row layout and, on each bind, fills the icon and title and tints both with
 * the selected or normal colour according to the checked flag the adapter sets.
 */
package navmenu;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import krk.anime.animekeyboard.R;

/**
 * A menu row with an icon and a title, tinted with the selected or normal colours.
 */
public class SimpleNavMenuItem extends NavMenuItem {
    public Drawable icon;
    public String title;
    /**
     * Colour ints default to 0, which Android treats as fully transparent, so a row whose setters
     * were never called draws its icon and title transparent.
     */
    public int selectedIconColor, selectedTitleColor, iconColor, titleColor;

    public SimpleNavMenuItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public SimpleNavMenuItem setSelectedIconColor(int color) {
        selectedIconColor = color;
        return this;
    }

    public SimpleNavMenuItem setSelectedTitleColor(int color) {
        selectedTitleColor = color;
        return this;
    }

    public SimpleNavMenuItem setIconColor(int color) {
        iconColor = color;
        return this;
    }

    public SimpleNavMenuItem setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    @Override
    public View createView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_menu_item, parent, false);
    }

    @Override
    public void bindView(View view) {
        ImageView iconView = view.findViewById(R.id.nav_menu_icon);
        TextView titleView = view.findViewById(R.id.nav_menu_title);
        iconView.setImageDrawable(icon);
        if (icon != null) {
            // mutate keeps this tint from reaching other drawables loaded from the same resource.
            icon.mutate().setTint(checked ? selectedIconColor : iconColor);
        }
        titleView.setText(title);
        titleView.setTextColor(checked ? selectedTitleColor : titleColor);
    }
}
