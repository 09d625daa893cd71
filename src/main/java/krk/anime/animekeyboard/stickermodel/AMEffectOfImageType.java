/*
 * Names the image filters that can be applied to a sticker. It maps a text title to a constant,
 * and each constant to a thumbnail drawable and to a filter built by the photofilters FilterPack.
 * A caller usually gets a constant from from or from the enum values, then shows it with
 * getFriendlyName and getThumbnailResource, and applies it with processFilter.
 */
package krk.anime.animekeyboard.stickermodel;

import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import android.content.Context;
import android.graphics.Bitmap;

import krk.anime.animekeyboard.R;

/**
 * Represents Effects/Filters which should and can be applied on a Sticker.
 */
public enum AMEffectOfImageType {

    STAR_LIT,
    BLUE_MESS,
    LIME_STUTTER,
    AWE_STRUCK_VIBE,
    NIGHT_WHISPER,
    CLARENDON,

    OLD_MAN,
    MARS,
    RISE,
    APRIL,
    AMAZON,
    HAAN,
    ADELE,
    CRUZ,
    METROPOLIS,

    AUDREY

    ;

    /**
     * Matches regardless of case by upper-casing the title first, so "night_whisper" gives
     * NIGHT_WHISPER. An unknown title returns null, and a null title throws NullPointerException
     * at the toUpperCase call.
     */
    public static AMEffectOfImageType from(String effectTitle) {
        effectTitle = effectTitle.toUpperCase();
        switch (effectTitle){
            case "BLUE_MESS":
                return BLUE_MESS;
            case "LIME_STUTTER":
                return LIME_STUTTER;
            case "STAR_LIT":
                return STAR_LIT;
            case "AWE_STRUCK_VIBE":
                return AWE_STRUCK_VIBE;
            case "NIGHT_WHISPER":
                return NIGHT_WHISPER;
            case "CLARENDON":
                return CLARENDON;
            case "OLD_MAN":
                return OLD_MAN;
            case "MARS":
                return MARS;
            case "RISE":
                return RISE;
            case "APRIL":
                return APRIL;
            case "AMAZON":
                return AMAZON;
            case "HAAN":
                return HAAN;
            case "ADELE":
                return ADELE;
            case "CRUZ":
                return CRUZ;
            case "METROPOLIS":
                return METROPOLIS;
            case "AUDREY":
                return AUDREY;
        }
        return null;
    }

    /**
     * Returns a String friendly for the end user. Simply replaces "_" by " ".
     */
    public String getFriendlyName(){
        // For example, AWE_STRUCK_VIBE becomes "AWE STRUCK VIBE".
        return name().toUpperCase().replace("_", " ");
    }

    /**
     * Only the first five constants have their own thumbnail drawable. Every other constant, from
     * CLARENDON on, falls to the shared default thumbnail.
     */
    public int getThumbnailResource(){
        switch (this){
            case STAR_LIT:
                return R.drawable.e_11;
            case BLUE_MESS:
                return R.drawable.e_10_new_min;
            case LIME_STUTTER:
                return R.drawable.e_13;
            case AWE_STRUCK_VIBE:
                return R.drawable.e_12;
            case NIGHT_WHISPER:
                return R.drawable.e_14;
            default:
                return R.drawable.am_effect_default_thumb;
        }
    }

    /**
     * Builds a new Filter on each call, using a separate FilterPack factory for each constant.
     */
    public Filter getFilter(Context context){
        switch (this){
            case STAR_LIT:
                return FilterPack.getStarLitFilter(context);
            case BLUE_MESS:
                return FilterPack.getBlueMessFilter(context);
            case LIME_STUTTER:
                return FilterPack.getLimeStutterFilter(context);
            case AWE_STRUCK_VIBE:
                return FilterPack.getAweStruckVibeFilter(context);
            case NIGHT_WHISPER:
                return FilterPack.getNightWhisperFilter(context);
            case CLARENDON:
                return FilterPack.getClarendon(context);
            case OLD_MAN:
                return FilterPack.getOldManFilter(context);
            case MARS:
                return FilterPack.getMarsFilter(context);
            case RISE:
                return FilterPack.getRiseFilter(context);
            case APRIL:
                return FilterPack.getAprilFilter(context);
            case AMAZON:
                return FilterPack.getAmazonFilter(context);
            case HAAN:
                return FilterPack.getHaanFilter(context);
            case ADELE:
                return FilterPack.getAdeleFilter(context);
            case CRUZ:
                return FilterPack.getCruzFilter(context);
            case METROPOLIS:
                return FilterPack.getMetropolis(context);
            case AUDREY:
                return FilterPack.getAudreyFilter(context);
            default:
                return null;
        }
    }

    /**
     * Creates this constant's filter and applies it to the source bitmap, returning whatever the
     * filter's processFilter produces.
     */
    public Bitmap processFilter(Context context, Bitmap source){
        Filter processor = getFilter(context);
        return processor.processFilter(source);
    }

    @Override
    public String toString(){
        return name().toUpperCase();
    }
}
