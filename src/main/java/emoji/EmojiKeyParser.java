/*
 * Builds lists of Emoji objects either from keyboard XML resources or from a listener's candidate
 * list. Emojis the shared Paint cannot display are dropped in both paths. In the XML path, each
 * Key element is read through the add-on's remote styleable mapping, and the rest of that element
 * is skipped before the next tag is examined. When a candidate has no tag, its tag is looked up as
 * a string resource named after the candidate text's hex escapes.
 */
package emoji;

import common.Logger;

import graphics.TextSupport;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import krk.anime.animekeyboard.AppResources;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.AddOn;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Emoji key parser.
 */
public class EmojiKeyParser {
    public static final String TAG = "EmojiQuickTextKey";
    public static final String SEPARATOR = "\\|";
    public static Paint paint = new Paint();
    /** parse one keyboard key */
    public static Emoji parseKey(Context context, XmlResourceParser parser, AddOn.AddOnResourceMapping remoteResourceMapping) {
        AttributeSet attributes = Xml.asAttributeSet(parser);
        Emoji emoji = null;
        TypedArray sa = context.obtainStyledAttributes(attributes, remoteResourceMapping.getRemoteStyleableArrayFromLocal(AppResources.ThemeStyleable.EmojiKeyAttrs));
        int counts = sa.getIndexCount();
        emoji = new Emoji();
        for (int i = 0; i < counts; i++) {
            int index = sa.getIndex(i);
            // The index refers to the local EmojiKeyAttrs array, so it is mapped back to the local
            // attribute id for comparison even though the typed array was obtained with the remote
            // mapping.
            int srt = AppResources.ThemeStyleable.EmojiKeyAttrs[index];
            if (srt == android.R.attr.popupKeyboard) {
                emoji.setPopResId(sa.getResourceId(index, 0));
                continue;
            }
            if (srt == android.R.attr.keyLabel) {
                emoji.setText(decodeCodePoints(sa.getText(index).toString()));
                continue;
            }
            if (srt == R.attr.vTag) {
                String tagStr = sa.getString(index);
                if(!TextUtils.isEmpty(tagStr)) {
                    // A value such as "a,b" becomes two tags; whitespace around the commas is
                    // kept.
                    emoji.setTag(Arrays.asList(tagStr.split(",")));
                }
                continue;
            }
        }
        // The TypedArray must be recycled before returning; the emoji's fields are already copied
        // out of it.
        sa.recycle();
        if (TextUtils.isEmpty(emoji.getText())) {
            emoji = null;
        }
        return emoji;
    }

    /**
     * Keeps only candidates the Paint can display and keeps their order. The packageName argument
     * only affects a branch that does nothing.
     */
    public static List<Emoji> loadFromResources(Context context, EmojiCommitListener accessor, String packageName) {
        List<Emoji> keys = new ArrayList<>();
        if (null == context) {
            return keys;
        }
        List<EmojiCommitListener.Candidate> candidates = accessor.getCandidates();
        for (int i = 0; i < candidates.size(); i++) {
            if (!TextSupport.canDisplay(paint, candidates.get(i).text)) {
                continue;
            }
            Emoji emoji = new Emoji();
            emoji.setText(candidates.get(i).text);
            String tagstr = candidates.get(i).tag;
            if (TextUtils.isEmpty(tagstr)) {
                // The text is turned into a resource name, so a single char 0x2764 looks up the
                // string resource "u2764"; getIdentifier returns 0 when no such resource exists.
                int tempResId = context.getResources().getIdentifier(toHexEscapes(candidates.get(i).text), "string", context.getPackageName());
                if(tempResId != 0) {
                    tagstr = context.getString(tempResId);
                }
            }
            if (!TextUtils.isEmpty(tagstr)) {
                Logger.log(TAG, "resource = " + tagstr);
                List<String> tags = new ArrayList<>();
                // The tag string is stored whole as a single-element list and is not split on
                // commas, unlike in parseKey.
                tags.add(tagstr);
                emoji.setTag(tags);
            }
            else if (!context.getPackageName().equals(packageName)) {
                // no tag available for this emoji
            }
            keys.add(emoji);
        }
        return keys;
    }

    /** parse current keyboard xml */
    public static List<Emoji> parseKeyboardXml(Context context, int xmlId, AddOn.AddOnResourceMapping remoteResourceMapping) {
        List<Emoji> keysParseResult = new ArrayList<>();
        if (null == context) {
            return keysParseResult;
        }
        XmlResourceParser parser = null;
        try {
            Resources res = context.getResources();
            parser = res.getXml(xmlId);
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event != XmlResourceParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("Key".equals(tag)) {
                    Emoji emoji = parseKey(context, parser, remoteResourceMapping);
                    if(emoji != null && !TextUtils.isEmpty(emoji.getText()) && TextSupport.canDisplay(paint, emoji.getText().toString())) {
                        keysParseResult.add(emoji);
                    }
                    // Consumes the events up to this Key's end tag so that its child tags are not
                    // reported below as unknown.
                    skipToKeyEnd(parser);
                } else {
                    // Any other start tag, including the document's root element, only logs a
                    // warning.
                    Logger.logWarning(TAG, "Unknown tag '%s' while parsing mKeyboard!", tag);
                }
            }
        } catch (XmlPullParserException e) {
            Logger.logError(TAG, e, "Parse error: %s", e.getMessage());
        } catch (IOException ex) {
            Logger.logError(TAG, ex, "Read error: %s", ex.getMessage());
        } catch (Exception exx) {
            Logger.logError(TAG, exx, "Read error: %s", exx.getMessage());
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return keysParseResult;
    }

    /**
     * Splits the input on '|' and treats each part as a hex code point, so "41|42" yields "AB"; a
     * part that is not hex makes parseInt throw.
     */
    public static String decodeCodePoints(String codePoints) {
        StringBuilder builder = new StringBuilder();
        String[] codePointsArray = codePoints.split(SEPARATOR);
        for (String codePoint : codePointsArray) {
            builder.appendCodePoint(Integer.parseInt(codePoint, 16));
        }
        return builder.toString();
    }

    public static void skipToKeyEnd(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int event;
        while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
            // 等到end key的event
            if (event == XmlResourceParser.END_TAG && parser.getName().equals("Key")) {
                break;
            }
        }
    }

    /**
     * Works per UTF-16 char without padding: chars up to 255 give bare hex ("e9" for 0xE9), and
     * larger ones get a "u" prefix ("u2764"), so a surrogate pair yields two "u" groups.
     */
    public static String toHexEscapes(String unicode) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < unicode.length(); i++) {
            char ch = unicode.charAt(i);
            builder.append(ch > 255 ? "u" : "");
            builder.append(Integer.toHexString(ch));
        }

        return builder.toString();
    }
}
