/*
 * Keyboard-embedded translation panel: the user types into its own EditText, picks source and
 * target languages by display name, and taps translate to send the text over HTTP on an AsyncTask
 * and commit the result through the input method. Theme colours are worked out by applyTheme
 * before the layout is inflated, from an external theme package, built-in resources or an sdcard
 * JSON file, and are then applied to the views in the constructor. Chosen languages live in
 * default shared preferences under transInLang and transOutLang and become language codes only
 * when a request is built. setInputService and setEditorInfo must be called before the close
 * buttons or the input field are used, since those listeners call into the stored LatinIME and
 * EditorInfo.
 */
package krk.anime.animekeyboard.translator;

import app.prefs.FeatureFlags;
import app.prefs.ListUtils;

import config.AppConfig;

import app.background.NetworkUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import com.android.inputmethod.keyboard.KeyThemeResources;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.google.gson.Gson;

import androidx.annotation.RequiresApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.AddOn;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import translatorlangs.LanguageAdapter;

public class AMTranslatorView extends LinearLayout {
    /**
     * Filled by applyTheme, which runs before inflation; the constructor then pushes them onto the
     * views. hintColor is the content colour at half alpha unless an sdcard theme derives it.
     */
    public int backgroundColor, contentColor, hintColor;
    public EditText inputEditText;
    public AppCompatImageView clearButton;
    public View bodyView;

    public SharedPreferences prefs;
    public TextView inLangView, outLangView;

    public Context context;
    public LanguageAdapter languageAdapter;
    public String[] languages;
    public ImageView swapButton;
    public ImageView translateButton;

    public ProgressBar progressBar;
    /**
     * Holds the joined text of the latest translation response; it is assigned even when that text
     * turns out empty.
     */
    public String translatedText;
    public EditorInfo editorInfo;
    /**
     * Set through setInputService; the close, back, clear and input-field listeners call it, so it
     * must be set before the panel is shown.
     */
    public LatinIME inputService;
    public AMSettingPalettesViewParam palettesViewParam;
    public RelativeLayout backgroundLayout;

    public AMTranslatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Static accessors used by the listeners below.
    public static EditorInfo editorInfoOf(AMTranslatorView view) {
        return view.editorInfo;
    }

    public static LatinIME inputServiceOf(AMTranslatorView view) {
        return view.inputService;
    }

    public static EditText inputEditTextOf(AMTranslatorView view) {
        return view.inputEditText;
    }

    /**
     * Lets the translate listener turn a stored display name such as "French" into "fr" through
     * toLanguageCode.
     */
    public static String languageCodeOf(AMTranslatorView view, String lang) {
        return view.toLanguageCode(lang);
    }

    @SuppressLint("RestrictedApi")
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public AMTranslatorView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // applyTheme runs before inflate because it only fills the colour fields and
        // palettesViewParam; those colours are applied to the views further down, once they exist.
        applyTheme(context);
        inflate(context, R.layout.translator_screen, this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        inputEditText = (EditText) findViewById(R.id.translator_input);

        AppCompatImageView backButton = (AppCompatImageView) findViewById(R.id.translator_back);
        clearButton = (AppCompatImageView) findViewById(R.id.translator_clear_input);

        bodyView = findViewById(R.id.translator_body);

        View upperHall = findViewById(R.id.translator_upper_hall);

        backgroundLayout = (RelativeLayout) findViewById(R.id.translator_base);

         swapButton = (ImageView) findViewById(R.id.translator_swap);

         progressBar = (ProgressBar) findViewById(R.id.translate_refresh);
         translateButton = (ImageView) findViewById(R.id.translator_translate);

        inLangView = (TextView) findViewById(R.id.translator_in_lang);
        outLangView = (TextView) findViewById(R.id.translator_out_lang);

        // Both labels start from the saved languages, defaulting to "English", shortened by
        // setAbbreviatedText.
        setAbbreviatedText(inLangView, prefs.getString("transInLang", "English"));
        setAbbreviatedText(outLangView, prefs.getString("transOutLang", "English"));

        setTranslateButtonVisible(true);

        languages = getResources().getStringArray(R.array.languages);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(languages));
        languageAdapter = new LanguageAdapter(context, list);

        languageAdapter.reset();

        inLangView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter is told which side it serves ("in" or "out"); after a pick,
                // InLangClickListener reads the choice back from the "lastSel" preference.
                languageAdapter.show(inLangView, "in", new InLangClickListener(), prefs);
            }
        });

        outLangView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                languageAdapter.show(outLangView, "out", new OutLangClickListener(), prefs);
            }
        });
        swapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exchanges the two stored names and labels, e.g. in=English, out=Japanese becomes
                // in=Japanese, out=English. Each put uses commit, so both writes finish
                // synchronously before the click returns.
                String inlang =   prefs.getString("transInLang","English");
                String outlang =   prefs.getString("transOutLang","English");

                setAbbreviatedText(inLangView,outlang);
                setAbbreviatedText(outLangView,inlang);

                prefs.edit().putString("transInLang",outlang).commit();
                prefs.edit().putString("transOutLang",inlang).commit();

            }
        });

         translateButton.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {

                 // With no network a toast is shown and no request is made; with network, blank or
                 // whitespace-only input does nothing.
                 if(NetworkUtils.isNetworkAvailable(context)){
                     String input = inputEditTextOf(AMTranslatorView.this).getText().toString();

                     if(!input.trim().equals("")){
                         // Codes are looked up from the stored names at tap time, so a swap or
                         // pick made just before tapping is used.
                         String inlang = languageCodeOf(AMTranslatorView.this,prefs.getString("transInLang","English"));
                         String outlang = languageCodeOf(AMTranslatorView.this,prefs.getString("transOutLang","English"));

                         translate(input,inlang,outlang);

                     }

                 }else{
                     Toast.makeText(context, "No internet..!", Toast.LENGTH_SHORT).show();
                 }

             }
         });
        bodyView.setBackgroundColor(backgroundColor);

        backgroundLayout.setBackgroundColor(backgroundColor);


        // The back and clear icons share one tint list built from the content and hint colours.
        ColorStateList colorStateList =
                ListUtils.createColorStateList(contentColor, hintColor);
        backButton.setSupportImageTintList(colorStateList);
        clearButton.setSupportImageTintList(colorStateList);
        inputEditText.setTextColor(contentColor);
        inputEditText.setHintTextColor(hintColor);
        try {
            // On API 29 and above the cursor drawable is tinted with the content colour. If that
            // fails, the exception is swallowed and the cursor keeps its default look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Drawable cursor = inputEditText.getTextCursorDrawable();
                if (cursor != null) {
                    cursor = cursor.mutate();
                    cursor.setTint(contentColor);
                    inputEditText.setTextCursorDrawable(cursor);
                }
            }
        } catch (Exception ignored) {}


        inLangView.setTextColor(contentColor);
        outLangView.setTextColor(contentColor);

        swapButton.setColorFilter(contentColor);
        translateButton.setColorFilter(contentColor);


        upperHall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the panel: clears both mode flags, sends key code -14 to the input
                // service, hides this view, empties the input and restarts the input view with the
                // saved EditorInfo so the keyboard returns to the original field.
                MyKeyboardApplication.isInSearchMode = false;
                MyKeyboardApplication.isInTranslatorMode = false;

                inputServiceOf(AMTranslatorView.this).onCodeInput(-14, -1, -1, false);

                setVisibility(GONE);
                inputEditTextOf(AMTranslatorView.this).setText("");
                inputServiceOf(AMTranslatorView.this).onStartInputView(editorInfoOf(AMTranslatorView.this), false);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same close sequence as the upper area above.
                MyKeyboardApplication.isInSearchMode = false;
                MyKeyboardApplication.isInTranslatorMode = false;

                inputServiceOf(AMTranslatorView.this).onCodeInput(-14, -1, -1, false);

                setVisibility(GONE);
                inputEditTextOf(AMTranslatorView.this).setText("");
                inputServiceOf(AMTranslatorView.this).onStartInputView(editorInfoOf(AMTranslatorView.this), false);
            }
        });

        inputEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field sends key code -999 to the input service; the clear button
                // sends the same code after emptying the text.
                inputServiceOf(AMTranslatorView.this).onCodeInput(-999, -1, -1, false);
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditTextOf(AMTranslatorView.this).setText("");
                inputServiceOf(AMTranslatorView.this).onCodeInput(-999, -1, -1, false);
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field holds text; any setText("")
                // elsewhere hides it again through this watcher.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void deleteText(){
        final int selectionStart = inputEditText.getSelectionStart();
        final int selectionEnd = inputEditText.getSelectionEnd();
        final Editable editable = inputEditText.getText();
        // With a selection the whole range is removed; otherwise the one char before the cursor
        // goes, and at position 0 with no selection nothing changes.
        if (selectionStart != selectionEnd) {
            editable.replace(selectionStart, selectionEnd, "");
        } else if (selectionStart > 0) {
            editable.delete(selectionStart - 1, selectionStart);
        }
    }
    public final void applyTheme(Context context) {
        // themeAddOn is the enabled theme and builtinAddOn the fallback; a theme counts as
        // external when its palette style resource id is not 0.
        final AMKeyboardThemeAddOn themeAddOn = MyKeyboardApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        final AMKeyboardThemeAddOn builtinAddOn = MyKeyboardApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();
        final boolean isExternalTheme = themeAddOn.getSettingPaletteViewResId() != 0;

         palettesViewParam = new AMSettingPalettesViewParam();

            // Both normal background colours come from local resources whatever theme is active.
            palettesViewParam.darkNormalBackgroundColor = context.getResources().getColor(R.color.color_bg_dark_layout);
            palettesViewParam.lightNormalBackgroundColor = context.getResources().getColor(R.color.color_bg_light_layout);


        if (isExternalTheme) {
            final Context remoteContext = themeAddOn.getPackageContext();

            final int remoteStyleId = themeAddOn.getSettingPaletteViewResId();
            final AddOn.AddOnResourceMapping resourceMapping = themeAddOn.getResourceMapping();
            // The remote attributes are read through the add-on's resource mapping, which converts
            // the local styleable indices to the remote package's; the built-in array ai is passed
            // alongside a to FeatureFlags.getColor with a default of 0, and both arrays are
            // recycled after use.
            final TypedArray a = remoteContext.obtainStyledAttributes(remoteStyleId,
                   resourceMapping.getRemoteStyleableArrayFromLocal(R.styleable.SettingPaletteView));

            final TypedArray ai = builtinAddOn.getPackageContext().obtainStyledAttributes(
                    builtinAddOn.getSettingPaletteViewResId(), R.styleable.SettingPaletteView);

            //now loading the colors.
            palettesViewParam.backgroundColor = FeatureFlags.getColor(a, ai, R.styleable.SettingPaletteView_settingPaletteBackgroundColor, 0);
            palettesViewParam.contentColor =
                    FeatureFlags.getColor(a, ai, R.styleable.SettingPaletteView_settingPaletteContentColor, 0);
            a.recycle();
            ai.recycle();
        } else {

                // Without an external palette, the background is the material dark layout colour
                // and the content colour is black.
                palettesViewParam.backgroundColor = context.getResources().getColor(R.color.color_bg_material_dark_layout);
                palettesViewParam.contentColor = context.getResources().getColor(android.R.color.black);

        }
        // Keeps the RGB bits and replaces only the alpha byte: for black content 0xFF000000,
        // disabled becomes 0x7F000000 (alpha 127) and pressed 0x80000000 (alpha 128).
        palettesViewParam.contentDisabledColor = (palettesViewParam.contentColor & 0x00FFFFFF) | 0x7F000000;
        palettesViewParam.contentPressedColor = (palettesViewParam.contentColor & 0x00FFFFFF) | 0x80000000;



        backgroundColor = palettesViewParam.backgroundColor;
        // The hint uses the disabled colour, so by default hint text is the content colour at
        // about half opacity.
        hintColor =palettesViewParam.contentDisabledColor;
        contentColor = palettesViewParam.contentColor;



        // sdcard themes read their palette colours from a JSON file
        if (themeAddOn.from.equals("sdcard")){
            // The file path is the theme directory joined directly with AppConfig.themeFileName;
            // no separator is added, so the two must together form a full path.
            String themePath = themeAddOn.themePath;
            String filePath = themePath + AppConfig.themeFileName;

            // card starts as AppConfig.sdCardTheme and is replaced only if the file is read and
            // parsed; on any failure the earlier value feeds the colour step below.
            AThemeSdCard card = AppConfig.sdCardTheme;
            try {

                File file = new File(filePath);
                FileInputStream stream = new FileInputStream(file);

                FileChannel jsonChannel = stream.getChannel();

                // The whole file is mapped read-only and decoded with the platform default
                // charset; it is parsed as a JSONObject first, so text that is not valid JSON
                // throws before Gson is reached.
                MappedByteBuffer jsontext = jsonChannel.map(FileChannel.MapMode.READ_ONLY, 0, jsonChannel.size());

                Charset charset = Charset.defaultCharset();

                String content;

                content = charset.decode(jsontext).toString();

                stream.close();

                JSONObject json;

                json = new JSONObject(content);

                card = new Gson().fromJson(json.toString(), AThemeSdCard.class);

            } catch (Exception e) {
                Log.v("asd", e.getMessage());
            }


            try {

                TypedValue densityValue = new TypedValue();
                densityValue.density = NetworkUtils.getDensityDpi(context);

                KeyThemeResources.BackgroundParams keyBackgroundParam = new KeyThemeResources.BackgroundParams(themePath
                );

                 // A colour string that is null or malformed aborts the rest of this block:
                 // colours assigned before the failure keep their new values and the rest keep
                 // those set above, e.g. a bad paletteContentColor updates only the background.
                 backgroundColor = Color.parseColor(card.paletteBgColor);

                int CustomHintTextColor = Color.parseColor(card.paletteContentColor);


                // The hint is a shade of the content colour moved away from it: a dark content
                // colour is lightened by 0.2, a light one darkened by 0.4.
                if (NetworkUtils.isDarkColor(CustomHintTextColor)) {
                    hintColor = NetworkUtils.lightenColor(CustomHintTextColor, 0.2f);
                }else {
                    hintColor = NetworkUtils.darkenColor(CustomHintTextColor, 0.4f);
                }


                contentColor = Color.parseColor(card.paletteContentColor);


            } catch (Exception ignored) {

            }
        }

    }
    /**
     * The key code is a Unicode code point; values above 0xFFFF become a surrogate pair. The
     * character replaces a selection or is inserted at the cursor.
     */
    public void insertChar(int unicode){
        CharSequence ch = new String(Character.toChars(unicode));
        final int selectionStart = inputEditText.getSelectionStart();
        final int selectionEnd = inputEditText.getSelectionEnd();

        final Editable editable = inputEditText.getText();

        if (selectionStart == selectionEnd) {
            editable.insert(selectionStart, ch);
        } else {
            editable.replace(selectionStart, selectionEnd, ch);
        }

    }

    public void translate(String input, String inlang, String outlang) {


       try {
           // Hides the translate button and shows the progress bar before building the request;
           // the button comes back in onPostExecute, or right here if building fails.
           setTranslateButtonVisible(false);
      String prettyInput = URLEncoder.encode(input,"UTF-8");



        // The input is URL-encoded, so "hi there" is sent as q=hi+there, while sl and tl carry the
        // codes from toLanguageCode.
        String urlLink = context.getString(R.string.translate_url) + "?client=gtx&sl="
                + inlang + "&tl=" + outlang + "&dt=t&ie=UTF-8&oe=UTF-8&q=" + prettyInput;


        // The request runs on a background thread; onPostExecute then handles the result on the UI
        // thread.
        new TranslateTask().execute(urlLink);

        } catch (Exception e) {
           setTranslateButtonVisible(true);

       }

    }
    public class TranslateTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... urls) {
            // Only the first URL is used; execute is always given exactly one.
            return fetchUrl(urls[0]);
        }

        @Override
        public void onPostExecute(String result) {

            // fetchUrl returns exactly this text when the request throws, which shows the
            // network-failure toast. A non-200 reply yields an empty string instead, which fails
            // JSONArray parsing below and shows the generic error toast.
            if (result.equals("[\"ERROR\"]")) {

               setTranslateButtonVisible(true);
                Toast.makeText(context, context.getResources().getString(R.string.network_connection_failed), Toast.LENGTH_LONG).show();

            } else {
                try {
                    JSONArray array = new JSONArray(result);
                  String  restext = "";
                    // Reads the first element as a list of segments and joins element 0 of each,
                    // e.g. [[["Hola","Hello"],[" mundo"," world"]]] gives "Hola mundo".
                    for (int i = 0; i < array.getJSONArray(0).length(); i++) {



                        restext += array.getJSONArray(0).getJSONArray(i).getString(0);

                    }


                    translatedText = restext;
                    if (restext.length() == 0 || translatedText.isEmpty()) {
                        Toast.makeText(context, "Error in Translating, Please Try Again!", Toast.LENGTH_SHORT).show();
                    } else {

                        translatedText = restext;
                      // The text is committed through the static LatinIME.lIme, not the
                      // inputService field; clearing the input afterwards also hides the clear
                      // button.
                      LatinIME.lIme.onTextInput(restext);

                       inputEditTextOf(AMTranslatorView.this).setText("");
                    }

                } catch (Exception e) {
                    Log.d("JSONFeedTask", e.getLocalizedMessage());
                    Toast.makeText(context, "Error in Translating, Please Try Again!", Toast.LENGTH_SHORT).show();
                }
                // The button is restored whether parsing succeeded or not.
                setTranslateButtonVisible(true);
            }
        }
    }
    public String fetchUrl(String url) {

        // Blocks until the reply is read, so it must run off the main thread as TranslateTask
        // does. Lines are joined without line breaks; a non-200 status only logs and returns an
        // empty string, and any exception appends the error marker that onPostExecute checks.
        StringBuilder textBuilder = new StringBuilder();
        HttpClient client = null;
        try {

            client = new DefaultHttpClient();
            HttpResponse response = client.execute(new HttpGet(url));
            StatusLine searchStatus = response.getStatusLine();
            if (searchStatus.getStatusCode() == 200) {
                InputStream content = response.getEntity().getContent();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        textBuilder.append(line);
                    }
                } finally {
                    content.close();
                }

            } else {
                Log.d("JSON", "Failed to download file");
            }

        } catch (Exception e) {
            Log.d("readJSONFeed", e.getLocalizedMessage());
            textBuilder.append("[\"ERROR\"]");
        } finally {
            if (client != null) {
                // Once a client exists, its connection manager is shut down on every path, success
                // or failure.
                client.getConnectionManager().shutdown();
            }
        }
        return textBuilder.toString();
    }
    public void focusInput() {
        // The field is made focusable in both modes before focus is requested.
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
    }
    public final String toLanguageCode(String lang) {
        // Maps display names from the languages array to request codes, e.g. "Chinese" to "zh-CN"
        // and "Taiwanese" to "zh-TW"; "English" and any unlisted name fall through to "en".
        switch (lang) {
            case "Arabic":
                return "ar";
            case "Bengali":
                return "bn-IN";
            case "Bulgarian":
                return "bg";
            case "Burmese":
                return "my";
            case "Catalan":
                return "ca";
            case "Chinese":
                return "zh-CN";
            case "Czech":
                return "cs";
            case "Danish":
                return "da";
            case "Dutch":
                return "nl";
            case "Estonian":
                return "et";
            case "Filipino":
                return "fil";
            case "Finnish":
                return "fi";
            case "French":
                return "fr";
            case "German":
                return "de";
            case "Greek":
                return "el";
            case "Gujarati":
                return "gu-IN";
            case "Haitian Creole":
                return "ht";
            case "Hebrew":
                return "he";
            case "Hindi":
                return "hi";
            case "Hungarian":
                return "hu";
            case "Indonesian":
                return "id";
            case "Italian":
                return "it";
            case "Japanese":
                return "ja";
            case "Kannada":
                return "kn-IN";
            case "Khmer":
                return "km-KH";
            case "Korean":
                return "ko";
            case "Latvian":
                return "lv";
            case "Lithuanian":
                return "lt";
            case "Malay":
                return "ms";
            case "Malayalam":
                return "ml-IN";
            case "Marathi":
                return "mr-IN";
            case "Nepali":
                return "ne-NP";
            case "Norwegian":
                return "no";
            case "Persian":
                return "fa";
            case "Polish":
                return "pl";
            case "Portuguese":
                return "pt";
            case "Punjabi":
                return "pa";
            case "Romanian":
                return "ro";
            case "Russian":
                return "ru";
            case "Slovak":
                return "sk";
            case "Slovenian":
                return "sl";
            case "Spanish":
                return "es";
            case "Swedish":
                return "sv";
            case "Tamil":
                return "ta-IN";
            case "Telugu":
                return "te-IN";
            case "Thai":
                return "th";
            case "Taiwanese":
                return "zh-TW";
            case "Turkish":
                return "tr";
            case "Ukrainian":
                return "uk";
            case "Urdu":
                return "ur-IN";
            case "Vietnamese":
                return "vi";
            default:
                return "en";
        }
    }

    public void setEditorInfo(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
    }

    public void setAbbreviatedText( TextView textView,String languageString) {

        String rawText = languageString;
        String refinedText = "";

        // Names longer than 8 chars keep their first 7 plus "..": "Portuguese" (10) becomes
        // "Portugu..", while "Japanese" (8) is shown whole.
        if (rawText.length() > 8) {

            refinedText = rawText.substring(0,7)+"..";

        } else {
            refinedText = rawText;
        }

        textView.setText(refinedText);
    }


    public void setTranslateButtonVisible( boolean state){


      if(state){
          progressBar.setVisibility(View.GONE);
          translateButton.setVisibility(View.VISIBLE);
      }else{
          progressBar.setVisibility(View.VISIBLE);
          translateButton.setVisibility(View.GONE);
      }
    }

    public class OutLangClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Takes the language the adapter left under "lastSel" (default "English"), saves it as
            // the target and shows it shortened, then resets the adapter.
            String tmp = prefs.getString("lastSel", "English");
            prefs.edit().putString("transOutLang", tmp).commit();
            outLangView.setText(tmp);
            setAbbreviatedText(outLangView,tmp);
            languageAdapter.reset();
        }
    }

    public class InLangClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Same as the target listener, but for the source language under transInLang.
            String tmp = prefs.getString("lastSel", "English");
            prefs.edit().putString("transInLang", tmp).commit();
            inLangView.setText(tmp);
            setAbbreviatedText(inLangView,tmp);
            languageAdapter.reset();


        }
    }

    public void close() {
        // Same hiding and clearing as the back button but without calling the input service; an
        // adapter reset failure is ignored so closing always completes.
        MyKeyboardApplication.isInSearchMode = false;
        MyKeyboardApplication.isInTranslatorMode = false;

        setVisibility(GONE);
        inputEditText.setText("");
        try {
            if (languageAdapter != null) {
                languageAdapter.reset();
            }
        } catch (Exception ignored) {}
    }

    public void setBodyHeight(int height) {
        ViewGroup.LayoutParams lp = bodyView.getLayoutParams();
        lp.height = height;
        bodyView.setLayoutParams(lp);
        // INVISIBLE keeps the given height reserved in the layout while hiding the body's content.
        bodyView.setVisibility(INVISIBLE);
    }

    public void setInputService( LatinIME inputService) {
        // Needed before any close, clear or input-field click, since those listeners call this
        // service.
        this.inputService = inputService;
    }

    public EditorInfo getEditorInfo() { return  editorInfo;}
}
