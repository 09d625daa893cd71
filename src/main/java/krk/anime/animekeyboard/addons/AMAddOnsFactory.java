/*
 * Collects add-ons of one kind into an id-keyed map that keeps read order, and serves them sorted,
 * by id, or filtered to the enabled ones. loadAddOns clears the map, parses the built-in XML
 * through parseAddOns, then each other package's XML; each add-on element becomes an object
 * through the subclass's createConcreteAddOn. The getters load lazily while the map is empty, and
 * subclasses decide which add-ons are enabled, SingleAddOnsFactory through one stored preference
 * id.
 */
package krk.anime.animekeyboard.addons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import androidx.preference.PreferenceManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads add-ons from this app's XML (rootNodeTag holding addonNodeTag elements) and, when asked, from
 * other installed packages whose broadcast receiver answers receiverInterface and names such an XML in
 * its receiverMetaData meta-data.
 */
public abstract class AMAddOnsFactory<E extends AMAddOnImpl> {
    protected final Context mContext;
    protected final SharedPreferences mSharedPreferences;
    protected final String mPrefIdPrefix;
    protected final String mTag;
    protected final String mDefaultAddOnId;
    private final String mReceiverInterface, mReceiverMetaData, mRootNodeTag, mAddonNodeTag;
    private final int mBuildInAddOnsResId;
    private final boolean mReadExternalPacksToo;
    /**
     * Keyed by the id as a String, so lookups convert CharSequence ids with toString; an add-on
     * with an id already present replaces the earlier value but keeps its place in iteration
     * order.
     */
    protected final Map<CharSequence, E> mAddOns = new LinkedHashMap<>();

    protected AMAddOnsFactory(Context context, String tag, String receiverInterface, String receiverMetaData, String rootNodeTag,
                              String addonNodeTag, String prefIdPrefix, int buildInAddOnsResId, int defaultAddOnStringId, boolean readExternalPacksToo) {
        mContext = context;
        mTag = tag;
        mReceiverInterface = receiverInterface;
        mReceiverMetaData = receiverMetaData;
        mRootNodeTag = rootNodeTag;
        mAddonNodeTag = addonNodeTag;
        mPrefIdPrefix = prefIdPrefix;
        mBuildInAddOnsResId = buildInAddOnsResId;
        // Null when no default string resource is given; isAddOnEnabledByDefault is then false for
        // every id and SingleAddOnsFactory falls back to the first sorted add-on.
        mDefaultAddOnId = defaultAddOnStringId == 0 ? null : context.getString(defaultAddOnStringId);
        mReadExternalPacksToo = readExternalPacksToo;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A package was added, changed or removed: every factory reads its add-ons again. */
    @SafeVarargs
    public static void onExternalPackChanged(Intent intent, Context context, AMAddOnsFactory<? extends AMAddOnImpl>... factories) {
        // Null entries are skipped, so callers may pass factories that were never created.
        for (AMAddOnsFactory<? extends AMAddOnImpl> factory : factories) {
            if (factory != null) factory.loadAddOns();
        }
    }

    public void loadAddOns() {
        // Clearing first drops add-ons of removed packages; built-ins are parsed before external
        // ones, so an external add-on reusing a built-in id replaces it in place.
        mAddOns.clear();
        parseAddOns(mContext, mBuildInAddOnsResId);
        if (!mReadExternalPacksToo) return;
        final PackageManager pm = mContext.getPackageManager();
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(mReceiverInterface), PackageManager.GET_META_DATA)) {
            final ActivityInfo receiver = info.activityInfo;
            // This app's own package is skipped here, its add-ons being read only from the
            // built-in resource id above.
            if (receiver == null || receiver.metaData == null || mContext.getPackageName().equals(receiver.packageName)) continue;
            try {
                // A failure for one package is logged and the loop goes on with the next; the
                // display name reaches setAddOnName before that package's XML is parsed.
                final Context remote = mContext.createPackageContext(receiver.packageName, Context.CONTEXT_IGNORE_SECURITY);
                setAddOnName(receiver.metaData.getString(getThemeNameMetaName()), receiver.packageName);
                parseAddOns(remote, receiver.metaData.getInt(mReceiverMetaData));
            } catch (Exception e) {
                Log.w(mTag, "Failed to read add-ons of " + receiver.packageName, e);
            }
        }
    }

    private void parseAddOns(Context packContext, int xmlResId) {
        // Id 0 means no XML, for example an external package whose meta-data lacks
        // mReceiverMetaData, since Bundle.getInt then returns 0.
        if (xmlResId == 0) return;
        try (XmlResourceParser parser = packContext.getResources().getXml(xmlResId)) {
            final AttributeSet attrs = Xml.asAttributeSet(parser);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only start tags named mAddonNodeTag become add-ons, at any depth; the root tag
                // and any other elements are passed over.
                if (event != XmlPullParser.START_TAG || !mAddonNodeTag.equals(parser.getName())) continue;
                // An element without an id attribute makes toString throw here; the catch below
                // logs it, ending the read of that XML while add-ons found before it stay in the
                // map.
                final CharSequence id = text(packContext, attrs, "id").toString();
                final CharSequence name = text(packContext, attrs, "nameResId");
                final CharSequence description = text(packContext, attrs, "description");
                final boolean hidden = attrs.getAttributeBooleanValue(null, "hidden", false);
                // A missing index attribute gives sort index 1.
                final int sortIndex = attrs.getAttributeIntValue(null, "index", 1);
                final E addOn = createConcreteAddOn(mContext, packContext, id, name, description, hidden, sortIndex, attrs);
                // A subclass may return null to drop an element.
                if (addOn != null) mAddOns.put(id, addOn);
            }
        } catch (Exception e) {
            Log.w(mTag, "Failed to parse add-ons XML " + xmlResId, e);
        }
    }

    private static CharSequence text(Context packContext, AttributeSet attrs, String name) {
        // A resource reference is resolved through the shipping package's context; otherwise the
        // raw attribute text is returned, null when the attribute is absent.
        final int resId = attrs.getAttributeResourceValue(null, name, 0);
        return resId != 0 ? packContext.getText(resId) : attrs.getAttributeValue(null, name);
    }

    public abstract E createConcreteAddOn(Context askContext, Context packContext, CharSequence id, CharSequence name,
                                          CharSequence description, boolean isHidden, int sortIndex, AttributeSet attrs);

    public void loadAllAddOn() {
        loadAddOns();
    }

    public List<E> getAllAddOns() {
        // An empty map triggers a full load, so a factory with no add-ons at all reloads on each
        // call.
        if (mAddOns.isEmpty()) loadAddOns();
        final List<E> list = new ArrayList<>(mAddOns.values());
        // Ascending sortIndex; Collections.sort is stable, so equal indexes keep read order,
        // built-ins first.
        Collections.sort(list, (a, b) -> a.getSortIndex() - b.getSortIndex());
        return list;
    }

    public E getAddOnById(CharSequence id) {
        if (mAddOns.isEmpty()) loadAddOns();
        // Loading happens before the null check, so even a null id can trigger it.
        return id == null ? null : mAddOns.get(id.toString());
    }

    public void removeThemeById(CharSequence id) {
        mAddOns.remove(id.toString());
    }

    public boolean isAddOnEnabledByDefault(CharSequence addOnId) {
        return addOnId.toString().equals(mDefaultAddOnId);
    }

    public abstract boolean isAddOnEnabled(CharSequence id);

    public abstract void setAddOnEnabled(CharSequence id, boolean enabled);

    public List<E> getEnabledAddOns() {
        final List<E> enabled = new ArrayList<>();
        // Each add-on's state comes from the subclass, asked once per add-on in sorted order.
        for (E addOn : getAllAddOns()) {
            if (isAddOnEnabled(addOn.getId())) enabled.add(addOn);
        }
        return enabled;
    }

    public Set<CharSequence> getEnabledIds() {
        final Set<CharSequence> ids = new HashSet<>();
        for (E addOn : getEnabledAddOns()) ids.add(addOn.getId());
        return ids;
    }

    /**
     * Always this app's package name, whichever add-on is enabled.
     */
    public String getEnabledAddOnPkg() {
        return mContext.getPackageName();
    }

    /** The display name an external package gives its add-ons. */
    public void setAddOnName(String addOnName, String packageName) {
    }

    public String getThemeNameMetaName() {
        // For a meta-data key K, an external package's display name is read from meta-data K_NAME.
        return mReceiverMetaData + "_NAME";
    }

    public List<String> getEmojiThemePkgs() {
        return new ArrayList<>();
    }

    /** A factory with exactly one enabled add-on: the stored one, else the default, else the first. */
    public abstract static class SingleAddOnsFactory<E extends AMAddOnImpl> extends AMAddOnsFactory<E> {

        protected SingleAddOnsFactory(Context context, String tag, String receiverInterface, String receiverMetaData, String rootNodeTag,
                                      String addonNodeTag, String prefIdPrefix, int buildInAddOnsResId, int defaultAddOnStringId, boolean readExternalPacksToo) {
            super(context, tag, receiverInterface, receiverMetaData, rootNodeTag, addonNodeTag, prefIdPrefix, buildInAddOnsResId,
                    defaultAddOnStringId, readExternalPacksToo);
        }

        public E getEnabledAddOn() {
            // The preference key is the prefix plus enabled_id, such as theme_enabled_id for
            // prefix theme_. A stored id no longer in the map gives null, so the default id is
            // tried, then the first add-on by sortIndex; the result is null only when there are no
            // add-ons.
            E addOn = getAddOnById(mSharedPreferences.getString(mPrefIdPrefix + "enabled_id", mDefaultAddOnId));
            if (addOn == null) addOn = getAddOnById(mDefaultAddOnId);
            if (addOn == null && !getAllAddOns().isEmpty()) addOn = getAllAddOns().get(0);
            return addOn;
        }

        @Override
        public boolean isAddOnEnabled(CharSequence id) {
            final E enabled = getEnabledAddOn();
            // getEnabledAddOn is resolved again for every id asked about, so a changed preference
            // is seen at once.
            return enabled != null && enabled.getId().toString().equals(id.toString());
        }

        @Override
        public void setAddOnEnabled(CharSequence id, boolean enabled) {
            // Disabling stores nothing: the enabled add-on changes only when another one is
            // enabled.
            if (enabled) mSharedPreferences.edit().putString(mPrefIdPrefix + "enabled_id", id.toString()).apply();
        }
    }
}
