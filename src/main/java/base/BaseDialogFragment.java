package base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import common.Logger;

/**
 * Common base of the image editor's dialogs. Each dialog builds its own view in onCreateDialog or
 * onCreateView through its choice of the hooks below and keeps it in rootView / contentView
 * (bodyView and titleView where a dialog builds a body and a custom title).
 */
public class BaseDialogFragment extends DialogFragment {

    public View rootView;
    public View contentView;
    public View bodyView;
    public View titleView;

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void findViews() {
    }

    public void initViews() {
    }

    public void initialize() {
    }

    public void initManager() {
    }

    public void onPrepare() {
    }

    public void prepareViews() {
    }

    public void setupView() {
    }

    public void setupViews() {
    }

    public void bindClickListeners() {
    }

    public void bindListeners() {
    }

    public void onViewReady() {
    }

    public void loadPreviousState() {
    }

    public void setupViewPager() {
    }

    /** Called by the editor when the back key reaches this dialog. */
    public void onBackPressed() {
        dismissAllowingStateLoss();
    }

    /**
     * A dialog that the system restores (e.g. after a rotation) lacks what newInstance gave it, so
     * handedIn is null: it then closes instead of building its views, and true is returned.
     */
    public boolean closesWhenRestoredWithout(Object handedIn) {
        if (handedIn != null) {
            return false;
        }
        dismissAllowingStateLoss();
        return true;
    }

    public boolean isFragmentInactive() {
        return !isAdded() || isDetached() || isRemoving();
    }

    public boolean isHostFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public void log(String msg) {
        Logger.log(getClass().getSimpleName(), msg);
    }
}
