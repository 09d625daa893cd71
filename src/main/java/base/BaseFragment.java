package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import common.Logger;

/**
 * Common base of the app's fragments. A fragment that names its layout in getLayoutId() gets it
 * inflated and handed to initViews(View); the others build their views themselves with the hooks
 * below. onFragmentShown/onFragmentHidden follow show() and hide() of the fragment.
 */
public class BaseFragment extends Fragment {

    public View rootView;

    public int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHidden();
        } else {
            onFragmentShown();
        }
    }

    /** A page of a pager is resumed when it becomes the current page, which shows it. */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onFragmentShown();
    }

    public void initViews(View view) {
    }

    public void onFragmentShown() {
    }

    public void onFragmentHidden() {
    }

    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void findViews() {
    }

    public void initViews() {
    }

    public void setupViews() {
    }

    public void setupListeners() {
    }

    /** Returns true when the fragment handled the back key itself. */
    public boolean onBackPressed() {
        return false;
    }

    /** True while the fragment cannot take input: not added, hidden, or its activity is finishing. */
    public boolean isKeyboardSuppressed() {
        return !isAdded() || isHidden() || getActivity() == null || getActivity().isFinishing();
    }

    public void log(String msg) {
        Logger.log(getClass().getSimpleName(), msg);
    }
}
