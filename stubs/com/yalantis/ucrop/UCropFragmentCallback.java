// Stand-in for the unserved library uCrop (com.yalantis.ucrop), in the app's variant: the crop
// fragment's outcome (a result, or a cancel).
package com.yalantis.ucrop;

public interface UCropFragmentCallback {
    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);

    void onCroppingCancelled();
}
