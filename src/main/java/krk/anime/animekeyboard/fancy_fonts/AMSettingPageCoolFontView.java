/*
 * Shows one row per style in STYLES, each rendering a fixed sample through stylize, with the style
 * stored in SettingsPrefs highlighted. A tap saves that style and rebinds every row so the
 * highlight moves. stylize replaces each ASCII letter or digit with the style's base code point
 * plus the character's distance from 'A', 'a' or '0'. It takes the bases from BASES at the style's
 * index in STYLES.
 */
package krk.anime.animekeyboard.fancy_fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import app.prefs.SettingsPrefs;
import krk.anime.animekeyboard.R;
import page.SettingPage;

/**
 * In-keyboard page listing the cool font styles, each shown on a sample text. Tapping one stores
 * it as the current cool font style; stylize turns plain letters and digits into that style's
 * Unicode characters.
 */
public class AMSettingPageCoolFontView extends SettingPage {
    /**
     * Parallel to BASES: a style's index here selects its bases, so both arrays must keep the same
     * order and length.
     */
    public static final String[] STYLES = {"cool_font_default", "bold", "bold_italic", "bold_script", "bold_fraktur",
            "sans_bold", "monospace", "circled", "fullwidth"};
    /** Per style the code points of 'A', 'a' and '0' (0: digits stay plain). */
    public static final int[][] BASES = {{'A', 'a', '0'}, {0x1D400, 0x1D41A, 0x1D7CE}, {0x1D468, 0x1D482, 0},
            {0x1D4D0, 0x1D4EA, 0}, {0x1D56C, 0x1D586, 0}, {0x1D5D4, 0x1D5EE, 0x1D7EC}, {0x1D670, 0x1D68A, 0x1D7F6},
            {0x24B6, 0x24D0, 0}, {0xFF21, 0xFF41, 0xFF10}};

    public AMSettingPageCoolFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String stylize(String style, CharSequence text) {
        // An unknown style gives index -1, clamped to 0. That is the default entry, whose bases
        // are the ASCII characters themselves, so the text comes back unchanged.
        int[] base = BASES[Math.max(0, Arrays.asList(STYLES).indexOf(style))];
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Works one UTF-16 unit at a time: anything other than ASCII letters and digits,
            // surrogate halves included, is copied as it is.
            char c = text.charAt(i);
            // Example for "bold": 'C' becomes 0x1D400 + 2 = 0x1D402, appended as a surrogate pair
            // since it lies above the 16-bit range.
            if (c >= 'A' && c <= 'Z') out.appendCodePoint(base[0] + c - 'A');
            else if (c >= 'a' && c <= 'z') out.appendCodePoint(base[1] + c - 'a');
            else if (c >= '0' && c <= '9' && base[2] != 0) out.appendCodePoint(base[2] + c - '0');
            else out.append(c);
        }
        return out.toString();
    }

    @Override
    public void loadContent(final Context context) {
        RecyclerView list = findViewById(R.id.coolfont_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setBackgroundColor(palette.backgroundColor);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The root of simple_list_item_1 is a TextView, which onBindViewHolder casts
                // itemView to. The empty subclass is needed because ViewHolder is abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final String style = STYLES[position];
                TextView text = (TextView) holder.itemView;
                text.setText(stylize(style, "Hello World 123"));
                // The current style shows in the content colour, the others dimmed.
                boolean current = style.equals(SettingsPrefs.getCoolFontStyle(context, "cool_font_default"));
                text.setTextColor(current ? palette.contentColor : palette.contentDisabledColor);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsPrefs.setCoolFontStyle(context, style);
                        // Rebinds every row, so the newly chosen style turns bright and the
                        // previous one dims.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return STYLES.length;
            }
        });
    }
}
