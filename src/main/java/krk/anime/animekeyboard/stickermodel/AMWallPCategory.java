/*
 * Loads the wallpaper catalogue and keeps it in three static lists split by category type: live,
 * 3D, and everything else. loadCategories stores the preferences, requests the JSON list through
 * the Volley queue and hands the response to Cls_FetchJsonData. That task parses it off the main
 * thread, refills the lists and then calls onCategoriesReady. Each category owns an array of
 * AMWall items plus an index list that maps positions to array slots, so shuffleImages changes the
 * order getWall returns without touching the array.
 */
package krk.anime.animekeyboard.stickermodel;

import app.background.NetworkUtils;
import app.background.BackgroundUtils;

import wallpaper.FileUtils2;

import network.UrlStringRequest;
import network.VolleyQueue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crowdfire.cfalertdialog.CFAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AMWallPCategory
{
    /**
     * A parse replaces these lists once the whole array has parsed; a failed parse leaves them.
     */
    private static List<AMWallPCategory> categories = new ArrayList<>();
    /**
     * 3D categories; get3DCategories and getCategories_d return this list.
     */
    private static List<AMWallPCategory> categories_d= new ArrayList<>();
    /**
     * Static, rate and unrecognised categories; getStaticCategories and getCategories_hd return
     * this list.
     */
    private static List<AMWallPCategory> categories_hd = new ArrayList<>();
    private static String FileName="mywall.json";
    /**
     * Position-to-index map used by getWall; shuffleImages reorders it.
     */
    private final List<Integer> mShuffledIds;
    private final String name;
    private final AMWall[] walls;
    private final String icon;
    private CategoryType type;
    /**
     * Position of the category in the full server array, set during parsing.
     */
    private int section;
    /**
     * Set by loadCategories and read during parsing to build local file paths, so loadCategories
     * must run before a Cls_FetchJsonData task.
     */
    static SharedPreferences pref;

    /**
     * Live categories; this is the same list getCategories returns.
     */
    public static List getLiveCategories() {
        return categories;
    }

    public static List get3DCategories() {
        return categories_d;
    }

    public static List getStaticCategories() {
        return categories_hd;
    }

    public AMWallPCategory(String name, AMWall[] walls, String icon, CategoryType type) {
        this.name = name;
        this.walls = walls;
        this.icon = icon;
        this.type = type;
        this.mShuffledIds = FileUtils2.indexList(walls.length);
    }

    public int getGallerySize() {
        return this.walls.length;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getImageId(Integer position) {
        return getWall(position).getImageId();
    }

    public boolean getIsOnline(Integer position) {
        return getWall(position).isOnline();
    }

    public String getName() {
        return this.name;
    }

    public int getSection() {
        return this.section;
    }

    public int getSpanCount() {
        return 3;
    }

    /**
     * The position is first mapped through mShuffledIds, so after shuffleImages the same position
     * can return a different wall. A position outside the map throws.
     */
    public AMWall getWall(Integer location) {
        location = this.mShuffledIds.get(location);
        return this.walls[location.intValue()];
    }

    public boolean is3DWall() {
        return this.type == CategoryType.DWALL;
    }

    public boolean isGifCategory() {
        return this.type == CategoryType.GIF;
    }

    /**
     * Live walls are those of type GIF, the type the parser gives to entries marked live.
     */
    public boolean isLiveWall() {
        return this.type == CategoryType.GIF;
    }

    /**
     * True for rate, static and unknown categories; false for GIF, 3D and favorites.
     */
    public boolean isOtherWall() {
        if (this.type != CategoryType.RATE) {
            if (this.type != CategoryType.STD) {
                if (this.type != CategoryType.UNKNOWN) {
                    if (this.type != CategoryType.UNKNOWN) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean isRateCategory() {
        return this.type == CategoryType.RATE;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void shuffleImages() {
        Collections.shuffle(this.mShuffledIds);
    }

    /**
     * Returns null instead of throwing for a negative index or one past the end. With three
     * categories, index 2 returns the third and index 3 gives null.
     */
    public static AMWallPCategory getCategory(int index) {
        if (categories == null) {
            return null;
        } else if (index < 0) {
            return null;
        } else if (categories.size() >= index + 1) {
            return (AMWallPCategory) categories.get(index);
        } else {
            return null;
        }
    }
    /**
     * Replaces the list reference itself, unlike a parse, which clears and refills the list
     * already held.
     */
    public static void setCategories(List<AMWallPCategory> categories) {
        AMWallPCategory.categories = categories;
    }

    public static List<AMWallPCategory> getCategories  () {
        return categories;
    }

    public static AMWallPCategory getCategory_hd(int index) {
        if (categories_hd == null) {
            return null;
        } else if (index < 0) {
            return null;
        } else if (categories_hd.size() >= index + 1) {
            return (AMWallPCategory)categories_hd.get(index);
        } else {
            return null;
        }
    }


    public static void setCategories_d(List<AMWallPCategory> categories) {
        AMWallPCategory.categories_d = categories;
    }

    public static List<AMWallPCategory> getCategories_d  () {
        return categories_d;
    }

    public static void setCategories_hd(List<AMWallPCategory> categories) {
        AMWallPCategory.categories_hd = categories;
    }

    public static List<AMWallPCategory> getCategories_hd  () {
        return categories_hd;
    }

    public static boolean fileExists(String path) {
        return isFileExistes(path);
    }

    private static boolean isFileExistes(String fname) {

        File file = new File(fname);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without a network, only a toast is shown and the listener is never called. A request error
     * also skips the listener: it shows the dialog from builder when one is given, or a toast if
     * showing it throws.
     */
    public static void loadCategories(final Context context, final CFAlertDialog.Builder builder, final CategoryListener categoryListener, SharedPreferences pref) {
        AMWallPCategory.pref = pref;
        if (NetworkUtils.isNetworkAvailable(context)) {

            // The wallpaper list sits with the other json lists on the content server.
            String path = pref.getString(BackgroundUtils.baseUrlKey, "")+BackgroundUtils.jsonFolder+ BackgroundUtils.myWallFile;
            // The response is parsed in a background task rather than in this callback, which
            // Volley delivers on the main thread.
            UrlStringRequest jsObjRequest = new UrlStringRequest(path,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            new Cls_FetchJsonData(response, categoryListener).execute();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (builder != null) {
                            builder.show();
                        }
                    }catch (Exception e){
                        Toast.makeText(context,"Something Went to Wrong!",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            VolleyQueue.getInstance(context).addToRequestQueue(jsObjRequest);

        } else {
            Toast.makeText(context, "No Internet...!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parser produces STD, RATE, GIF, DWALL and UNKNOWN; it never assigns FAVORITES.
     */
    public enum CategoryType {
        STD,
        RATE,
        GIF,
        UNKNOWN,
        DWALL,
        FAVORITES;
    }

    public interface CategoryListener {
        void onCategoriesReady();

        void onProgressUpdate(Integer index);
    }

    /**
     * Run with execute() and no arguments: the JSON text comes from the constructor, not from the
     * params.
     */
    public static class Cls_FetchJsonData extends AsyncTask<String, Integer, String> {

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        public String doInBackground(String... strings) {
            try {
                // Any exception stops parsing and leaves the previous lists in place.
                // onCategoriesReady still fires either way.
                JSONArray jsonArray = new JSONArray(str_data);
                // A reload replaces the lists of the previous one once the whole array has parsed.
                List<AMWallPCategory> parsed = new ArrayList<>();
                List<AMWallPCategory> parsed_d = new ArrayList<>();
                List<AMWallPCategory> parsed_hd = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // title, icon, type and items are required, and a missing one stops the whole
                    // parse.
                    String title = jsonObject.getString("title");
                    String icon = jsonObject.getString("icon");
                    String type = jsonObject.getString("type");
                    // Type strings map as static to STD, live to GIF, rate to RATE and 3d to
                    // DWALL; any other value becomes UNKNOWN.
                    CategoryType typ = CategoryType.UNKNOWN;
                    if (type.equals("static")) {
                        typ = CategoryType.STD;
                    } else if (type.equals("live")) {
                        typ = CategoryType.GIF;
                    } else if (type.equals("rate")) {
                        typ = CategoryType.RATE;
                    }else if (type.equals("3d")) {
                        typ = CategoryType.DWALL;
                    }

                    JSONArray datas = jsonObject.getJSONArray("items");

                    AMWall[] items = new AMWall[datas.length()];
                    // The category is built around the still-empty items array, and the loop below
                    // fills that same array, so the category holds every wall once the loop ends.
                    AMWallPCategory category = new AMWallPCategory(title, items, icon, typ);

                    if(category.is3DWall()) {
                        // The section is the index in the whole array, not within the list the
                        // category joins. For live, static, live, the live list gets sections 0
                        // and 2 and the static list gets 1.
                        category.setSection(i);
                        parsed_d.add(category);
                    }
                    else if(category.isLiveWall()) {
                        category.setSection(i);
                        parsed.add(category);
                    }
                    else if(!category.isLiveWall() && !category.is3DWall()) {
                        category.setSection(i);
                        parsed_hd.add(category);
                    }
                    for (int j = 0; j < datas.length(); j++) {

                        // A locally stored copy is used when present, otherwise the online item
                        String dataload=pref.getString("WallaperDataPath",null)+"/"+datas.getString(j);

                        // A local copy yields a wall whose id is the full file path and which is
                        // marked offline. Otherwise the id is the bare item name and the wall is
                        // marked online. Both start with cycling enabled.
                        if(fileExists(dataload)) {
                            AMWall wall = new AMWall(dataload, true, false);
                            wall.setCategory(category);
                            items[j] = wall;

                        }
                        else {
                            AMWall wall = new AMWall(datas.getString(j), true, true);
                            wall.setCategory(category);
                            items[j] = wall;
                        }


                    }
                }
                // The existing list objects are cleared and refilled, so references handed out
                // earlier by the getters see the new data.
                categories.clear();
                categories.addAll(parsed);
                categories_d.clear();
                categories_d.addAll(parsed_d);
                categories_hd.clear();
                categories_hd.addAll(parsed_hd);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after parsing, whether or not parsing succeeded.
            categoryListener.onCategoriesReady();
        }

        String str_data;
        CategoryListener categoryListener;

        public Cls_FetchJsonData(String result, CategoryListener categoryListener) {
            str_data = result;
            this.categoryListener = categoryListener;

        }
    }

}
