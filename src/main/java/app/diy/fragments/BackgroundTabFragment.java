/*
 * Tab host for the DIY background page with two tabs, BG and GIF BG, built in that order by
 * initPages, so index 0 is the BackgroundFragment and index 1 the LorroViaFragment. The GIF
 * fragment reports downloads through DownloadListener, which opens and closes one shared,
 * non-cancelable progress dialog. When this page becomes visible, visibility is forwarded to
 * whichever child the inner pager shows.
 */
package app.diy.fragments;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.ArrayList;

public class BackgroundTabFragment extends BackgroundTabsBase {

    public Activity activity;
    public BackgroundFragment bgFragment;
    public ProgressDialog progressDialog;



    public LorroViaFragment gifFragment;

    public BackgroundTabFragment(Activity act) {
        super();
        this.activity = act;
        // Pages are built in the constructor, before any view exists, so the lists are filled
        // before BackgroundTabsBase.onViewCreated creates the pager adapter.
        initPages();
    }

    private void initPages() {
        // Clearing both lists keeps tabTitles and fragments the same length and in matching order,
        // as TabPagerAdapter counts titles but returns fragments.
        this.tabTitles.clear();
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            this.fragments.clear();
        }
        this.bgFragment = new BackgroundFragment(this.activity);
        this.tabTitles.add("BG");
        this.fragments.add(this.bgFragment);


        this.gifFragment = new LorroViaFragment(this.activity,new DownloadListener() {
            @Override
            public void onDownloadRequested() {
                BackgroundTabFragment.this.showDownloadDialog();
            }

            @Override
            public void dismiss() {
                BackgroundTabFragment.this.dismissDialog();
            }
        });

        this.tabTitles.add("GIF BG");

        this.fragments.add(this.gifFragment);

    }
    public void dismissDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public void showDownloadDialog() {
        // Created once and reused; since it cannot be cancelled by touch or back, it closes only
        // through dismissDialog.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setTitle("Downloading Gif Background");
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
        }
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }
    public interface DownloadListener {
        void onDownloadRequested();

        void dismiss();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Item 0 is bgFragment by the order in initPages; viewPager is assigned in bindViews
            // once the view exists.
            if (this.viewPager.getCurrentItem() == 0) {
                this.bgFragment.setMenuVisibility(menuVisible);
            } else {
                this.gifFragment.setMenuVisibility(menuVisible);
            }
        }
    }

}
