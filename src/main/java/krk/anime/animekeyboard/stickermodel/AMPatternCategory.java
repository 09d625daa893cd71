/*
 * Holds a named category of pattern items parsed from JSON. from() reads "id", "name" and the
 * "patternItems" array. The constructor builds one AMPatternItem per entry and passes itself in,
 * so each item points back to this category. Entries whose JSON fails to parse are dropped
 * silently, and equality and hashing use only the id.
 */
package krk.anime.animekeyboard.stickermodel;

import common.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMPatternCategory {
    long id;
    String displayName;
    ArrayList<AMPatternItem> patternItems;

    public AMPatternCategory(long id, String displayName, JSONArray quoteItemsArr) {
        this.id = id;
        this.displayName = displayName;
        parseQuoteItemsArr(quoteItemsArr);
    }

     public static AMPatternCategory from(JSONObject obj) throws JSONException {
        return new AMPatternCategory(obj.getLong("id"), obj.getString("name"), obj.getJSONArray("patternItems"));
    }

    public static void log(String string) {
        Logger.log("QuoteCategory", string);
    }

    /**
     * Throws for null or for any object that is not a category, and otherwise compares ids only.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AMPatternCategory)) {
            log("QuoteCategory equals, this should not happen");
            throw new RuntimeException("BackgroundFrameCategory equals, this should not happen : " + this + ",, " + obj);
        }
        return ((AMPatternCategory) obj).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getId() {
        return id;
    }

    public int getNumberOfItems() {
        return patternItems.size();
    }

    /**
     * Linear scan that returns the first item with a matching id, or null if there is none.
     */
    public AMPatternItem getPatternItem(long qId) {
        for (AMPatternItem quoteItemModel : this.patternItems)
            if (quoteItemModel.getId() == qId)
                return quoteItemModel;
        return null;
    }

    /**
     * Creates an empty list when the field is null, whereas getNumberOfItems reads the field
     * directly.
     */
    public ArrayList<AMPatternItem> getPatternItems() {
        if (patternItems == null) {
            patternItems = new ArrayList<>();
        }
        return patternItems;
    }

    /**
     * Replaces any earlier list, so calling this again discards the items already parsed.
     */
    public void parseQuoteItemsArr(JSONArray jsonArray) {
        this.patternItems = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                this.patternItems.add(new AMPatternItem(jsonArray.getJSONObject(i), this));
            } catch (JSONException ex) {
            }
        }
    }

    @Override
    public String toString() {
        return id + " --- " + displayName + " ,, " + getNumberOfItems();
    }
}
