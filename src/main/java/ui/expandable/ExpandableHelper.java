/*
 * Keeps the expanded flag and an id hint for a view that implements Expandable. It saves both into
 * a Bundle and restores them. When the flag changes, it tells an enclosing CoordinatorLayout so
 * that layout's dependent views can respond.
 */
package ui.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

public final class ExpandableHelper {

    public boolean expanded;

    @IdRes
    public int expandedComponentIdHint;

    @NonNull
    public final View view;

    public ExpandableHelper(Expandable expandable) {
        this.expanded = false;
        this.expandedComponentIdHint = 0;
        // The Expandable must be a View, or this cast throws ClassCastException.
        this.view = (View) expandable;
    }

    // Lets an enclosing CoordinatorLayout react to the changed state of this view.
    public final void requestParentLayout() {
        ViewParent parent = this.view.getParent();
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(this.view);
        }
    }

    @IdRes
    public int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void onRestoreInstanceState(@NonNull Bundle bundle) {
        // Missing keys fall back to collapsed and 0; only a restore to expanded notifies the
        // parent.
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        if (this.expanded) {
            requestParentLayout();
        }
    }

    @NonNull
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return bundle;
    }

    public boolean setExpanded(boolean expanded) {
        // Returns false and skips the notification when the state is unchanged, and returns true
        // after a real change.
        if (this.expanded == expanded) {
            return false;
        }
        this.expanded = expanded;
        requestParentLayout();
        return true;
    }

    public void setExpandedComponentIdHint(@IdRes int idHint) {
        this.expandedComponentIdHint = idHint;
    }
}
