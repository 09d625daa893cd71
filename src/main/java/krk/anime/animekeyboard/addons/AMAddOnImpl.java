/*
 * Holds an add-on's identity, display texts, sort order and hidden flag together with two
 * contexts: the app asking for it and the package that ships it. Its resource mapping turns this
 * app's styleable attribute ids into the shipping package's ids, so a subclass can read attributes
 * from that package's resources.
 */
package krk.anime.animekeyboard.addons;

import android.content.Context;
import android.content.res.Resources;

/** An add-on read from this app or from another installed package, whose resources it reads. */
public class AMAddOnImpl implements AddOn {
    public CharSequence mId;
    public CharSequence mName;
    public CharSequence mDescription;
    public String mPackageName;
    private final Context mAskContext;
    private final Context mPackageContext;
    private final int mSortIndex;
    private final boolean mHidden;
    private final AddOnResourceMapping mResourceMapping;

    /**
     * Without contexts the package name stays null and the mapping returns its input array
     * unchanged.
     */
    public AMAddOnImpl() {
        mAskContext = mPackageContext = null;
        mSortIndex = 0;
        mHidden = false;
        mResourceMapping = local -> local;
    }

    public AMAddOnImpl(Context askContext, Context packageContext, CharSequence id, CharSequence name, CharSequence description, boolean hidden, int sortIndex) {
        mAskContext = askContext;
        mPackageContext = packageContext;
        mId = id;
        mName = name;
        mDescription = description;
        // The package name always comes from the shipping package's context, not from the XML.
        mPackageName = packageContext.getPackageName();
        mHidden = hidden;
        mSortIndex = sortIndex;
        // Add-ons shipped by the asking app itself need no translation, so the identity mapping is
        // used; any other package gets mapToRemote.
        mResourceMapping = askContext.getPackageName().equals(mPackageName) ? local -> local : this::mapToRemote;
    }

    /** The add-on package's attribute ids for this app's attributes, found by name; 0 where it has none. */
    private int[] mapToRemote(int[] localStyleable) {
        final Resources local = mAskContext.getResources();
        final int[] remote = new int[localStyleable.length];
        for (int i = 0; i < localStyleable.length; i++) {
            final int id = localStyleable[i];
            // Only ids whose top byte is the application package id 0x7f are resolved by entry
            // name; framework ids pass through. Example: 0x01010034 >>> 24 is 0x01, so it is kept;
            // 0x7f010005 >>> 24 is 0x7f, so its name is looked up in the add-on package.
            remote[i] = (id >>> 24) != 0x7f ? id
                    : mPackageContext.getResources().getIdentifier(local.getResourceEntryName(id), "attr", mPackageName);
        }
        return remote;
    }

    @Override
    public CharSequence getId() {
        return mId;
    }

    @Override
    public CharSequence getName() {
        return mName;
    }

    public CharSequence getDescription() {
        return mDescription;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public int getSortIndex() {
        return mSortIndex;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public Context getPackageContext() {
        return mPackageContext;
    }

    public AddOnResourceMapping getResourceMapping() {
        return mResourceMapping;
    }
}
