package krk.anime.animekeyboard;

/** The attribute arrays of the app's styleables, under the names the theme and emoji code reads them by. */
public final class AppResources {
    private AppResources() {
    }

    public static final class ThemeStyleable {
        public static final int[] KeyboardTheme = R.styleable.KeyboardTheme;
        public static final int[] SettingPaletteView = R.styleable.SettingPaletteView;
        public static final int[] EmojiKeyAttrs = R.styleable.EmojiKeyAttrs;
        public static final int[] emojiTextView = R.styleable.EmojiTextView;
        public static final int[] SegmentedGroup = R.styleable.SegmentedGroup;

        private ThemeStyleable() {
        }
    }
}
