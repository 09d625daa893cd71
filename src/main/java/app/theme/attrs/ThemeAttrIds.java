/*
 * Declares int constants in three nested groups. Each array in ThemeStyleableIds is built only
 * from values that also appear as ThemeColorIds constants, in ascending order. Like every static
 * final int set from a literal, the scalars are copied into the classes that read them at compile
 * time.
 */
package app.theme.attrs;

public final class ThemeAttrIds {

    /**
     * Four values in ascending order, not repeated elsewhere in this class.
     */
    public final static class ItemIds {
        public static final int itemA = 2131427486;
        public static final int itemB = 2131428467;
        public static final int itemC = 2131428470;
        public static final int itemD = 2131428851;
    }

    public final static class ThemeColorIds {
        public static final int themeAttrA = 2130968612;
        public static final int themeAttrB = 2130968615;
        public static final int themeAttrC = 2130968647;
        public static final int themeAttrD = 2130968807;
        public static final int themeAttrE = 2130969103;
        public static final int themeAttrF = 2130969104;
        public static final int themeAttrG = 2130969755;
        public static final int themeAttrH = 2130969781;
        public static final int themeAttrI = 2130969891;
        public static final int themeAttrJ = 2130969892;
        public static final int themeAttrK = 2130969967;
        public static final int themeAttrL = 2130969968;
        public static final int themeAttrM = 2130969969;
        public static final int themeAttrN = 2130969970;
    }

    /**
     * themeStyleableJ and themeStyleableR share their last four entries, themeAttrK to themeAttrN,
     * so changing any of those constants means editing both arrays.
     */
    public final static class ThemeStyleableIds {
        public static final int[] themeStyleableA = new int[]{2130968612, 2130968615};
        public static final int[] themeStyleableD = new int[]{2130968647};
        public static final int[] themeStyleableF = new int[]{2130969781, 2130969891, 2130969892};
        public static final int[] themeStyleableJ = new int[]{2130968807, 2130969103, 2130969104, 2130969967,
                2130969968, 2130969969, 2130969970};
        public static final int[] themeStyleableR = new int[]{2130969755, 2130969967, 2130969968, 2130969969,
                2130969970};
        /**
         * The scalars restart at 0 five times. B to C, E, G to I, K to Q and S to W form runs of 0
         * to 1, 0, 0 to 2, 0 to 6 and 0 to 4, the same sizes as arrays A, D, F, J and R in that
         * order.
         */
        public static final int themeStyleableB = 0;
        public static final int themeStyleableC = 1;
        public static final int themeStyleableE = 0;
        public static final int themeStyleableG = 0;
        public static final int themeStyleableH = 1;
        public static final int themeStyleableI = 2;
        public static final int themeStyleableK = 0;
        public static final int themeStyleableL = 1;
        public static final int themeStyleableM = 2;
        public static final int themeStyleableN = 3;
        public static final int themeStyleableO = 4;
        public static final int themeStyleableP = 5;
        public static final int themeStyleableQ = 6;
        public static final int themeStyleableS = 0;
        public static final int themeStyleableT = 1;
        public static final int themeStyleableU = 2;
        public static final int themeStyleableV = 3;
        public static final int themeStyleableW = 4;
    }
}
