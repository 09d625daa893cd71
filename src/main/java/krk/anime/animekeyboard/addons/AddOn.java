package krk.anime.animekeyboard.addons;

/**
 * Basic information of an add-on.
 */
public interface AddOn {

    /**
     * Maps local (host) resources to the add-on's remote resources.
     */
    interface AddOnResourceMapping {
        /**
         * Finds the corresponding styleable array from remote.
         * @return a styleable array from remote with the same index order
         */
        int[] getRemoteStyleableArrayFromLocal(int[] localStyleable);
    }

    /** Unique identifier of the add-on. */
    CharSequence getId();

    /** Add-on name that can be displayed in the UI */
    CharSequence getName();

    /** Package name of the add-on. */
    String getPackageName();

    /** The sort index to use when sorting add-ons for display. */
    int getSortIndex();

}
