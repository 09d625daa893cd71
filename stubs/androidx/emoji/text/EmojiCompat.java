// Stand-in for the unserved library androidx.emoji (EmojiCompat): keeps the configuration; emoji are
// drawn by the platform's own font, so there is nothing to replace in the text.
package androidx.emoji.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        EmojiCompat compat = new EmojiCompat(config);
        instance = compat;
        return compat;
    }

    public static EmojiCompat get() {
        if (instance == null) throw new IllegalStateException("EmojiCompat is not initialized.");
        return instance;
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }

    public abstract static class Config {
        private final MetadataRepoLoader metadataLoader;

        protected Config(MetadataRepoLoader metadataLoader) {
            this.metadataLoader = metadataLoader;
        }

        protected final MetadataRepoLoader getMetadataRepoLoader() {
            return metadataLoader;
        }
    }

    public interface MetadataRepoLoader {
        void load(MetadataRepoLoaderCallback loaderCallback);
    }

    public abstract static class MetadataRepoLoaderCallback {
        public abstract void onFailed(Throwable throwable);
    }
}
