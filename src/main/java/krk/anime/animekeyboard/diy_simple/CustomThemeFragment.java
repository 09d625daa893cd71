/*
 * Hosts the custom theme grid and keeps it current by listening to two managers. It registers with
 * CustomThemeManager and ThemeManager in onCreate and unregisters in onDestroy, so each
 * registration is paired with a removal. Slot changes replace the adapter's items, and theme
 * changes redraw every cell. Both callbacks do nothing until onCreateView has attached a
 * CustomThemeAdapter.
 */
package krk.anime.animekeyboard.diy_simple;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import java.util.List;

import decorations.GridSpacingItemDecoration;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMInstalledThemeDescription;
import core.ThemeManager;

/**
 * Fragment displaying custom themes in Simple DIY theme list.
 */
public class CustomThemeFragment extends Fragment implements
        CustomThemeManager.OnSlotsChangedListener,
        ThemeManager.ThemeChangeListener {

    public static final String CUSTOM_TYPE = "custom";
    public CustomThemeAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public void onSlotsChanged(List<AMInstalledThemeDescription> slots) {
        // Callbacks can arrive before the view exists, so a missing RecyclerView or an adapter of
        // another type is ignored.
        if (recyclerView != null && recyclerView.getAdapter() instanceof CustomThemeAdapter) {
            ((CustomThemeAdapter) recyclerView.getAdapter()).updateItems(slots);
        }
    }

    public RecyclerView.Adapter createAdapter() {
        // Keeps the adapter in a field as well as returning it to the RecyclerView.
        adapter = new CustomThemeAdapter(getActivity(),
                CustomThemeManager.getInstance().getInstalledDescriptions());
        return adapter;
    }

    public String getTypeName() {
        return CUSTOM_TYPE;
    }

    @Override
    public void onThemeChanged() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter() instanceof CustomThemeAdapter) {
                // A theme change can move the selected marker, so every cell is rebound instead of
                // being updated by diff.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomThemeManager.getInstance().addListener(this);
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_theme_white, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_emoji_);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(createAdapter());
        // The column count from resources is used here and again by the spacing decoration, so the
        // gaps match the grid.
        recyclerView.setLayoutManager(
                new GridLayoutManager(getActivity(), getActivity().getResources()
                        .getInteger(R.integer.emoji_views_column_count)));

        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(
                getActivity().getResources().getInteger(R.integer.emoji_views_column_count),
                (int) getContext().getResources().getDimension(R.dimen.thumbnail_grid_item_spacing),
                true, 0);

        recyclerView.addItemDecoration(itemDecoration);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomThemeManager.getInstance().removeListener(this);
        ThemeManager.getInstance().removeListener(this);
    }
}
