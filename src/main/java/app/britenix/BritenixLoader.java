/*
 * Reads a bundled JSON asset and turns it into BritenixCategory objects in file order. The asset
 * is an array of objects, each holding a category_name and a values array of strings. readStream
 * supplies the decoded text, and loadCategories walks the array, maps each name through a fixed
 * set of accepted names and copies the values. Any failure is swallowed, so callers always get a
 * list, which may be empty or cut short.
 */
package app.britenix;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the britenix category list from the bundled JSON asset.
 */
public class BritenixLoader {

    /**
     * Returns the categories parsed before any exception. A failure on the fifth object, for
     * example, yields the first four, and a missing or unreadable asset yields an empty list.
     */
    public static List<BritenixCategory> loadCategories(Context context) {
        List<BritenixCategory> categoryList = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("britenix/britenix.json");
            // Lines are appended without separators, so the JSON parser sees the whole file as one
            // line. readStream gives null on a read failure.
            String configObject = readStream(inputStream);
            // isEmpty covers both the null from readStream and an empty asset, and leaves the list
            // empty without trying to parse.
            if (!TextUtils.isEmpty(configObject)) {
                JSONArray categories = new JSONArray(configObject);
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    if (category != null) {
                        BritenixCategory britenixCategory = new BritenixCategory();
                        // getString throws when category_name is absent. That ends the whole load
                        // through the outer catch rather than skipping just this object.
                        String categoryName = category.getString("category_name");
                        // Only the names listed below are set on the category, each to the same
                        // text it matched. Any other name, such as "Party", leaves categoryName
                        // null, but the values are still loaded and the category is still added.
                        // The pager then shows a null title for that page.
                        switch (categoryName) {
                            case "Symbols":
                                britenixCategory.setCategoryName("Symbols");
                                break;
                            case "Excited":
                                britenixCategory.setCategoryName("Excited");
                                break;
                            case "Happy":
                                britenixCategory.setCategoryName("Happy");
                                break;
                            case "Love":
                                britenixCategory.setCategoryName("Love");
                                break;
                            case "Anger":
                                britenixCategory.setCategoryName("Anger");
                                break;
                            case "Sadness":
                                britenixCategory.setCategoryName("Sadness");
                                break;
                            case "Doubt":
                                britenixCategory.setCategoryName("Doubt");
                                break;
                            case "Surprise":
                                britenixCategory.setCategoryName("Surprise");
                                break;
                            case "Kissing":
                                britenixCategory.setCategoryName("Kissing");
                                break;
                            case "Crying":
                                britenixCategory.setCategoryName("Crying");
                                break;
                            case "Greeting":
                                britenixCategory.setCategoryName("Greeting");
                                break;
                            case "Winking":
                                britenixCategory.setCategoryName("Winking");
                                break;
                            case "Sleeping":
                                britenixCategory.setCategoryName("Sleeping");
                                break;
                            case "Music":
                                britenixCategory.setCategoryName("Music");
                                break;
                            case "Birthday":
                                britenixCategory.setCategoryName("Birthday");
                                break;
                            case "Christmas":
                                britenixCategory.setCategoryName("Christmas");
                                break;
                            // The escape is a right single quotation mark, so a name written with
                            // a straight apostrophe does not match and stays unset.
                            case "New Year\u2019s":
                                britenixCategory.setCategoryName("New Year\u2019s");
                                break;
                            case "Angry":
                                britenixCategory.setCategoryName("Angry");
                                break;
                            case "Basic":
                                britenixCategory.setCategoryName("Basic");
                                break;
                            case "Blushing":
                                britenixCategory.setCategoryName("Blushing");
                                break;
                            case "Creepy":
                                britenixCategory.setCategoryName("Creepy");
                                break;
                            case "Cute":
                                britenixCategory.setCategoryName("Cute");
                                break;
                            case "Disapproval":
                                britenixCategory.setCategoryName("Disapproval");
                                break;
                            case "Dongers":
                                britenixCategory.setCategoryName("Dongers");
                                break;
                            case "Feces":
                                britenixCategory.setCategoryName("Feces");
                                break;
                            case "FlipTable":
                                britenixCategory.setCategoryName("FlipTable");
                                break;
                            case "Gun":
                                britenixCategory.setCategoryName("Gun");
                                break;
                            case "Hugging":
                                britenixCategory.setCategoryName("Hugging");
                                break;
                            case "Magical":
                                britenixCategory.setCategoryName("Magical");
                                break;
                            case "Middle Finger":
                                britenixCategory.setCategoryName("Middle Finger");
                                break;
                            case "Mustache":
                                britenixCategory.setCategoryName("Mustache");
                                break;
                            case "Running":
                                britenixCategory.setCategoryName("Running");
                                break;
                            case "Shrugging":
                                britenixCategory.setCategoryName("Shrugging");
                                break;
                            case "Sparkling":
                                britenixCategory.setCategoryName("Sparkling");
                                break;
                            case "Weird":
                                britenixCategory.setCategoryName("Weird");
                                break;
                        }
                        // A missing values array throws here, so this category and every one after
                        // it are dropped, while earlier ones are kept.
                        JSONArray values = category.getJSONArray("values");
                        List<String> valueList = new ArrayList<>();
                        for (int j = 0; j < values.length(); j++) {
                            String value = values.getString(j);
                            valueList.add(value);
                        }
                        // A new list is built for each category, so the adapter that later shows
                        // it gets a list that no other category shares.
                        britenixCategory.setValues(valueList);
                        // A category is added only once its values are copied, so one that fails
                        // partway never appears half-filled.
                        categoryList.add(britenixCategory);
                    }
                }
            }
        } catch (Exception e) {
        }
        return categoryList;
    }

    /**
     * Decodes the stream as UTF-8 and returns its lines joined with no line breaks, or null if
     * reading fails.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception ex) {
        } finally {
            try {
                r.close();
            } catch (IOException ignored) {
            }
        }
        // This is reached only after an exception, since the successful path returns inside the
        // try.
        return null;
    }
}
