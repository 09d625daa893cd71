/*
 * Expands a compact encoded trie string into an immutable map from suffix names to
 * PublicSuffixType values. parse loops over top-level nodes, and parseLabels recurses into
 * children while a deque holds the reversed labels on the current path.
 */
package app.publicsuffix;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.y0_2;
import com.google.thirdparty.publicsuffix.PublicSuffixType;

import java.util.Deque;

@app.meta.Portable
public final class PublicSuffixParser {

    public static final Joiner splitter = Joiner.on("");

    // Reads one node of the encoded trie and its children, adding each completed suffix to the builder.
    // Returns the number of characters consumed.
    public static int parseLabels(Deque<CharSequence> deque, CharSequence charSequence, int i, ImmutableMap.Builder<String, PublicSuffixType> builder) {
        char code = 0;
        int end;
        for (end = i; end < charSequence.length(); end++) {
            code = charSequence.charAt(end);
            if (code == '&' || code == '?' || code == '!' || code == ':' || code == ',') {
                break;
            }
        }
        deque.push(reverse2(charSequence.subSequence(i, end)));
        // '&' marks a node that only prefixes its children; the other four codes record the joined
        // path, typed by fromCode. For example, "ab?" pushes "ba", puts "ba" and returns 3.
        if (code == '!' || code == '?' || code == ':' || code == ',') {
            String joined = splitter.join(deque);
            if (joined.length() > 0) {
                builder.put(joined, PublicSuffixType.fromCode(code));
            }
        }
        int position = end + 1;
        // '?' and ',' end a node with no children; otherwise children follow until one ends on '?'
        // or ',', which this loop also consumes.
        if (code != '?' && code != ',') {
            while (position < charSequence.length()) {
                position += parseLabels(deque, charSequence, position, builder);
                if (charSequence.charAt(position) == '?' || charSequence.charAt(position) == ',') {
                    position++;
                    break;
                }
            }
        }
        // Popping restores the path for the next sibling.
        deque.pop();
        return position - i;
    }

    public static ImmutableMap<String, PublicSuffixType> parse(CharSequence charSequence) {
        ImmutableMap.Builder<String, PublicSuffixType> builder = ImmutableMap.builder();
        int length = charSequence.length();
        int i = 0;
        while (i < length) {
            i += parseLabels(y0_2.d(), charSequence, i, builder);
        }
        return builder.d();
    }

    public static CharSequence reverse2(CharSequence charSequence) {
        return new StringBuilder(charSequence).reverse();
    }
}
