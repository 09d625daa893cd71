/*
 * Builds a keyboard page for editing text in the current input field. It combines a circular
 * option selector with a row of select-all, cut, copy, paste and delete buttons. The four arrow
 * items on the selector send D-pad key events, and its center button toggles a held Shift.
 * loadContent binds the views, registers this view as their click listener, builds the selector
 * and applies colors, so the fields are set only after that call. Button clicks go through onClick
 * into handleClipboardOperation or into direct key events. The menu state is only the visibility
 * of two rows: cut shown with select-all hidden when text is selected, and the reverse otherwise.
 */
package krk.anime.animekeyboard.setting;

import app.prefs.ListUtils;
import common.Logger;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;
import krk.anime.animekeyboard.view.AMOptionSelectorView;

import androidx.core.content.ContextCompat;

import page.SettingPage;

/**
 * Setting page view of selecting.
 */
public class AMSettingPageSelectorView extends SettingPage
        implements View.OnClickListener {

    /**
     * Set in setupOptionSelector and null until loadContent runs; the static helpers and the
     * delayed runnable in sendKeyAndRefresh read it.
     */
    public AMOptionSelectorView mOptionSelector;
    /**
     * Fetched from the input method service on the first clipboard operation and reused after
     * that.
     */
    public ClipboardManager mClipboardManager;

    /**
     * Icons, rows and labels are filled by bindViews; refreshColors tints the icons and labels,
     * and onClick handles taps on the rows.
     */
    public AppCompatImageView mDeleteIcon;
    public AppCompatImageView mSelectAllIcon;
    public AppCompatImageView mCopyIcon;
    public AppCompatImageView mPasteIcon;
    public AppCompatImageView mCutIcon;
    public LinearLayout mSelectAllLayout;
    public LinearLayout mCutLayout;
    public LinearLayout mCopyLayout;
    public LinearLayout mDeleteLayout;
    public LinearLayout mPasteLayout;
    public TextView mSelectAllLabel;
    public TextView mCutLabel;
    public TextView mCopyLabel;
    public TextView mDeleteLabel;
    public TextView mPasteLabel;

    public AMSettingPageSelectorView(final Context context) {
        super(context);
    }

    public AMSettingPageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMSettingPageSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void loadContent(final Context context) {
        // Order matters: the listener registration, showSelectionMenu and refreshColors below all
        // dereference fields that bindViews fills.
        bindViews();
        mSelectAllLayout.setOnClickListener(this);
        mCopyLayout.setOnClickListener(this);
        mCutLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        mPasteLayout.setOnClickListener(this);
        setupOptionSelector(context);

        // If the field already has selected text when the page opens, the cut row shows at once; a
        // null connection skips this.
        if (ime.getCurrentInputConnection() != null &&
                !TextUtils.isEmpty(ime.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES))) {
            showSelectionMenu();
        }
        refreshColors();
    }

    /**
     * Builds one color state list from the palette's content and disabled-content colors and
     * applies it to all five icons and labels; the menu background takes the palette background.
     * The option selector is not recolored here.
     */
    @SuppressLint("RestrictedApi")
    public void refreshColors() {
        findViewById(R.id.selector_menu_view).setBackgroundColor(palette.backgroundColor);
        AMSettingPalettesViewParam colors = palette;
        ColorStateList colorStateList = ListUtils.createColorStateList(
                colors.contentColor, colors.contentDisabledColor);
        mCutIcon.setSupportImageTintList(colorStateList);
        mDeleteIcon.setSupportImageTintList(colorStateList);
        mSelectAllIcon.setSupportImageTintList(colorStateList);
        mCopyIcon.setSupportImageTintList(colorStateList);
        mPasteIcon.setSupportImageTintList(colorStateList);
        mCutLabel.setTextColor(colorStateList);
        mCopyLabel.setTextColor(colorStateList);
        mPasteLabel.setTextColor(colorStateList);
        mDeleteLabel.setTextColor(colorStateList);
        mSelectAllLabel.setTextColor(colorStateList);
    }

    /**
     * Static forwarders used by the anonymous listeners and the runnable; each only calls the
     * matching method on the given page.
     */
    public static AMOptionSelectorView getOptionSelector(AMSettingPageSelectorView page) {
        return page.mOptionSelector;
    }

    public static void sendKeyFromMenu(AMSettingPageSelectorView page, int keyCode) {
        page.sendKeyAndRefresh(keyCode);
    }

    public static void showSelectionMenuFromView(AMSettingPageSelectorView page) {
        page.showSelectionMenu();
    }

    public static void hideSelectionMenuFromView(AMSettingPageSelectorView page) {
        page.hideSelectionMenu();
    }

    /**
     * Sends a down/up key pair, then after 100 ms decides the menu state, so the selection is read
     * in a later message rather than in the same call as the key.
     */
    public final void sendKeyAndRefresh(int keyCode) {
        ime.sendDownUpKeyEvents(keyCode);

        mOptionSelector.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cut row shows only while the center Shift toggle is on and the field reports
                // non-empty selected text. Example: Shift held and a D-pad move leaves "abc"
                // selected, so the menu shows; with Shift off it hides even if text is still
                // selected.
                if (getOptionSelector(AMSettingPageSelectorView.this).isMenuSelected()) {
                    InputConnection connection = ime.getCurrentInputConnection();
                    // A null connection counts as no selection, so the menu is hidden.
                    CharSequence selectedText = connection == null ? null : connection.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
                    Logger.logError("SettingPageBaseView", "selectedText = " + selectedText);
                    if (!TextUtils.isEmpty(selectedText)) {
                        showSelectionMenuFromView(AMSettingPageSelectorView.this);
                        return;
                    }
                }
                hideSelectionMenuFromView(AMSettingPageSelectorView.this);
            }
        }, 100L);
    }


    /**
     * If the system returns no clipboard manager, every code is ignored. Codes other than the four
     * cases throw IllegalArgumentException, so callers pass only these.
     */
    public void handleClipboardOperation(int keyCode) {
        if (mClipboardManager == null) {
            mClipboardManager = (ClipboardManager) ime
                    .getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (mClipboardManager != null) {
            CharSequence textBefore = null;
            CharSequence textAfter = null;
            int lenBefore = 0;
            int lenAfter = 0;
            CharSequence currentTextSelected ;
            ClipData clipData;
            switch (keyCode) {
                case -10029: // select all
                    // Reads up to 10 * 1024 = 10240 characters on each side of the cursor and
                    // selects from 0 to their sum. Example: 3 before and 5 after gives
                    // setSelection(0, 8). Text beyond that window stays unselected, and an empty
                    // field skips the call.
                    textBefore = ime.getCurrentInputConnection().getTextBeforeCursor(10 * 1024, 0);
                    textAfter = ime.getCurrentInputConnection().getTextAfterCursor(10 * 1024, 0);
                    lenBefore = textBefore == null ? 0 : textBefore.length();
                    lenAfter = textAfter == null ? 0 : textAfter.length();
                    if (lenBefore != 0 || lenAfter != 0) {
                        ime.getCurrentInputConnection().setSelection(0, lenBefore + lenAfter);
                    }
                    break;
                case -10028: // paste
                    // Only the first clip item is used; its text goes through ime.onTextInput, and
                    // then the menu is hidden. An empty or missing clip leaves the menu as it was.
                    clipData = mClipboardManager.getPrimaryClip();
                    if (clipData != null) {
                        ClipData.Item clipItem = clipData.getItemAt(0);
                        if (clipItem != null && !TextUtils.isEmpty(clipItem.getText())) {
                            ime.onTextInput(clipItem.getText().toString());
                            hideSelectionMenu();
                        }
                    }
                    break;
                // Cut shares the copy path. The selected text is placed on the clipboard as a
                // plain-text clip, then cut also sends DEL to remove it.
                case -10027: // cut
                case -10026: // copy
                    currentTextSelected = ime.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
                    if (!TextUtils.isEmpty(currentTextSelected)) {
                        clipData = ClipData.newPlainText("kiwi copy", currentTextSelected);
                        mClipboardManager.setPrimaryClip(clipData);
                    }
                    // DEL is sent for cut even when nothing was selected, since this check does
                    // not depend on the copy above.
                    if (keyCode == -10027) {
                        ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("The keycode " + keyCode + " is not covered by handleClipboardOperation!");
            }
        }
    }

    /**
     * Sizes the selector as a square from viewWidth minus one key width: 5/6 of that in landscape,
     * 3/4 in portrait. Example: viewWidth 1080 and key width 120 give 720 px in portrait and 800
     * px in landscape. If viewWidth is 0 or less, the layout size is left as it is.
     */
    @SuppressLint("ResourceType")
    public final void setupOptionSelector(final Context context) {
        mOptionSelector = findViewById(R.id.selector);
        Configuration config = getResources().getConfiguration();
        if (viewWidth > 0) {
            int selectorSize;
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                selectorSize = (int) ((viewWidth - getResources().getDimensionPixelSize(R.dimen.key_actual_width)) * 5.0F / 6.0F);
            } else {
                selectorSize = (int) ((viewWidth - getResources().getDimensionPixelSize(R.dimen.key_actual_width)) * 3.0F / 4.0F);
            }

            ViewGroup.LayoutParams params = mOptionSelector.getLayoutParams();
            params.height = selectorSize;
            params.width = params.height;
            mOptionSelector.setLayoutParams(params);
        }

        // One decoded arrow bitmap is shared by all four items. Each item has its own code and a
        // listener that sends one D-pad key through sendKeyFromMenu, which also schedules the menu
        // refresh.
        Bitmap arrowIcon = BitmapFactory.decodeResource(
                this.getResources(), R.drawable.ic_arrow);
        AMOptionSelectorView.MenuItem topMenuItem = new AMOptionSelectorView.MenuItem();
        topMenuItem.icon = arrowIcon;
        topMenuItem.code = -10023;
        topMenuItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyFromMenu(AMSettingPageSelectorView.this,KeyEvent.KEYCODE_DPAD_DOWN);
            }
        };

        mOptionSelector.addItem(topMenuItem);

        AMOptionSelectorView.MenuItem rightItem = new AMOptionSelectorView.MenuItem();
        rightItem.icon = arrowIcon;
        rightItem.code = -10024;
        rightItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyFromMenu(AMSettingPageSelectorView.this,KeyEvent.KEYCODE_DPAD_LEFT);
            }
        };
        mOptionSelector.addItem(rightItem);

        AMOptionSelectorView.MenuItem bottomMenuItem = new AMOptionSelectorView.MenuItem();
        bottomMenuItem.icon = arrowIcon;
        bottomMenuItem.code = -10022;
        bottomMenuItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyFromMenu(AMSettingPageSelectorView.this,KeyEvent.KEYCODE_DPAD_UP);
            }
        };
        mOptionSelector.addItem(bottomMenuItem);

        AMOptionSelectorView.MenuItem leftItem = new AMOptionSelectorView.MenuItem();
        leftItem.icon = arrowIcon;
        leftItem.code = -10021;
        leftItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyFromMenu(AMSettingPageSelectorView.this,KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        };
        mOptionSelector.addItem(leftItem);
        // The center button flips the selector's menu-selected flag. Turning it on sends a
        // Shift-left key down with no matching up; the next press sends the up. D-pad keys sent in
        // between arrive while Shift is down, which is how the arrows extend a selection.
        mOptionSelector.setCenterButton(context.getString(R.string.kbd_shift_steady), 0.33,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AMSettingPageSelectorView.getOptionSelector(AMSettingPageSelectorView.this)
                                .setCoreMenuSelect(
                                        !getOptionSelector(AMSettingPageSelectorView.this)
                                                .isMenuSelected());
                        if (getOptionSelector(AMSettingPageSelectorView.this).isMenuSelected()) {
                            long now = SystemClock.uptimeMillis();
                            ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(
                                    now,
                                    now,
                                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,
                                    0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                        } else {
                            long now = SystemClock.uptimeMillis();
                            ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(
                                    now,
                                    now,
                                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT,
                                    0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                        }
                    }
                });
        // These colors are set only here, from a grey resource, transparent and the palette, so a
        // later palette change reaches the selector only when setupOptionSelector runs again.
        mOptionSelector.setColors(
                ContextCompat.getColor(context, R.color.selector_light_grey),
                palette.contentColor,
                palette.contentColor,
                palette.contentColor,
                context.getResources().getColor(android.R.color.transparent),
                palette.contentColor,
                palette.contentColor,
                palette.backgroundColor
        );

    }

    /**
     * Must run before any method that touches these fields.
     */
    public final void bindViews() {
        mDeleteIcon = findViewById(R.id.ic_delete);
        mSelectAllIcon = findViewById(R.id.ic_select_all);
        mCopyIcon = findViewById(R.id.ic_copy);
        mPasteIcon = findViewById(R.id.ic_paste);
        mCutIcon = findViewById(R.id.ic_cut);
        mSelectAllLayout = findViewById(R.id.select_all_layout);
        mCutLayout = findViewById(R.id.cut_layout);
        mCopyLayout = findViewById(R.id.copy_layout);
        mDeleteLayout = findViewById(R.id.delete_layout);
        mPasteLayout = findViewById(R.id.paste_layout);
        mSelectAllLabel = findViewById(R.id.tv_select_all_label);
        mCutLabel = findViewById(R.id.tv_cut_label);
        mCopyLabel = findViewById(R.id.tv_copy_label);
        mDeleteLabel = findViewById(R.id.tv_delete_label);
        mPasteLabel = findViewById(R.id.tv_paste_label);
    }


    @Override
    public void onClick(View v) {
        // Cut and delete hide the menu because they remove the selection, while copy leaves it
        // open. Delete skips the clipboard and sends DEL directly. Paste hides the menu inside
        // handleClipboardOperation, and select-all shows the cut row only if the field now reports
        // selected text.
        switch (v.getId()) {
            case R.id.cut_layout:
                handleClipboardOperation(-10027);
                hideSelectionMenu();
                break;
            case R.id.copy_layout:
                handleClipboardOperation(-10026);
                break;
            case R.id.delete_layout:
                ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                hideSelectionMenu();
                break;
            case R.id.paste_layout:
                handleClipboardOperation(-10028);
                break;
            case R.id.select_all_layout:
                handleClipboardOperation(-10029);
                if (!TextUtils.isEmpty(ime.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES))) {
                    showSelectionMenu();
                }
                break;
        }
    }

    /**
     * Showing swaps the select-all row for the cut row.
     */
    public final void showSelectionMenu() {
        mCutLayout.setVisibility(View.VISIBLE);
        mSelectAllLayout.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public final void hideSelectionMenu() {
        // Acts only while the cut row is visible, so repeated calls change nothing.
        if (mCutLayout.getVisibility() == View.VISIBLE) {
            mCutLayout.setVisibility(View.GONE);
            mSelectAllLayout.setVisibility(View.VISIBLE);
        }
    }
}
