/*
 * Runs the add-or-edit text panel of the image editor. setEditMode records INSERT or UPDATE and
 * prepares the views, either empty with the device locale language or filled from an existing
 * TextLayer. The confirm button then sends the trimmed text, chosen language and any picked font
 * to the TextEditorListener, while cancel or back reports a cancelled edit. The language spinner
 * and the transliterate checkbox both route through applyLanguageToEditor, which sets the input
 * type and starts or stops TransliterationManager for the editor. A font is picked through a
 * single shared FontFamilyDialogFragment whose callback stores it in pendingFontFamily until the
 * next confirm.
 */
package com.cyrirex.image_editor.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import krk.anime.animekeyboard.R;
import com.cyrirex.image_editor.editor.TextLayer;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import app.background.NetworkUtils;
import base.BaseFragment;
import app.transliteration.CustomFont;
import app.transliteration.CustomFontsManager;
import app.transliteration.TransliterationManager;

import common.Logger;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class AMAddOrEditTextFragment extends BaseFragment {

    /**
     * Static and shared by every instance: showFontDialog opens a dialog only while this is null,
     * and FontFamilySelectionCallback sets it back to null on selection or cancel.
     */
    public static FontFamilyDialogFragment fontDialog;

    /**
     * Font picked in the dialog but not yet applied; insertText and updateText consume it and
     * reset it to null.
     */
    public CustomFont pendingFontFamily;

    /**
     * Mirrors the transliterate checkbox; it starts true to match setupEditorViews checking the
     * box.
     */
    public boolean transliterateEnabled = true;

    /**
     * INSERT and UPDATE choose what confirm does; NONE means no edit is active, so back is not
     * consumed and the keyboard is not opened.
     */
    public enum Mode {INSERT, UPDATE, NONE}

   
    public View cancelButton;
    public View confirmButton;
    public TextEditorListener editorListener;

    public EditText editText;
    public CheckBox transliterateCheckBox;

    public LinearLayout  suggestionContainer;
    public TransliterationManager.SuggestionListener transliterationListener;
    public View transliterationContainer;

    public ImageView fontButton;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public Mode mode;


    public ArrayAdapter<AMCustomFontLanguage> languageAdapter;
    /**
     * Currently selected language; applyLanguageToEditor dereferences it, so it must be set before
     * that runs.
     */
    public AMCustomFontLanguage language;
    public Spinner languageSpinner;
    public TextView titleView;
    public Typeface typeface;
    /**
     * The layer being edited in UPDATE mode; prepareInsert sets it to null.
     */
    public TextLayer textLayer;

    public static AMAddOrEditTextFragment newInstance() {
        return new AMAddOrEditTextFragment();
    }

    /**
     * Acts only when the editor holds focus, so calling it with the keyboard already closed does
     * nothing.
     */
    public void hideKeyboard() {
        if (editText != null && editText.hasFocus()) {
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

    }

    /**
     * Saves the transliteration word cache, then tells the listener the edit was cancelled before
     * telling it the edit finished.
     */
    public final void cancelEdit() {
        log("doCancel");
        TransliterationManager.getInstance(getActivity()).saveCachedWords();
        editorListener.onEditCancelled();
        editorListener.onEditFinished();
        mode = Mode.NONE;
    }

    public final void insertText() {
        String content = editText.getText().toString();
        log("doInsert" + "  : " + content + " , " + language);
        // Only null or zero-length text is rejected here, so whitespace-only text passes this
        // check.
        if (TextUtils.isEmpty(content)) {
            Logger.showToast(getActivity(),"Text can't be empty");
            return;
        } else if (content.trim().length() != 0) {
            // Trims only when something remains after trimming: "  hi " becomes "hi", but "   " is
            // kept unchanged and inserted as is.
            content = content.trim();
            log("Trimming text Content on Insert");
        }


        // The picked font is remembered in one of two static TextLayer slots chosen by the font's
        // own language, not by the spinner language; a non-English font goes to the locale slot.
        if (pendingFontFamily != null) {
            AMCustomFontLanguage selLanguage = pendingFontFamily.getLanguage();
            if (selLanguage == AMCustomFontLanguage.ENGLISH) {
                TextLayer.LATEST_CUSTOM_FONT_ENGLISH = pendingFontFamily;
            } else {
                TextLayer.LATEST_CUSTOM_FONT_LOCALE = pendingFontFamily;
            }
        }

        pendingFontFamily = null;
        TransliterationManager.getInstance(getActivity()).saveCachedWords();


        // The listener receives only the text and language; the font reaches it solely through the
        // static TextLayer fields set above.
        editorListener.onTextInserted(content, language);
        editorListener.onEditFinished();
        mode = Mode.NONE;
    }

    /**
     * Applies the edited text to the existing textLayer, so prepareUpdate must have run first.
     */
    public final void updateText() {
        log("doUpdate");
        if (TextUtils.isEmpty(editText.getText())) {
            Logger.showToast(getActivity(),"Text can't be empty");
            return;
        }
        String content = editText.getText().toString();
        if (content.trim().length() != 0) {
            content = content.trim();
            log("Trimming text Content on Update");
        }

        // The same trimmed string is passed for both arguments.
        textLayer.setTextContent(content, content);
       
        // The English and non-English branches take the same steps: apply, save the word cache,
        // notify, and reset the mode.
        if (language != AMCustomFontLanguage.ENGLISH) {
           
            // A pending font counts only if its language equals the selected one; a font picked
            // for Hindi is ignored once the user switches to English.
            if (pendingFontFamily != null && pendingFontFamily.getLanguage() == language) {
                //update language and font family
                textLayer.setCustomFont(pendingFontFamily);

            } else if (textLayer.getCustomFont().getLanguage() != language) {
                //fall back to the default font of the selected language
                CustomFontsManager manager = CustomFontsManager.getInstance(getActivity(), language);
                // Reached when nothing usable is pending and the layer's current font belongs to
                // another language, for example a layer in a Hindi font switched to English gets
                // that language's default font; otherwise the current font is kept.
                CustomFont defaultFont = manager.getDefaultFont();
                textLayer.setCustomFont(defaultFont);
            }
            pendingFontFamily = null;
            TransliterationManager.getInstance(getActivity()).saveCachedWords();
            editorListener.onTextLayerChanged(textLayer);
            editorListener.onEditFinished();
            mode = Mode.NONE;

        } else {
          
            if (pendingFontFamily != null && pendingFontFamily.getLanguage() == language) {
                textLayer.setCustomFont(pendingFontFamily);

            } else if (textLayer.getCustomFont().getLanguage() != language) {
                CustomFontsManager manager = CustomFontsManager.getInstance(getActivity(), language);
                CustomFont defaultFont = manager.getDefaultFont();
                textLayer.setCustomFont(defaultFont);
            }
            pendingFontFamily = null;
            TransliterationManager.getInstance(getActivity()).saveCachedWords();
            editorListener.onTextLayerChanged(textLayer);
            editorListener.onEditFinished();
            mode = Mode.NONE;
        }
    }

    public void setupLanguageSpinner() {
        languageSpinner = (Spinner) rootView.findViewById(R.id.spinner_language);
        languageAdapter = new ArrayAdapter<AMCustomFontLanguage>(getActivity(), R.layout.spinner_item_lang_list, R.id.text, AMCustomFontLanguage.getValuesAsList());
        // The listener is attached before the adapter, so a selection the spinner delivers while
        // being set up also goes through setSelectedLanguage.
        languageSpinner.setOnItemSelectedListener(new LanguageItemSelectedListener());
        languageSpinner.setAdapter(languageAdapter);
        // Applies the locale language to the editor directly; the spinner position is not moved
        // here.
        selectLocaleLanguage();


    }

    /**
     * Expects rootView to be inflated; it wires the editor, suggestion area, cursor arrows and
     * transliterate checkbox.
     */
    public void setupEditorViews(){

        editText = (EditText) rootView.findViewById(R.id.et_text_editor);
        editText.setTypeface(typeface);
        suggestionContainer = (LinearLayout) rootView.findViewById(R.id.transliteration_view_container);
        transliterationListener = new TransliterationListener();
        transliterationContainer = rootView.findViewById(R.id.ll_transliteration_container);


        leftArrow= (ImageView) rootView.findViewById(R.id.left_arrow);
        rightArrow= (ImageView) rootView.findViewById(R.id.right_arrow);
        transliterateCheckBox =  (CheckBox) rootView.findViewById(R.id.checkbox_transliterate);
        transliterateCheckBox.setTypeface(typeface);
        // Checked before its listener is attached, so this does not call applyLanguageToEditor.
        transliterateCheckBox.setChecked(true);

        leftArrow.setOnClickListener(new LeftArrowClickListener());
        rightArrow.setOnClickListener(new RightArrowClickListener());
        transliterateCheckBox.setOnCheckedChangeListener(new TransliterationCheckedListener());

    }

    /**
     * Moves from the selection start and collapses any selection; with the cursor at 0 nothing
     * moves and it returns false.
     */
    public boolean moveCursorLeft(){
        int cursorPosition = editText.getSelectionStart();
        if (cursorPosition > 0) {
            --cursorPosition;
            editText.setSelection(cursorPosition);
            return true;
        } else {
            return false;
        }

    }

    /**
     * For text "abc" with the cursor at 3, the cursor is already at the end, so it returns false;
     * at 2 it moves to 3 and returns true.
     */
    public boolean moveCursorRight(){
        int cursorPosition = editText.getSelectionStart();
        if (cursorPosition < editText.getText().length()) {
            ++cursorPosition;
            editText.setSelection(cursorPosition);
            return true;
        } else {
            return false;
        }
    }

    public void focusEditorAndShowKeyboard() {
        if (editText != null) {
            editText.requestFocus();
            // The keyboard request is posted 100 ms after requesting focus instead of being made
            // right away, and isKeyboardSuppressed is checked only when it runs.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!  isKeyboardSuppressed()) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                }
            }, 100);
        }
    }


    /**
     * Only INSERT and UPDATE prepare the views; NONE leaves them untouched.
     */
    public final void dispatchMode(TextLayer textLayer) {

        switch (mode) {

            case INSERT:
                prepareInsert();
                break;
            case UPDATE:
                prepareUpdate(textLayer);

                break;

            default:
                // Nothing to prepare in other modes
        }
    }

    public final void selectLocaleLanguage() {
        AMCustomFontLanguage localeLanguage = AMCustomFontLanguage.getLocaleLanguage();
        setSelectedLanguage(localeLanguage);
    }


    public final void clearEditorText() {
        editText.setText("");
    }

    /**
     * Reconfigures the editor for the current language and is rerun whenever the language or the
     * transliterate checkbox changes.
     */
    public void applyLanguageToEditor() {

        log("setEtTextContentType : " + language);
        // Taken before setInputType, which is why the position is set back afterwards.
        int startSelection = editText.getSelectionStart();

        editText.setHint("Type " + language.getPlusEnglishCallingName(getActivity()) + " Here");

        // English stops transliteration, allows the keyboard's own suggestions and hides the
        // suggestion area; every other language turns keyboard suggestions off and shows the area
        // even while transliteration is unchecked.
        switch (language) {

            case ENGLISH:
                TransliterationManager.getInstance(getActivity()).stopListening();
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                transliterationContainer.setVisibility(View.GONE);
                break;

            default:
                int defaultInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                editText.setInputType(defaultInputType);
                // When enabled, listening is started on the editor, suggestions go to
                // suggestionContainer, and transliterateIfRequired is called for the language.
                if (transliterateEnabled) {
                    TransliterationManager.getInstance(getActivity()).startListening(
                            editText,
                            suggestionContainer,
                            transliterationListener,
                            language);
                    TransliterationManager.getInstance(getActivity()).transliterateIfRequired(language);
                } else {
                    TransliterationManager.getInstance(getActivity()).stopListening();
                }
                transliterationContainer.setVisibility(View.VISIBLE);

        }
        // Restore Cursor Position - index out of bound any error then just ignore
        try {
            editText.setSelection(startSelection);
        } catch (Exception e) {
            // ignore
        }

        // Keeps language changes made while no edit is active, such as during setup, from opening
        // the keyboard.
        if (mode != Mode.NONE) {
            focusEditorAndShowKeyboard();
        }

    }

  

    /**
     * Calls onto views found in setupViews, so it is valid only after onCreateView has run.
     */
    public void setEditMode(Mode mode, TextLayer textLayer, TextEditorListener listener) {
        this.mode = mode;
        this.editorListener = listener;
        dispatchMode(textLayer);
    }

    /**
     * Stores the language before applying it because applyLanguageToEditor reads the field.
     */
    public final void setSelectedLanguage(AMCustomFontLanguage language) {
        log("setSelectedLanguage : " + language);
        this.language = language;
        applyLanguageToEditor();
    }

    /**
     * Clears textLayer first so that a later confirm in INSERT mode cannot touch a previously
     * edited layer.
     */
    public final void prepareInsert() {
        textLayer = null;
        titleView.setText("Add New Text");
        clearEditorText();
        selectLocaleLanguage();
        // Moves the spinner to the locale language so the spinner and the language field agree.
        languageSpinner.setSelection(AMCustomFontLanguage.getValuesAsList()
                .indexOf(AMCustomFontLanguage.getLocaleLanguage()));

    }

    /**
     * Loads the layer's Unicode text and takes the language from the layer's current font, moving
     * the spinner to match.
     */
    public final void prepareUpdate(TextLayer textLayer) {
        this.textLayer=textLayer;
        titleView.setText("Update Text");
        editText.setText(textLayer.getTextContentInUnicode());
        languageSpinner.setSelection(AMCustomFontLanguage.getValuesAsList()
                .indexOf(textLayer.getCustomFont().getLanguage()));
        setSelectedLanguage(textLayer.getCustomFont().getLanguage());
    }

    public final void showFontDialog() {

        // Makes a second tap of the font button do nothing while a dialog is still open.
        if (fontDialog == null) {
            //only one instance should be on
            fontDialog = FontFamilyDialogFragment.newInstance(language,
                    language.getDefaultDisplayText(),
                    language.getDefaultDisplayTextInAscii(),
                    new FontFamilySelectionCallback());
            fontDialog.show(getActivity().getSupportFragmentManager(), "fragment_select_font_family_direct");
        }
    }


  


    /**
     * Returning true consumes the back press, which happens only while an edit is active, and
     * cancels it.
     */
    @Override
    public boolean onBackPressed() {
        if (mode != Mode.NONE) {
            cancelEdit();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_text_editor_only, container, false);

    }

    @Override
    public void initViews() {
        setupViews();
    }

    @Override
    public void setupListeners() {

        //Cancel or Confirmation
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new CancelClickListener());
        confirmButton= rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new ConfirmClickListener());

        //Font
        fontButton = (ImageView) rootView.findViewById(R.id.ib_font);
        fontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontDialog();
            }
        });

    }

    @Override
    public void findViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
    }

    @Override
    public void setupViews() {
        mode = Mode.NONE;
        // The order matters: titleView is found first, and the editor views exist before
        // setupLanguageSpinner runs, because selecting the locale language already touches
        // editText and the transliteration views.
        findViews();
        setupListeners();
        setupEditorViews();
        setupLanguageSpinner();
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflateLayout(inflater, container);
        // Loaded before initViews because setupEditorViews applies it to the editor and checkbox.
        typeface = NetworkUtils.getAppTypeface(getActivity());
        initViews();
        return rootView;
    }
    
    
    
    //listeners

  

    public class ConfirmClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {

            // In NONE mode a confirm tap does nothing.
            if (mode == Mode.INSERT) {
                insertText();
            } else if (mode == Mode.UPDATE) {
                updateText();

            }
        }
    }

    public class CancelClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            cancelEdit();
        }
    }


    /**
     * Reapplies the language so transliteration starts or stops at once.
     */
    public class TransliterationCheckedListener implements CheckBox.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            transliterateEnabled = isChecked;
            applyLanguageToEditor();
        }
    }

    public class RightArrowClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            moveCursorRight();
        }

    }

    public class LeftArrowClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            moveCursorLeft();
        }
    }

    /**
     * Receives transliteration events and only logs them.
     */
    public class TransliterationListener implements TransliterationManager.SuggestionListener {

        @Override
        public void onSearchStarted(String s) {
            log("onStartTransliterate : " + s);
        }

        @Override
        public void onSuggestionsReady(String input, String output, ArrayList<String> suggestions) {
            log("onTransliterateSuccessful : " + input + "," + output);

        }

        @Override
        public void onError(String input, String errMsg) {
            log("onTransliterateError : " + input + " , " + errMsg);
        }
    }

 

    /**
     * Takes the item from the spinner's adapter at the given position and makes it the selected
     * language.
     */
    public class LanguageItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            setSelectedLanguage((AMCustomFontLanguage) languageSpinner.getAdapter().getItem(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    /**
     * This fragment calls onTextInserted, onTextLayerChanged, onEditFinished and onEditCancelled;
     * it never calls onTextLayerRemoved.
     */
    public interface TextEditorListener {
        void onTextInserted(String text, AMCustomFontLanguage language);

        void onTextLayerChanged(TextLayer textLayer);

        void onTextLayerRemoved(TextLayer textLayer);

        void onEditFinished();

        void onEditCancelled();
    }

    /**
     * Clears the static dialog reference on both outcomes so that showFontDialog can open a new
     * dialog later.
     */
    public class FontFamilySelectionCallback implements FontFamilyDialogFragment.FontFamilyListener {

        @Override
        public void onFontFamilySelected(CustomFont customFont) {
            pendingFontFamily = customFont;
            // The font is kept only as pending; it is applied when the edit is confirmed.
            fontDialog = null;
        }

        @Override
        public void onFontFamilyCancelled() {
            fontDialog = null;

        }
    }


}
