/*
 * Holds fixed integer resource ids and attribute tables as constants. Attr lists attribute ids one
 * by one. Styleable groups the same ids into the arrays pair, main and single, and its Index
 * constants give each attribute's position in its array. For example, mainFifthIndex 4 selects
 * main[4], which equals Attr.mainFifth. The arrays repeat the Attr numbers as literals rather than
 * referring to them, so a changed id must be changed in both places.
 */
package app.resources2;

public final class ResourceIds {
    public static final class Layout {
        public static final int listLayout = 2131427787;
        public static final int itemLayout = 2131427852;
    }
    public static final class Attr {
        public static final int mainSixteenth = 2130969962;
        public static final int pairFirst = 2130968971;
        public static final int pairSecond = 2130969195;
        public static final int mainFirst = 2130968621;
        public static final int mainSecond = 2130968622;
        public static final int mainThird = 2130968628;
        public static final int mainFourth = 2130968790;
        public static final int mainNinth = 2130969599;
        public static final int mainSeventh = 2130968940;
        public static final int mainNineteenth = 2130970307;
        public static final int mainEleventh = 2130969824;
        public static final int mainFifteenth = 2130969864;
        public static final int single = 2130969930;
        public static final int mainSeventeenth = 2130970277;
        public static final int mainThirteenth = 2130969826;
        public static final int mainEighth = 2130969598;
        public static final int mainEighteenth = 2130970306;
        public static final int mainTwelfth = 2130969825;
        public static final int mainTenth = 2130969823;
        public static final int mainFifth = 2130968791;
        public static final int mainSixth = 2130968939;
        public static final int mainFourteenth = 2130969845;
    }

    /**
     * The Index constants are declared out of order; only their values matter, and each must match
     * the position of its id in the array.
     */
    public static final class Styleable {
        public static final int singleIndex = 0;
        public static final int pairFirstIndex = 0;
        public static final int pairSecondIndex = 1;
        public static final int mainSeventhIndex = 6;
        public static final int mainSecondIndex = 1;
        public static final int mainFirstIndex = 0;
        public static final int mainThirdIndex = 2;
        public static final int mainFifthIndex = 4;
        public static final int mainFourthIndex = 3;
        public static final int mainTwelfthIndex = 11;
        public static final int mainEleventhIndex = 10;
        public static final int mainThirteenthIndex = 12;
        public static final int mainTenthIndex = 9;
        public static final int mainNinthIndex = 8;
        public static final int mainEighthIndex = 7;
        public static final int mainSixthIndex = 5;
        public static final int mainFourteenthIndex = 13;
        public static final int mainFifteenthIndex = 14;
        public static final int mainNineteenthIndex = 18;
        public static final int mainEighteenthIndex = 17;
        public static final int mainSixteenthIndex = 15;
        public static final int mainSeventeenthIndex = 16;
        /**
         * pairFirstIndex 0 and pairSecondIndex 1 select these two ids, equal to Attr.pairFirst and
         * Attr.pairSecond.
         */
        public static final int[] pair = {2130968971, 2130969195};
        /**
         * Nineteen ids in ascending order, at positions 0 to 18 matching mainFirstIndex through
         * mainNineteenthIndex. Inserting or reordering an entry shifts every index after it.
         */
        public static final int[] main = {2130968621, 2130968622, 2130968628, 2130968790, 2130968791, 2130968939,
                2130968940, 2130969598, 2130969599, 2130969823, 2130969824, 2130969825, 2130969826, 2130969845,
                2130969864, 2130969962, 2130970277, 2130970306, 2130970307};
        /**
         * The one entry equals Attr.single and is read with singleIndex 0.
         */
        public static final int[] single = {2130969930};
    }
    public static final class Drawable2{
        public static final int splashDrawable = 2131231298;
    }
}
