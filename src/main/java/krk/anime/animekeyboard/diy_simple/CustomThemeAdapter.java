/*
 * Shows the user's custom themes as a grid of slots, with one extra trailing cell for creating a
 * new theme. Binding picks one of three looks per cell: the add cell, a deleted slot, or a live
 * theme with preview, share and delete actions. Slot state (deleted, applied) is read from the
 * DiySimpleThemeManager singleton on each bind and each click, and edits go back through it. The
 * most recently shown "selected" icon is kept in a field so that applying another slot can hide
 * the old marker before showing the new one.
 */
package krk.anime.animekeyboard.diy_simple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.colors.ListAdapter;
import app.theme.local.AddOnPreviewDialog;
import app.background.NetworkUtils;
import app.background.PrefsHelper;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMInstalledThemeDescription;
import util.ToastUtils;

/**
 * Adapter for custom user themes in Simple DIY.
 */
public class CustomThemeAdapter extends ListAdapter<AMInstalledThemeDescription> {

    /**
     * Selected-marker view of the currently applied slot; set during binding and replaced by
     * selectTheme.
     */
    public View selected;
    /**
     * Activity from the constructor; used to create view holders and the delete confirmation
     * dialog.
     */
    public Activity hostActivity;
    @Override
    public androidx.recyclerview.widget.DiffUtil.Callback calculateDiff(List<AMInstalledThemeDescription> oldItems, List<AMInstalledThemeDescription> newItems) {
        // Supplies no diff callback.
        return  null;
    }

    public CustomThemeAdapter(Activity context, List<AMInstalledThemeDescription> items) {
        super(context, items);
        hostActivity=context;
    }

    @Override
    public int getItemCount() {
        // Adds one cell for the add slot after the themes, e.g. 3 themes give 4 cells and position
        // 3 becomes the add cell.
        return super.getItemCount() + 1;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The base bind runs first, and the code below then overrides visibility and click
        // handlers for this adapter's three cell kinds.
        super.onBindViewHolder(holder, position);

        if (holder instanceof ThemeViewHolder) {
            final ThemeViewHolder themeHolder = (ThemeViewHolder) holder;

            // "+" placeholder slot at the end
            if (position == items.size()) {
                // Recycled holders may carry a theme's views, so every part is hidden here and the
                // cell only reacts to clicks.
                themeHolder.thumbnail.setVisibility(View.INVISIBLE);
                themeHolder.badge.setVisibility(View.GONE);
                themeHolder.badge.setImageResource(R.drawable.ic_plus_show);
                themeHolder.selectedIcon.setVisibility(View.GONE);
                themeHolder.deletedView.setVisibility(View.INVISIBLE);
                themeHolder.actionsLayout.setVisibility(View.INVISIBLE);

                themeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNewThemeEditor();
                    }
                });
                return;
            }

            AMInstalledThemeDescription description = items.get(position);

            // A deleted slot keeps its position in the list but shows the deleted overlay with a
            // plus badge; tapping it reopens the editor for that same slot.
            if (DiySimpleThemeManager.getInstance().isSlotDeleted(position)) {
                themeHolder.badge.setVisibility(View.VISIBLE);
                themeHolder.badge.setImageResource(R.drawable.ic_plus_show);
                themeHolder.selectedIcon.setVisibility(View.INVISIBLE);
                themeHolder.thumbnail.setVisibility(View.INVISIBLE);
                themeHolder.deletedView.setVisibility(View.VISIBLE);
                themeHolder.actionsLayout.setVisibility(View.INVISIBLE);

                themeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCustomEditor(themeHolder.getAdapterPosition());
                    }
                });
                return;
            }

            themeHolder.thumbnail.setVisibility(View.VISIBLE);
            if (description != null && description.getThumbnailUri() != null) {
                // Clears Picasso's cached image for this URI so a thumbnail rewritten under the
                // same URI is loaded fresh instead of the stale bitmap.
                Picasso.get().invalidate(description.getThumbnailUri());
                Picasso.get().load(description.getThumbnailUri())
                        .placeholder(R.drawable.native_material_bg_big)
                        .into(themeHolder.thumbnail);
            }

            themeHolder.deletedView.setVisibility(View.INVISIBLE);
            themeHolder.badge.setVisibility(View.GONE);

            // Only the slot that DiySimpleThemeManager reports as the applied simple slot shows
            // the selected marker.
            int selectedVisibility = DiySimpleThemeManager.getInstance().isSimpleSlot(position)
                    ? View.VISIBLE : View.INVISIBLE;
            themeHolder.selectedIcon.setVisibility(selectedVisibility);
            themeHolder.selectedIcon.setImageResource(R.drawable.bg_theme_selected_foreground);

            if (DiySimpleThemeManager.getInstance().isSimpleSlot(position)) {
                // Stored so a later selectTheme can hide this marker when another slot is applied.
                selected = themeHolder.selectedIcon;
            }

            themeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview's state checks use the position captured at bind time, while
                    // apply and edit use the holder's current adapter position.
                    AddOnPreviewDialog previewDialog = new AddOnPreviewDialog(
                            activity,
                            thumbnailPath(description),
                            "",
                            false,
                            false,
                            R.drawable.native_material_bg_big,
                            null);

                    previewDialog.setTitle("Custom Theme");
                    previewDialog.setApplied(DiySimpleThemeManager.getInstance().isSimpleSlot(position));

                    previewDialog.setApplyListener(new AddOnPreviewDialog.ApplyListener() {
                        @Override
                        public void onApply(AddOnPreviewDialog dialog) {
                            // If the dialog's static applied flag is set, only a toast is shown;
                            // otherwise the external swipe-colour preference is cleared and the
                            // slot is applied.
                            if (AddOnPreviewDialog.applied) {
                                Toast.makeText(activity, "Already Applied...!", Toast.LENGTH_SHORT).show();
                            } else {
                                PrefsHelper.putBoolean(activity, "isSwipeColorExternal", false);
                                selectTheme(themeHolder.getAdapterPosition(), themeHolder.selectedIcon);
                            }
                        }
                    });

                    previewDialog.setExtraListener(new AddOnPreviewDialog.ExtraListener() {
                        @Override
                        public void onExtra(AddOnPreviewDialog dialog) {
                            // The dialog's extra action opens the full editor for this slot.
                            openCustomEditor(themeHolder.getAdapterPosition());
                        }
                    });

                    previewDialog.setCancelListener(new AddOnPreviewDialog.CancelListener() {
                        @Override
                        public void onCancel(AddOnPreviewDialog dialog) {
                        }
                    });

                    // Both branches pass the applied state; the second argument is false for the
                    // applied slot and true for any other.
                    if (DiySimpleThemeManager.getInstance().isSimpleSlot(position)) {
                        previewDialog.show(
                                DiySimpleThemeManager.getInstance().isSimpleSlot(position),
                                false);
                    } else {
                        previewDialog.show(
                                DiySimpleThemeManager.getInstance().isSimpleSlot(position),
                                true);
                    }
                }
            });

            themeHolder.actionsLayout.setVisibility(View.VISIBLE);
            themeHolder.shareButton.setVisibility(View.VISIBLE);
            themeHolder.deleteButton.setVisibility(View.VISIBLE);

            themeHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs a file path, so a theme without a thumbnail URI does nothing.
                    if (thumbnailPath(description) == null) {
                        return;
                    }
                    new NetworkUtils.ImageSaveTask(activity, thumbnailPath(description),
                            activity.getPackageName(), null).execute();
                }
            });

            themeHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The applied slot cannot be deleted; any other slot first asks for
                    // confirmation in a preview dialog whose apply action deletes it.
                    if (DiySimpleThemeManager.getInstance().isSimpleSlot(position)) {
                        ToastUtils.show(activity, activity.getString(R.string.custom_delete_selected));
                    } else {
                        AddOnPreviewDialog confirmDialog = new AddOnPreviewDialog(
                                hostActivity,
                                thumbnailPath(description),
                                "",
                                false,
                                false,
                                R.drawable.native_material_bg_big,
                                null);

                        confirmDialog.setTitle("Custom Theme");
                        confirmDialog.setApplyListener(new AddOnPreviewDialog.ApplyListener() {
                            @Override
                            public void onApply(AddOnPreviewDialog dialog) {
                                deleteTheme(themeHolder.getAdapterPosition());
                            }
                        });
                        confirmDialog.setCancelListener(new AddOnPreviewDialog.CancelListener() {
                            @Override
                            public void onCancel(AddOnPreviewDialog dialog) {
                            }
                        });
                        confirmDialog.show(false, false);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets hostActivity, the Activity given to the constructor.
        return new ThemeViewHolder(hostActivity,
                LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_view_content, parent, false));
    }

    @SuppressLint("WrongConstant")
    public void selectTheme(int position, View selectedIcon) {
        // Applying the already-applied slot only shows a warning and changes nothing.
        if (DiySimpleThemeManager.getInstance().isSimpleSlot(position)) {
            ToastUtils.show(activity, activity.getString(R.string.custom_warning));
            return;
        }

        PrefsHelper.putBoolean(activity, "isSwipeColorExternal", false);
        // Persists the choice before the UI is updated, so the markers follow the stored slot.
        DiySimpleThemeManager.getInstance().applySlot(position);

        // Hides the previous marker so that only one slot appears selected at a time.
        if (this.selected != null) {
            this.selected.setVisibility(View.INVISIBLE);
        }
        this.selected = selectedIcon;
        // Runs a reveal from the icon's centre, e.g. a 48×48 icon starts at (24, 24).
        ToastUtils.reveal(selectedIcon, null, true,
                selectedIcon.getWidth() / 2, selectedIcon.getHeight() / 2, -1);
        selectedIcon.setVisibility(View.VISIBLE);
    }

    public void openCustomEditor(int position) {
        // The manager first makes this position the active slot, then launches the editor with
        // request code 91.
        DiySimpleThemeManager.getInstance().selectSlotAndRun(position, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity.getBaseContext(), AMCustomActivity.class);
                intent.putExtra("isFromKb", false);
                activity.startActivityForResult(intent, 91);
            }
        });
    }

    public void openNewThemeEditor() {
        // Unlike openCustomEditor, no position is chosen: the manager decides the slot, and the
        // list is redrawn after the editor is launched.
        DiySimpleThemeManager.getInstance().runWithSavedSlot(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity.getBaseContext(), AMCustomActivity.class);
                intent.putExtra("isFromKb", false);
                activity.startActivityForResult(intent, 91);
                notifyDataSetChanged();
            }
        });
    }

    public void refreshList() {
        // Replaces the adapter's items with the installed descriptions from CustomThemeManager.
        updateItems(CustomThemeManager.getInstance().getInstalledDescriptions());
    }

    public void deleteTheme(int position) {
        // Same guard as the delete button: the applied slot is refused with a toast, and any other
        // slot is removed through the manager.
        if (DiySimpleThemeManager.getInstance().isSimpleSlot(position)) {
            ToastUtils.show(activity, activity.getString(R.string.custom_delete_selected));
        } else {
            DiySimpleThemeManager.getInstance().deleteSlot(position);
        }
    }

    private static String thumbnailPath(AMInstalledThemeDescription description) {
        // Returns null when either the description or its URI is missing; otherwise returns only
        // the URI's path component.
        return description != null && description.getThumbnailUri() != null
                ? description.getThumbnailUri().getPath() : null;
    }
}
