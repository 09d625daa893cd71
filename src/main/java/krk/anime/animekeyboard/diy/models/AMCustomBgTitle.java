package krk.anime.animekeyboard.diy.models;

/**
 * One title of the DIY editor's option carousel. "from" names the option page it belongs to
 * (from_bg, from_key, from_font, from_sound, effect, from_sparkle, from_animation, from_falling),
 * which decides the kind of settings page built for it.
 */
public class AMCustomBgTitle {
    String title;
    String from;

    public AMCustomBgTitle(String title, String from) {
        this.title = title;
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    public String getFrom() {
        return from;
    }
}
