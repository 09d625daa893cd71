// Stand-in for the unserved library androidx.emoji (EmojiCompat): emoji are drawn by the platform's own font, so
// there is no metadata to load and nothing to replace in the text.
package androidx.emoji.text;

public class EmojiCompat {

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        return new EmojiCompat();
    }

    public abstract static class Config {
        protected Config(MetadataRepoLoader metadataLoader) {
        }
    }

    public interface MetadataRepoLoader {
        void load(MetadataRepoLoaderCallback loaderCallback);
    }

    public abstract static class MetadataRepoLoaderCallback {
    }
}
