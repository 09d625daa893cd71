/*
 * Lists the sticker packs stored on the device and lets the user open, reorder and delete them,
 * with each row in either browse mode or edit mode. Each time the fragment is shown,
 * LoadStickersTask scans the sticker directory through loadStickers on a background pool.
 * ShowStickersTask then hands the result to setupAdapter on the UI thread, which builds a
 * StickerListAdapter and a fresh ItemTouchHelper. The mode field is shared by the fragment and the
 * adapter: toggleMode flips it, and onBindViewHolder reads it to show or hide the delete and drag
 * controls. The from argument, read in initViews, decides whether the edit button responds and
 * whether mainLayout hides with the empty state.
 */
package krk.anime.animekeyboard.ui.sticker;

import app.prefs.BackgroundExecutor;
import app.prefs.DefaultPreviewProvider;
import utils.GuideDialogs;
import app.prefs.SettingsPrefs;
import app.prefs.StickerManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import callback.EmptyStateListener;
import callback.InteractionListener;
import callback.OnStickerPackClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import touch.ItemTouchHelperAdapter;
import touch.ItemTouchHelperViewHolder;
import touch.OnStartDragListener;
import touch.SimpleItemTouchHelperCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.service.DownloadService;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

public class LocalStickerFragment extends BaseFragment implements OnStickerPackClickListener, OnStartDragListener {
    public static final String TAG = "LocalStickerFragment";
    public RequestManager requestManager;
    public RecyclerView recyclerView;
    public StickerListAdapter adapter;
    /**
     * Read from the "from" argument in initViews. Only the value 1 wires the edit button, shows or
     * hides mainLayout together with the empty state, and lets openKeyboardMain switch pages in
     * the running main activity.
     */
    public int from = 0;
    /**
     * 0 means browse mode and 1 means edit mode. toggleMode only ever swaps between these two
     * values, and rows show delete buttons and drag handles only for 1.
     */
    public int mode = 0;
    public RelativeLayout emptyLayout;
    public RelativeLayout mainLayout;
    public ItemTouchHelper itemTouchHelper;
    public ImageView editButton;
    public EmptyStateListener emptyStateListener;
    public InteractionListener interactionListener;

    /**
     * Static accessors that the inner listeners and tasks use to reach this fragment's adapter and
     * methods.
     */
    public static StickerListAdapter adapterOf(LocalStickerFragment fragment) {
        return fragment.adapter;
    }

    public static void updateVisibilityOf(LocalStickerFragment fragment) {
        fragment.updateVisibility();
    }

    public static List loadStickersOf(LocalStickerFragment fragment) {
        return fragment.loadStickers();
    }

    /**
     * Drops every pack whose folder no longer exists on disk, then refreshes the empty state and
     * rebinds every row. It edits the adapter's own list in place, so no new adapter is needed.
     * Before setupAdapter has run there is no adapter, and it does nothing.
     */
    public void removeMissingStickers() {
        StickerListAdapter adapter = this.adapter;
        if (adapter != null) {
            List<StickerAddOn> stickers = adapter.getStickers();
            // Missing packs are collected first and removed afterwards, because removing from the
            // list inside the for-each loop would throw ConcurrentModificationException.
            ArrayList missingPacks = new ArrayList<>();
            for (StickerAddOn stickerPackWrapper : stickers) {
                if (!new File(stickerPackWrapper.getFilePath()).exists()) {
                    missingPacks.add(stickerPackWrapper);
                }
            }
            stickers.removeAll(missingPacks);
            updateVisibility();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the adapter and the list's drag helper, detaching the old one. It touches views,
     * so it must run on the UI thread, which ShowStickersTask provides.
     */
    public final void setupAdapter(List list) {
        this.adapter = new StickerListAdapter(getActivity(), list, this);
        this.adapter.setClickListener(this);
        this.recyclerView.setAdapter(this.adapter);
        // The old helper is detached first so that two helpers never handle drags on the same
        // RecyclerView after a reload.
        if (this.itemTouchHelper != null) {
            this.itemTouchHelper.attachToRecyclerView(null);
        }
        this.itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(this.adapter));
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        updateVisibility();
    }

    @SuppressLint({"WrongConstant"})
    public final void updateVisibility() {
        if (this.adapter.getItemCount() == 0) {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
            EmptyStateListener emptyStateListener = this.emptyStateListener;
            if (emptyStateListener != null) {
                emptyStateListener.onStickersEmpty();
            }
            if (this.from == 1) {
                this.mainLayout.setVisibility(View.GONE);
            }
            return;
        }
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyLayout.setVisibility(View.GONE);
        if (this.from == 1) {
            this.mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one StickerAddOn per readable subfolder of the sticker directory, then lets
     * StickerManager sort them. Inside a pack folder, icon.png becomes the pack icon. Every other
     * subfolder contributes its files, except preview_img.webp and, in a folder with 7 entries,
     * gif. In those subfolders icon.png sets the preview path, names containing ".json" are
     * skipped, and everything else becomes a Sticker. If the directory cannot be listed, an empty
     * list comes back.
     */
    public final List<StickerAddOn> loadStickers() {
        ArrayList<StickerAddOn> packs = new ArrayList<>();
        File[] listFiles = new File(StickerManager.getStickerDirFromContext(getActivity())).listFiles();
        if (listFiles == null) {
            return packs;
        }
        StickerAddOn stickerPackWrapper = new StickerAddOn();
        ArrayList<Sticker> stickers = new ArrayList<>();
        // Sticker ids keep counting across all packs instead of restarting per pack: packs with 3
        // and 2 stickers get ids 1 to 3 and 4 to 5.
        int nextStickerId = 1;
        for (int i = 0; i < listFiles.length; i++) {
            File file = listFiles[i];
            if (file.isDirectory()) {
                File[] listFiles2 = file.listFiles();
                if (listFiles2 != null) {
                    stickerPackWrapper = new StickerAddOn();
                    stickers = new ArrayList<>();
                    // The pack id is the folder's index in the directory listing, so plain files
                    // in the listing leave gaps. For example, a file at index 0 and folders at 1
                    // and 2 give pack ids 1 and 2.
                    stickerPackWrapper.setId(i);
                    stickerPackWrapper.setName(file.getName());
                    stickerPackWrapper.setFilePath(file.getPath());
                    for (File file2 : listFiles2) {
                        if (file2.getName().equals("icon.png")) {
                            stickerPackWrapper.setIconPath(file2.getPath());
                        } else if (!file2.getName().equals("preview_img.webp") && file2.isDirectory()
                                && (listFiles2.length != 7 || !file2.getName().equals("gif"))) {
                            File[] listFiles3 = file2.listFiles();
                            for (int j = 0; j < listFiles3.length; j++) {
                                if (listFiles3[j].getName().equals("icon.png")) {
                                    stickerPackWrapper.setPreviewPath(listFiles3[j].getPath());
                                } else if (!listFiles3[j].getName().contains(".json")) {
                                    String name = listFiles3[j].getName();
                                    String path = listFiles3[j].getPath();
                                    Sticker stickerImage = new Sticker();
                                    stickerImage.setId(nextStickerId);
                                    stickerImage.setName(name);
                                    stickerImage.setFullUrl(path);
                                    stickerImage.setLocalUrl(path);
                                    // a pack folder with 7 entries keeps animated copies in its "gif" folder
                                    if (listFiles2.length == 7) {
                                        // Example: "cat.webp" gives gifName "cat.gif" and gifPath
                                        // "<pack folder>/gif/cat.gif". The gifPath field stores
                                        // only the file name, while the thumb url and thumb path
                                        // store the full path.
                                        String gifName = name.substring(0, name.lastIndexOf(".")) + ".gif";
                                        String gifPath = file.getPath() + "/gif/" + gifName;
                                        stickerImage.setGifPath(gifName);
                                        stickerImage.setThumbUrl(gifPath);
                                        stickerImage.setThumbPath(gifPath);
                                    }
                                    stickers.add(stickerImage);
                                    nextStickerId++;
                                }
                            }
                        }
                    }
                    // The category mirrors the pack: folder name as title, folder path as label,
                    // and icon path as packUrl. StickerAdapter builds preview paths from the
                    // parent folder of that packUrl when its type is not 0.
                    StickerCategory stickerCategory = new StickerCategory();
                    stickerCategory.setId(i);
                    stickerCategory.setTitle(file.getName());
                    stickerCategory.setLabel(file.getPath());
                    stickerCategory.setStickers(stickers);
                    stickerCategory.setPackUrl(stickerPackWrapper.getIconPath());
                    stickerPackWrapper.setPack(stickerCategory);
                    packs.add(stickerPackWrapper);
                }
            }
        }
        StickerManager.sortStickers(getActivity(), packs);
        return packs;
    }

    @SuppressLint({"ResourceType"})
    public void confirmDelete(int position) {
        if (position < this.adapter.getItemCount()) {
            new AlertDialog.Builder(getActivity()).setMessage(String.format(getString(R.string.ams_confirm_delete), new Object[]{getString(R.string.ams_sticker)})).setTitle(R.string.ams_delete).setNegativeButton(android.R.string.cancel, new CancelClickListener()).setPositiveButton(android.R.string.ok, new DeleteClickListener(position)).create().show();
        }
    }

    /**
     * Returns true only when it actually left edit mode, so a caller can tell whether anything
     * changed.
     */
    public boolean exitEditMode() {
        if (this.mode != 1) {
            return false;
        }
        toggleMode();
        updateEditButton();
        return true;
    }

    /**
     * Returns 0 until setupAdapter has created the adapter.
     */
    public int getStickerCount() {
        StickerListAdapter adapter = this.adapter;
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    public boolean hasStickers() {
        return getStickerCount() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ams_fragment_local_sticker;
    }

    @Override
    public void initViews(View view) {
        // All view setup is skipped when the fragment has no activity, leaving the fields null.
        if (getActivity() != null) {
            if (getArguments() != null) {
                this.from = getArguments().getInt("from");
            }
            this.requestManager = Glide.with(getActivity());
            this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_sticker_packs);
            this.emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_empty);
            view.findViewById(R.id.tv_empty_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocalStickerFragment.this.openKeyboardMain();
                }
            });
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_create);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocalStickerFragment.this.startActivity(new Intent(LocalStickerFragment.this.getActivity(), AMGalleryStickerActivity.class));
                }
            });
            // The create row is always visible, whatever the value of from.
            linearLayout.setVisibility(View.VISIBLE);
            this.mainLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
            this.editButton = (ImageView) view.findViewById(R.id.iv_local_sticker_edit);
            // Only when from is 1 does the edit button respond. Otherwise edit mode is reached
            // only by a long press on a row.
            if (this.from == 1) {
                this.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LocalStickerFragment.this.toggleEditMode();
                    }
                });
            }
            // Asks DownloadService for a "sticker_update" every time the views are set up.
            Intent intent = new Intent(getActivity(), DownloadService.class);
            intent.putExtra("type", "sticker_update");
            getActivity().startService(intent);
            // Only a host that implements the listeners is told; the main screen implements neither.
            if (getActivity() instanceof InteractionListener) this.interactionListener = (InteractionListener) getActivity();
            if (getActivity() instanceof EmptyStateListener) this.emptyStateListener = (EmptyStateListener) getActivity();
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only a scroll step of more than 20 pixels in either direction counts as user
                    // interaction, so small movements send nothing.
                    if (Math.abs(dy) > 20 && LocalStickerFragment.this.interactionListener != null) {
                        LocalStickerFragment.this.interactionListener.onUserInteraction();
                        LocalStickerFragment.this.interactionListener.onListScrolled();
                    }
                }
            });
        }
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
        exitEditMode();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        // The scan is asynchronous, so removeMissingStickers first prunes the list that is still
        // on screen. The fresh scan later replaces that list through setupAdapter.
        BackgroundExecutor.getInstance().getDefaultPool().execute(new LoadStickersTask());
        removeMissingStickers();
    }

    /**
     * When from is 1, it first tries to turn the running main activity's sticker fragment to page
     * 1. Any exception, such as a null instance, falls through to launching KeyboardMainActivity
     * with source 4.
     */
    public void openKeyboardMain() {
        if (this.from == 1) {
            try {
                KeyboardMainActivity.instance.stickerFragment.showPage(1);
                return;
            } catch (Exception unused) {
            }
        }
        Intent intent = new Intent(getActivity(), KeyboardMainActivity.class);
        intent.putExtra("source", 4);
        getActivity().startActivity(intent);
    }

    public void toggleEditMode() {
        toggleMode();
        updateEditButton();
    }

    /**
     * After flipping the mode, removeMissingStickers ends with notifyDataSetChanged, which rebinds
     * every row so the new mode's controls appear.
     */
    public void toggleMode() {
        if (this.mode == 1) {
            this.mode = 0;
        } else {
            this.mode = 1;
        }
        removeMissingStickers();
    }

    /**
     * Entering edit mode with more than one pack shows the sort guide the first time only, and
     * SettingsPrefs records that it was shown.
     */
    public final void updateEditButton() {
        if (this.mode == 1) {
            this.editButton.setImageResource(R.drawable.ams_bt_edit_on_dark);
            if (getStickerCount() > 1 && !SettingsPrefs.isFirstShowSortGuide(getContext())) {
                GuideDialogs.showSortGuide(getActivity());
                SettingsPrefs.setFirstShowSortGuide(getContext());
            }
            return;
        }
        this.editButton.setImageResource(R.drawable.ams_bt_edit_off_dark);
    }

    @Override
    public void onItemLongClick() {
        if (this.mode != 0) {
            return;
        }
        toggleEditMode();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Reached from a drag handle's touch. itemTouchHelper is the helper most recently attached
        // by setupAdapter.
        this.itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onItemClick(View view, int i, StickerAddOn stickerPackWrapper) {
        AMStickerDetailActivity2.start(getActivity(), stickerPackWrapper.getPack(), 0, null);
        if (this.interactionListener != null) this.interactionListener.onUserInteraction();
    }

    /**
     * Keeping from in the arguments lets it survive fragment recreation. initViews reads it back.
     */
    public static LocalStickerFragment newInstance(int from) {
        LocalStickerFragment fragment = new LocalStickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * Binds packs to rows and supports drag reordering. Its list is the same object the fragment
     * prunes in removeMissingStickers.
     */
    public class StickerListAdapter extends RecyclerView.Adapter<StickerPackViewHolder> implements ItemTouchHelperAdapter {
        public OnStickerPackClickListener clickListener;
        public Context context;
        public OnStartDragListener dragListener;
        public List<StickerAddOn> stickers;

        public StickerListAdapter(Context context, List<StickerAddOn> stickers, OnStartDragListener dragListener) {
            this.context = context;
            this.dragListener = dragListener;
            this.stickers = stickers;
        }

        @Override
        public void onItemDismiss(int i) {
        }

        @Override
        public boolean onItemMove(int from, int to) {
            // The new order is saved after every single move, so the stored order matches the list
            // even if the drag stops partway.
            Collections.swap(this.stickers, from, to);
            notifyItemMoved(from, to);
            StickerManager.saveStickerOrder(LocalStickerFragment.this.getActivity(), this.stickers);
            return true;
        }

        public void removeItem(int position) {
            StickerAddOn stickerPackWrapper = this.stickers.get(position);
            // Deletes the pack's stored files through StickerManager by category id and title
            // before dropping the row.
            StickerManager.deleteStickerByName(stickerPackWrapper.getPack().getId(), stickerPackWrapper.getPack().getTitle());
            this.stickers.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one are rebound because their positions shifted. Removing
            // position 2 from 5 rows leaves 4 and rebinds positions 2 and 3.
            notifyItemRangeChanged(position, this.stickers.size() - position);
            new Bundle().putString("name", stickerPackWrapper.getId() + "_" + stickerPackWrapper.getName());
        }

        public List<StickerAddOn> getStickers() {
            return this.stickers;
        }

        public final boolean handleTouch(StickerPackViewHolder holder, View view, MotionEvent event) {
            // Only the initial press starts a drag. Returning false lets the event reach other
            // handlers.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            this.dragListener.onStartDrag(holder);
            return false;
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
        public void onBindViewHolder(StickerPackViewHolder holder, @SuppressLint("RecyclerView") int i) {
            StickerAddOn stickerPackWrapper = this.stickers.get(i);
            holder.titleView.setText(stickerPackWrapper.getName());
            // Disk caching is off, so an icon.png replaced at the same path shows its new image.
            // The placeholder and the error image both come from DefaultPreviewProvider, keyed by
            // the row position.
            LocalStickerFragment.this.requestManager.load(stickerPackWrapper.getIconPath())
                    .apply(((RequestOptions) new RequestOptions().placeholder(DefaultPreviewProvider.getInstance().getPreview(this.context, i))
                    .error(DefaultPreviewProvider.getInstance().getPreview(this.context, i))).diskCacheStrategy(DiskCacheStrategy.NONE)).into(holder.iconView);
            if (LocalStickerFragment.this.mode == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.indicatorView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.dragHandle.setOnTouchListener(new DragHandleTouchListener(holder));
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the button is tapped, so a row that has moved
                        // deletes the pack it now shows.
                        LocalStickerFragment.this.confirmDelete(holder.getAdapterPosition());
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.indicatorView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
            bindClickListeners(holder, i);
        }

        @Override
        public StickerPackViewHolder onCreateViewHolder(ViewGroup group, int i) {
            View view = LayoutInflater.from(LocalStickerFragment.this.getActivity()).inflate(R.layout.ams_item_local_pack, group, false);
            view.setLayoutParams((RecyclerView.LayoutParams) view.getLayoutParams());
            return new StickerPackViewHolder(view);
        }

        /**
         * The position is read at click time, so it stays right after rows have moved.
         */
        public final void bindClickListeners(StickerPackViewHolder holder, int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StickerListAdapter.this.clickListener.onItemClick(view, holder.getAdapterPosition(), (StickerAddOn) StickerListAdapter.this.stickers.get(holder.getAdapterPosition()));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no click follows it.
                    StickerListAdapter.this.clickListener.onItemLongClick();
                    return true;
                }
            });
        }

        public void setClickListener(OnStickerPackClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return this.stickers.size();
        }

        /**
         * Forwards a drag handle's touches to handleTouch for the row it was bound with.
         */
        public final class DragHandleTouchListener implements View.OnTouchListener {
            public StickerPackViewHolder holder;

            public DragHandleTouchListener(StickerPackViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return StickerListAdapter.this.handleTouch(this.holder, view, event);
            }
        }
    }

    public final class LoadStickersTask implements Runnable {
        @Override
        public void run() {
            // The scan runs on this executor thread, and the result is posted to the UI thread
            // because setupAdapter touches views. A fragment detached meanwhile drops it.
            List stickers = LocalStickerFragment.loadStickersOf(LocalStickerFragment.this);
            Activity activity = LocalStickerFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ShowStickersTask(stickers));
            }
        }
    }

    /**
     * Does nothing itself; the dialog closes after the button is handled.
     */
    public final class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    /**
     * Holds the position captured when the dialog opened. Updating visibility after the removal
     * shows the empty state once the last pack is gone.
     */
    public final class DeleteClickListener implements DialogInterface.OnClickListener {
        public final int position;

        public DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            LocalStickerFragment.adapterOf(LocalStickerFragment.this).removeItem(this.position);
            LocalStickerFragment.updateVisibilityOf(LocalStickerFragment.this);
        }
    }

    /**
     * Looks up a row's views once. The drag select and clear callbacks leave the row's look
     * unchanged.
     */
    public static class StickerPackViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public TextView titleView;
        public ImageView deleteButton;
        public ImageView dragHandle;
        public ImageView iconView;
        public ImageView indicatorView;
        public ProgressBar progressBar;

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }

        public StickerPackViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.ams_pack_title);
            this.deleteButton = (ImageView) view.findViewById(R.id.ams_pack_delete);
            this.dragHandle = (ImageView) view.findViewById(R.id.ams_pack_drag);
            this.iconView = (ImageView) view.findViewById(R.id.ams_pack_icon);
            this.indicatorView = (ImageView) view.findViewById(R.id.ams_pack_indicator);
            this.progressBar = (ProgressBar) view.findViewById(R.id.ams_pack_progress);
        }
    }

    /**
     * Carries the scanned list to the UI thread, where setupAdapter replaces the adapter.
     */
    public final class ShowStickersTask implements Runnable {
        public final List stickers;

        public ShowStickersTask(List stickers) {
            this.stickers = stickers;
        }

        @Override
        public void run() {
            LocalStickerFragment.this.setupAdapter(this.stickers);
        }
    }
}
