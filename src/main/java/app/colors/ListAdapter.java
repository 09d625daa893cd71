/*
 * Base RecyclerView adapter that keeps its own item list and updates it either all at once or
 * through DiffUtil. Subclasses supply a DiffUtil.Callback from calculateDiff; updateItems uses it
 * to send fine-grained change notifications, and falls back to replaceItems with a full refresh
 * when it returns null. The constructors that take an Activity also record the result of
 * ListUtils.checkInputMethodEnabled.
 */
package app.colors;

import app.prefs.ListUtils;

import android.app.Activity;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public boolean enabled;
    public List<T> items;

    public abstract DiffUtil.Callback calculateDiff(List<T> list, List<T> list2);

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public ListAdapter() {
    }

    public ListAdapter(Activity activity) {
        this();
        this.activity = activity;
        this.enabled = ListUtils.checkInputMethodEnabled(activity);
    }

    public ListAdapter(Activity activity, List<T> initialItems) {
        this(activity);
        // The items are copied into a new list, so later changes to the caller's list do not reach
        // the adapter.
        this.items = new ArrayList();
        if (initialItems != null) {
            this.items.addAll(initialItems);
        }
    }

    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public final void replaceItems(List<T> newItems) {
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList();
        }
        if (newItems != null) {
            this.items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }

    public void refresh() {
        // A copy is passed because passing items itself would be cleared in updateItems before
        // addAll, leaving the list empty.
        updateItems(new ArrayList<>(this.items));
    }

    public void updateItems(List<T> newItems) {
        DiffUtil.Callback diffCallback = calculateDiff(this.items, newItems);
        if (diffCallback == null) {
            replaceItems(newItems);
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList();
        }
        DiffUtil.DiffResult diffResult;
        // With a callback but a null newItems, the list and the view are left as they were.
        if (newItems != null) {
            // The diff is computed before the clear below, because the callback may read
            // this.items, which is the same list object that is then emptied and refilled.
            diffResult = DiffUtil.calculateDiff(diffCallback);
            this.items.clear();
            this.items.addAll(newItems);
            diffResult.dispatchUpdatesTo(this);
        }
    }
}
