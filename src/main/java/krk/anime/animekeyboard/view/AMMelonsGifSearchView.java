/*
 * Shows a GIF search panel inside the keyboard: a themed text field, which the input service types
 * into through inputCharacter and deleteTextBeforeCursor, and a body that beginSearch fills with
 * results from the Giphy API. loadThemePalette works out the colours once, before the layout is
 * inflated and tinted. It takes them from the enabled theme's styled attributes or, for an
 * "sdcard" theme, from that theme's JSON file. performSearch shows the spinner and starts an
 * asynchronous search with a GifSearchCallback. The callback passes the response to onSearchResult
 * only if no newer search has started, and onSearchResult then installs a GifAdapter or shows the
 * empty layout. setInputService must be called before any button is clicked or a search begins,
 * because inputService is dereferenced directly.
 */
package krk.anime.animekeyboard.view;

import app.prefs.FeatureFlags;
import app.prefs.ListUtils;
import common.Logger;

import config.AppConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.background.NetworkUtils;

import com.android.inputmethod.keyboard.KeyThemeResources;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.google.gson.Gson;

import listeners.GifRecyclerListener;

import app.belrirel.GifAdapter;
import app.belrirel.GifHistoryStore;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;
import krk.anime.animekeyboard.AppResources;

import org.json.JSONObject;

public class AMMelonsGifSearchView extends LinearLayout {
    public LatinIME inputService;
    public AMSettingPalettesViewParam themePalette;
    /**
     * Created on the first performSearch from the "ApiKey" preference and then reused, so a key
     * changed later is not read again by this view.
     */
    public GPHApi giphyApi;

    /**
     * These three colours are written together at the end of loadThemePalette and read by the
     * constructor's tinting.
     */
    public int backgroundColor;
    public int contentColor;
    public int hintColor;
    public EditText searchField;
    public AppCompatImageView clearButton;
    public GifHistoryStore historyStore;
    public View bodyView;
    public RecyclerView gifList;
    public ProgressBar progressBar;
    public Button searchButton;
    public LinearLayout emptyLayout;
    public LinearLayout footerLayout;
    public ImageView poweredByLogo;
    public EditorInfo editorInfo;
    /**
     * Kept so the next performSearch can detach the previous GifRecyclerListener before attaching
     * a new one; without it, listeners would pile up on the same list.
     */
    private RecyclerView.OnScrollListener gifScrollListener;
    /**
     * Counts the searches performSearch has started; each GifSearchCallback copies it when
     * created, so a response to an earlier query sees a different value and is dropped.
     */
    private int searchGeneration;

    @SuppressLint("RestrictedApi")
    public AMMelonsGifSearchView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Must run before inflation and the tinting below, which read backgroundColor,
        // contentColor and hintColor as this call sets them.
        loadThemePalette(context);
        inflate(context, R.layout.am_melons_gif_search_view, this);

        searchField = findViewById(R.id.text_keyboard_text_field);
        AppCompatImageView backButton = findViewById(R.id.text_keyboard_back_button);
        clearButton = findViewById(R.id.text_keyboard_clear_button);

        bodyView = findViewById(R.id.ll_body_view);

        View closebutton = findViewById(R.id.btn_search_close);
        gifList = findViewById(R.id.rv_search_list);
        progressBar = findViewById(R.id.pb_progress_bar);
        searchButton = findViewById(R.id.btn_retry);

        emptyLayout = findViewById(R.id.empty_layout);

        footerLayout = findViewById(R.id.footer_layout);

        poweredByLogo = findViewById(R.id.iv_powered_by_giphy);


        // Shows the logo when the preference has never been written.
        Boolean isShowPoweredLogo = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsShowPoweredLogo", true);
        if (isShowPoweredLogo) {
            poweredByLogo.setVisibility(VISIBLE);
        } else {
            poweredByLogo.setVisibility(GONE);
        }
        bodyView.setBackgroundColor(backgroundColor);
        footerLayout.setBackgroundColor(backgroundColor);
        // the search bar above the keys, in the body's colour
        ((View) searchField.getParent()).setBackgroundColor(backgroundColor);

        // One tint list built from contentColor and hintColor is shared by the back and clear
        // icons.
        ColorStateList colorStateList = ListUtils.createColorStateList(contentColor, hintColor);
        backButton.setSupportImageTintList(colorStateList);
        clearButton.setSupportImageTintList(colorStateList);

        searchField.setTextColor(contentColor);
        searchField.setHintTextColor(hintColor);

        // Any failure here is swallowed, for example when the field does not exist, so
        // construction always continues.
        try {
            Field f = searchField.getClass().getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchField, contentColor);
        } catch (Exception ignored) {
        }

        TextView poweredTextView = findViewById(R.id.tv_powered_by_giphy);
        poweredTextView.setTextColor(contentColor);

        // Leaves search by clearing both mode flags, sending key code -14 to the input service,
        // hiding this view, emptying the field and restarting the input view with the stored
        // editorInfo. The back button below repeats these steps in the same order.
        closebutton.setOnClickListener(new OnClickListener() {
            @SuppressLint("RestrictedApi")
            public void onClick(View v) {
                MyKeyboardApplication.isInSearchMode = false;
                MyKeyboardApplication.isInTranslatorMode = false;
                inputService.onCodeInput(-14, -1, -1, false);
                setVisibility(GONE);
                searchField.setText("");
                AMMelonsGifSearchView.this.inputService.onStartInputView(AMMelonsGifSearchView.this.getEditorInfo(), false);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("RestrictedApi")
            public void onClick(View v) {
                MyKeyboardApplication.isInSearchMode = false;
                MyKeyboardApplication.isInTranslatorMode = false;
                inputService.onCodeInput(-14, -1, -1, false);
                setVisibility(GONE);
                searchField.setText("");
                AMMelonsGifSearchView.this.inputService.onStartInputView(AMMelonsGifSearchView.this.getEditorInfo(), false);
            }
        });

        // Tapping the field, and clearing it, both send key code -24 to the input service.
        searchField.setOnClickListener(v -> inputService.onCodeInput(-24, -1, -1, false));

        clearButton.setOnClickListener(v -> {
            searchField.setText("");
            inputService.onCodeInput(-24, -1, -1, false);
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button shows only while the field holds text, so each setText("")
                // elsewhere in this class also hides it.
                if (TextUtils.isEmpty(charSequence)) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Built on the application's default preferences and handed to every GifAdapter that
        // onSearchResult creates.
        historyStore = new GifHistoryStore(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
    }

    public AMMelonsGifSearchView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Works like backspace on the search field. A non-empty selection is removed whole; otherwise
     * the one char before the caret goes, and at position 0 nothing changes. Example: "cats" with
     * the caret at 4 becomes "cat".
     */
    public void deleteTextBeforeCursor() {
        int start = searchField.getSelectionStart();
        int end = searchField.getSelectionEnd();
        Editable s = searchField.getText();
        if (start != end) {
            s.replace(start, end, "");
        } else {
            if (start > 0) {
                s.delete(start - 1, start);
            }
        }
    }

    @SuppressLint("ResourceType")
    public final void loadThemePalette(Context context) {
        AMKeyboardThemeAddOn theme = MyKeyboardApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        // The fallback theme supplies defaults for colour attributes. A zero palette resource id
        // means the enabled theme defines no palette, and fixed app colours are used instead.
        AMKeyboardThemeAddOn defaultTheme = MyKeyboardApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();
        boolean hasCustomPalette = theme.getSettingPaletteViewResId() != 0;
        themePalette = new AMSettingPalettesViewParam();
        // Both normal background colours come from app resources, whatever the theme.
        themePalette.darkNormalBackgroundColor = context.getResources().getColor(R.color.setting_view_background_color);
        themePalette.lightNormalBackgroundColor = context.getResources().getColor(R.color.setting_view_background_normal_light);
        if (hasCustomPalette) {
            Context themeContext = theme.getPackageContext();
            // The enabled theme lives in its own package, so the local styleable is mapped to that
            // package's attribute ids before reading.
            TypedArray a = themeContext.obtainStyledAttributes(theme.getSettingPaletteViewResId(), theme.getResourceMapping().getRemoteStyleableArrayFromLocal(AppResources.ThemeStyleable.SettingPaletteView));
            TypedArray defaultStyleable = defaultTheme.getPackageContext().obtainStyledAttributes(defaultTheme.getSettingPaletteViewResId(), AppResources.ThemeStyleable.SettingPaletteView);
            // Attribute 0 is read as the background colour and attribute 1 as the content colour.
            // Both arrays are recycled straight after, so no further reads may follow them.
            themePalette.backgroundColor = FeatureFlags.getColor(a, defaultStyleable, 0, 0);
            themePalette.contentColor = FeatureFlags.getColor(a, defaultStyleable, 1, 0);
            a.recycle();
            defaultStyleable.recycle();
        } else {
            themePalette.backgroundColor = context.getResources().getColor(R.color.keyboard_background);
            themePalette.contentColor = context.getResources().getColor(android.R.color.black);
        }

        // Keeps the content colour's RGB and replaces only its alpha: 0x7F for disabled, 0x80 for
        // pressed. Example: opaque black 0xFF000000 gives 0x7F000000 and 0x80000000.
        themePalette.contentDisabledColor = (0x7F << 24) | (themePalette.contentColor & 0x00FFFFFF);
        themePalette.contentPressedColor = (0x80 << 24) | (themePalette.contentColor & 0x00FFFFFF);

        // The locals start from the palette, so a failure anywhere in the "sdcard" branch leaves
        // these values in place.
        int bgColor = themePalette.backgroundColor;
        int hColor = themePalette.contentDisabledColor;
        int ctnColor = themePalette.contentColor;
        if (theme.from.equals("sdcard")) {
            String themeDir = theme.themePath;
            AThemeSdCard themeSDCard;
            try {
                // If the JSON file cannot be read or parsed, the shared AppConfig.sdCardTheme is
                // used instead and the error message is logged.
                themeSDCard = readThemeJsonFile(themeDir);
            } catch (Exception e) {
                themeSDCard = AppConfig.sdCardTheme;
                Log.v("asd", e.getMessage());
            }


            try {
                TypedValue m = new TypedValue();
                m.density = NetworkUtils.getDensityDpi(context);
                KeyThemeResources.BackgroundParams keyboardColors = new KeyThemeResources.BackgroundParams(themeDir);
                // The assignments run in order. If the content colour string fails to parse,
                // bgColor already holds the theme value while hColor and ctnColor keep the palette
                // values.
                bgColor = Color.parseColor(themeSDCard.paletteBgColor);
                int colorOfD2 = Color.parseColor(themeSDCard.paletteContentColor);
                // The hint colour comes from the content colour: lightened by 0.2 when
                // NetworkUtils judges it dark, darkened by 0.4 otherwise.
                hColor = NetworkUtils.isDarkColor(colorOfD2) ? NetworkUtils.lightenColor(colorOfD2, 0.2F) : NetworkUtils.darkenColor(colorOfD2, 0.4F);
                ctnColor = Color.parseColor(themeSDCard.paletteContentColor);
            } catch (Exception ignored) {
            }
        }

        // The fields are written only here, after every fallback, so the three always come from
        // the same pass.
        backgroundColor = bgColor;
        hintColor = hColor;
        contentColor = ctnColor;
    }

    /**
     * Reads the palette settings of an SD card theme from its JSON file.
     */
    private AThemeSdCard readThemeJsonFile(String themeDir) throws Exception {
        // themeDir is joined to the file name without a separator, so one of the two must supply
        // it.
        File themeFile = new File(themeDir + AppConfig.themeFileName);
        FileInputStream inputStream = new FileInputStream(themeFile);
        FileChannel fileChannel = inputStream.getChannel();
        // Maps the whole file read-only and decodes it with the platform default charset. The
        // JSONObject step rejects text that is not a JSON object before Gson fills AThemeSdCard.
        MappedByteBuffer mappedBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, fileChannel.size());
        String content = Charset.defaultCharset().decode(mappedBuffer).toString();
        inputStream.close();
        JSONObject json = new JSONObject(content);
        return new Gson().fromJson(json.toString(), AThemeSdCard.class);
    }

    public void inputCharacter(int keyCode) {
        // The key code is a Unicode code point; values above 0xFFFF become a surrogate pair.
        String t = new String(Character.toChars(keyCode));
        int start = searchField.getSelectionStart();
        int end = searchField.getSelectionEnd();
        Editable s = searchField.getText();
        // Inserts at the caret, or replaces the selection. Example: "dog" with 1..3 selected and
        // the code point of 'a' becomes "da".
        if (start == end) {
            s.insert(start, t);
        } else {
            s.replace(start, end, t);
        }
    }

    public final void performSearch(String query, RecyclerView gifList, ProgressBar progressBar, LinearLayout emptyLayout) {
        // Only the spinner shows while the request runs; onSearchResult decides later whether the
        // list or the empty layout comes back.
        gifList.setVisibility(View.GONE);
        progressBar.setVisibility(VISIBLE);
        emptyLayout.setVisibility(GONE);
        RequestManager glideRequests = Glide.with(getContext());
        if (gifScrollListener != null) {
            gifList.removeOnScrollListener(gifScrollListener);
        }
        gifScrollListener = new GifRecyclerListener(glideRequests);
        gifList.addOnScrollListener(gifScrollListener);
        // Two columns normally and four in landscape; any failure reading the configuration keeps
        // two.
        int colCount = 2;
        try {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                colCount = 4;
            }
        } catch (Exception e) {
        }
        gifList.setLayoutManager(new StaggeredGridLayoutManager(colCount, StaggeredGridLayoutManager.VERTICAL));
        if (giphyApi == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            giphyApi = new GPHApiClient(sp.getString("ApiKey", ""));
        }

        // Must come before the callback is built, because the callback captures the counter when
        // it is created. Reversed, the new callback would hold the old value and its own result
        // would be dropped.
        searchGeneration++;
        GifSearchCallback gifSearchCallback = new GifSearchCallback(emptyLayout, progressBar, gifList, glideRequests);
        // Asks for up to 60 GIFs matching the query; the response arrives later through
        // gifSearchCallback.
        giphyApi.search(query, MediaType.gif, 60, null, null, null, gifSearchCallback).isDone();
    }

    public void focusSearchField() {
        searchField.setFocusable(true);
        searchField.setFocusableInTouchMode(true);
        searchField.requestFocus();
    }


    public void setEditorInfo(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
    }

    /**
     * Does nothing for an empty query. Otherwise it shows the body, points the retry button at
     * this same query and starts the search.
     */
    public void beginSearch() {
        String query = searchField.getText().toString();
        if (!TextUtils.isEmpty(query)) {
            bodyView.setVisibility(VISIBLE);


            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performSearch(query, gifList, progressBar, emptyLayout);
                }
            });
            performSearch(query, gifList, progressBar, emptyLayout);
            Bundle b = new Bundle();
            b.putString("name", query);
            String editorPackage = this.inputService.getCurrentInputEditorInfo() != null ? this.inputService.getCurrentInputEditorInfo().packageName : null;
            b.putString("session", editorPackage);

        }
    }

    /**
     * Carries one search's views and RequestManager to onSearchResult, together with the
     * generation it belongs to.
     */
    public final class GifSearchCallback implements CompletionHandler {
        public final LinearLayout layout;
        public final ProgressBar bar;
        public final RecyclerView recycler;
        public final RequestManager manager;
        /**
         * This initializer runs when the callback is constructed, copying searchGeneration at that
         * moment.
         */
        private final int generation = searchGeneration;

        public GifSearchCallback(LinearLayout newLayout, ProgressBar newBar, RecyclerView newRecycler, RequestManager newManager) {
            layout = newLayout;
            bar = newBar;
            recycler = newRecycler;
            manager = newManager;
        }

        @Override
        public void onComplete(Object o, Throwable throwable) {
            // A newer performSearch has run since this one, so this stale response must not
            // replace the newer list.
            if (generation != searchGeneration) {
                return;
            }
            // The result object is cast to ListMediaResponse; a null result passes through as
            // null.
            onSearchResult(layout, bar, recycler, manager, (ListMediaResponse) o, throwable);
        }
    }

    /**
     * Unlike the close and back buttons, this sends no key code and does not restart the input
     * view.
     */
    public void hideSearch() {
        MyKeyboardApplication.isInSearchMode = false;
        MyKeyboardApplication.isInTranslatorMode = false;
        setVisibility(GONE);
        searchField.setText("");
    }

    @SuppressLint("WrongConstant")
    public final void onSearchResult(LinearLayout layout, ProgressBar bar, RecyclerView recycler, RequestManager manager, ListMediaResponse o, Throwable throwable) {
        // Any non-null data list counts as success, even an empty one, which shows an empty grid
        // rather than the empty layout. A null response or data shows the empty layout; the
        // throwable is not inspected.
        if (o != null && o.getData() != null) {
            Logger.logError("sss", "result size = " + o.getData().size());
            recycler.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            // A fresh adapter is made for each result. It gets the input service, editor info,
            // history store, theme palette and the RequestManager created for this search.
            recycler.setAdapter(new GifAdapter(
                    getContext(), o.getData(), inputService, getEditorInfo(), historyStore, themePalette, manager));
        } else {
            layout.setVisibility(VISIBLE);
            bar.setVisibility(GONE);

        }
    }

    /**
     * Reserves the body's height but leaves it INVISIBLE, so it still takes up space until
     * beginSearch makes it visible.
     */
    public void setBodyHeight(int height) {
        ViewGroup.LayoutParams params = bodyView.getLayoutParams();
        params.height = height;
        bodyView.setLayoutParams(params);
        bodyView.setVisibility(View.INVISIBLE);

    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public void setInputService(LatinIME inputService) {
        this.inputService = inputService;
    }
}
