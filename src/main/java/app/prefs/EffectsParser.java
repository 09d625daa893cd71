/*
 * Appends one AMEffectController per object of a JSON array string, each keeping its object's JSON
 * text plus the "h" and "w" sizes, read as 0 when absent.
 */
package app.prefs;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import anime.animekeyboard.effects.AMEffectController;

public class EffectsParser {

    /**
     * Null or empty input adds nothing. Malformed JSON ends parsing silently, and any effects
     * added before the failing element stay in the list.
     */
    public static void parseEffects(List<AMEffectController> parsedEffects, String effectsString) {
        try {
            if (!TextUtils.isEmpty(effectsString)) {
                final JSONArray jsonArray = new JSONArray(effectsString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    final AMEffectController effect = new AMEffectController();
                    effect.setJson(jsonObject.toString());
                    effect.setHeight(jsonObject.optInt("h"));
                    effect.setWidth(jsonObject.optInt("w"));
                    parsedEffects.add(effect);
                }
            }
        } catch (JSONException ignored) {
        }
    }

}
