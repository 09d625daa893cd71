/*
 * Holds integer constants grouped into nested final classes by kind, plus int arrays whose larger
 * elements repeat values defined in AttrIds. Each scalar is a static final int set from a literal,
 * so Java treats it as a compile-time constant and copies the number into every class that reads
 * it. A changed value therefore takes effect only in code recompiled against it. The arrays are
 * not compile-time constants and are read through their fields at run time.
 */
package app.resources;

/**
 * The class has no members of its own; the nested classes are static, so values are reached as
 * ResourceIds.ColorIds.colorA without any instance.
 */
public final class ResourceIds {

    /**
     * AnimIds and IntegerIds each hold a single value.
     */
    public final static class AnimIds {
        public static final int animA = 2131886877;
    }

    /**
     * Values ascend from colorA to colorG but are not contiguous: colorB and colorC differ by one,
     * as do colorD and colorE, and colorF and colorG, while colorA stands apart.
     */
    public final static class ColorIds {
        public static final int colorA = 2131624310;
        public static final int colorB = 2131624407;
        public static final int colorC = 2131624408;
        public static final int colorD = 2131624415;
        public static final int colorE = 2131624416;
        public static final int colorF = 2131624420;
        public static final int colorG = 2131624421;
    }

    /**
     * An unbroken run: drawableA is 2131231468 and each next letter adds one, up to drawableL at
     * 2131231479, so a new value inside that range would repeat an existing one.
     */
    public final static class DrawableIds {
        public static final int drawableA = 2131231468;
        public static final int drawableB = 2131231469;
        public static final int drawableC = 2131231470;
        public static final int drawableD = 2131231471;
        public static final int drawableE = 2131231472;
        public static final int drawableF = 2131231473;
        public static final int drawableG = 2131231474;
        public static final int drawableH = 2131231475;
        public static final int drawableI = 2131231476;
        public static final int drawableJ = 2131231477;
        public static final int drawableK = 2131231478;
        public static final int drawableL = 2131231479;
    }

    public final static class IntegerIds {
        public static final int integerA = 2131492968;
    }

    /**
     * Two adjacent pairs, boolA with boolB and boolC with boolD, each pair one apart.
     */
    public final static class BoolIds {
        public static final int boolA = 2131099680;
        public static final int boolB = 2131099681;
        public static final int boolC = 2131100404;
        public static final int boolD = 2131100405;
    }

    /**
     * Two consecutive runs, dimenA to dimenG (2131165301 to 2131165307) and dimenH to dimenV
     * (2131165932 to 2131165946), with letter order matching numeric order throughout.
     */
    public final static class DimenIds {
        public static final int dimenA = 2131165301;
        public static final int dimenB = 2131165302;
        public static final int dimenC = 2131165303;
        public static final int dimenD = 2131165304;
        public static final int dimenE = 2131165305;
        public static final int dimenF = 2131165306;
        public static final int dimenG = 2131165307;
        public static final int dimenH = 2131165932;
        public static final int dimenI = 2131165933;
        public static final int dimenJ = 2131165934;
        public static final int dimenK = 2131165935;
        public static final int dimenL = 2131165936;
        public static final int dimenM = 2131165937;
        public static final int dimenN = 2131165938;
        public static final int dimenO = 2131165939;
        public static final int dimenP = 2131165940;
        public static final int dimenQ = 2131165941;
        public static final int dimenR = 2131165942;
        public static final int dimenS = 2131165943;
        public static final int dimenT = 2131165944;
        public static final int dimenU = 2131165945;
        public static final int dimenV = 2131165946;
    }

    /**
     * Mixes int arrays with scalar ints. Every array lists its values in ascending order, and each
     * element from 2130968637 upward equals a constant in AttrIds, so changing one of those
     * AttrIds numbers has to be repeated in the array that holds it.
     */
    public final static class StyleableIds {
        /**
         * Exactly attrO followed by attrP.
         */
        public static final int[] styleableA = new int[]{2130969815, 2130969928};
        /**
         * Ends with the values of attrA and attrM; it shares its first element, 16843173, with
         * styleableP.
         */
        public static final int[] styleableD = new int[]{16843173, 16843551, 16844359, 2130968637, 2130969397};
        /**
         * The seven consecutive values attrC through attrI.
         */
        public static final int[] styleableJ = new int[]{2130969140, 2130969141, 2130969142, 2130969143, 2130969144,
                2130969145, 2130969146};
        /**
         * Five smaller values followed by attrB, attrJ, attrK, attrL and attrQ, ten entries in
         * all.
         */
        public static final int[] styleableR = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969138,
                2130969147, 2130969148, 2130969149, 2130970276};
        /**
         * The largest array, with twelve entries, so its positions run from 0 to 11.
         */
        public static final int[] styleableC2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
                16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] styleableP = new int[]{16843173, 16844052};
        /**
         * The scalars are small non-negative ints from 0 to 11, and many share a value. If one is
         * used to index an array here, it must be below that array's length, and only styleableC2
         * accepts 10 and 11.
         */
        public static final int styleableA2 = 8;
        public static final int styleableB = 0;
        public static final int styleableB2 = 9;
        public static final int styleableC = 1;
        public static final int styleableD2 = 0;
        public static final int styleableE = 0;
        public static final int styleableE2 = 1;
        public static final int styleableF = 1;
        public static final int styleableF2 = 2;
        public static final int styleableG = 2;
        public static final int styleableG2 = 3;
        public static final int styleableH = 3;
        public static final int styleableH2 = 4;
        public static final int styleableI = 4;
        public static final int styleableI2 = 5;
        public static final int styleableJ2 = 6;
        /**
         * styleableK through styleableQ count 0 to 6, the same count as styleableJ's seven
         * entries.
         */
        public static final int styleableK = 0;
        public static final int styleableK2 = 7;
        public static final int styleableL = 1;
        public static final int styleableL2 = 8;
        public static final int styleableM = 2;
        public static final int styleableM2 = 9;
        public static final int styleableN = 3;
        public static final int styleableN2 = 10;
        public static final int styleableO = 4;
        public static final int styleableO2 = 11;
        public static final int styleableP2 = 5;
        public static final int styleableQ = 6;
        public static final int styleableQ2 = 0;
        public static final int styleableR2 = 1;
        /**
         * styleableS through styleableZ count 0 to 7 in letter order.
         */
        public static final int styleableS = 0;
        public static final int styleableT = 1;
        public static final int styleableU = 2;
        public static final int styleableV = 3;
        public static final int styleableW = 4;
        public static final int styleableX = 5;
        public static final int styleableY = 6;
        public static final int styleableZ = 7;
    }

    /**
     * layoutLa to layoutLz cover 2131427367 to 2131427392 one apart, and layoutA to layoutG
     * continue that run from 2131427393 to 2131427399. Together these 33 constants form one
     * unbroken block even though they are declared in two places.
     */
    public final static class LayoutIds {
        public static final int layoutA = 2131427393;
        public static final int layoutB = 2131427394;
        public static final int layoutC = 2131427395;
        public static final int layoutD = 2131427396;
        public static final int layoutE = 2131427397;
        public static final int layoutF = 2131427398;
        public static final int layoutG = 2131427399;
        /**
         * layoutH to layoutZ ascend with gaps and stay below every constant whose name ends in 0.
         */
        public static final int layoutH = 2131427418;
        public static final int layoutI = 2131427420;
        public static final int layoutJ = 2131427421;
        public static final int layoutK = 2131427427;
        public static final int layoutL = 2131427428;
        public static final int layoutM = 2131427502;
        public static final int layoutN = 2131427530;
        public static final int layoutO = 2131427678;
        public static final int layoutP = 2131427756;
        public static final int layoutQ = 2131427886;
        public static final int layoutR = 2131427947;
        public static final int layoutS = 2131427949;
        public static final int layoutT = 2131428020;
        public static final int layoutU = 2131428036;
        public static final int layoutV = 2131428334;
        public static final int layoutW = 2131428335;
        public static final int layoutX = 2131428604;
        public static final int layoutY = 2131428606;
        public static final int layoutZ = 2131428607;
        public static final int layoutLa = 2131427367;
        /**
         * The constants ending in 0 ascend from here to layoutLt0 at 2131429194; layoutLa0 sits
         * just one above layoutZ.
         */
        public static final int layoutLa0 = 2131428608;
        public static final int layoutLb = 2131427368;
        public static final int layoutLb0 = 2131428763;
        public static final int layoutLc = 2131427369;
        public static final int layoutLc0 = 2131428764;
        public static final int layoutLd = 2131427370;
        public static final int layoutLd0 = 2131429089;
        public static final int layoutLe = 2131427371;
        public static final int layoutLe0 = 2131429090;
        public static final int layoutLf = 2131427372;
        public static final int layoutLf0 = 2131429091;
        public static final int layoutLg = 2131427373;
        public static final int layoutLg0 = 2131429092;
        public static final int layoutLh = 2131427374;
        public static final int layoutLh0 = 2131429094;
        public static final int layoutLi = 2131427375;
        public static final int layoutLi0 = 2131429095;
        public static final int layoutLj = 2131427376;
        public static final int layoutLj0 = 2131429096;
        public static final int layoutLk = 2131427377;
        public static final int layoutLk0 = 2131429097;
        public static final int layoutLl = 2131427378;
        public static final int layoutLl0 = 2131429098;
        public static final int layoutLm = 2131427379;
        public static final int layoutLm0 = 2131429099;
        public static final int layoutLn = 2131427380;
        public static final int layoutLn0 = 2131429100;
        public static final int layoutLo = 2131427381;
        public static final int layoutLo0 = 2131429101;
        public static final int layoutLp = 2131427382;
        public static final int layoutLp0 = 2131429102;
        public static final int layoutLq = 2131427383;
        public static final int layoutLq0 = 2131429114;
        public static final int layoutLr = 2131427384;
        public static final int layoutLr0 = 2131429115;
        public static final int layoutLs = 2131427385;
        public static final int layoutLs0 = 2131429192;
        public static final int layoutLt = 2131427386;
        public static final int layoutLt0 = 2131429194;
        public static final int layoutLu = 2131427387;
        public static final int layoutLv = 2131427388;
        public static final int layoutLw = 2131427389;
        public static final int layoutLx = 2131427390;
        public static final int layoutLy = 2131427391;
        public static final int layoutLz = 2131427392;
    }

    /**
     * Ascending with gaps; only stringA and stringB, and stringF and stringG, are adjacent.
     */
    public final static class StringIds {
        public static final int stringA = 2131952210;
        public static final int stringB = 2131952211;
        public static final int stringC = 2131952213;
        public static final int stringD = 2131952216;
        public static final int stringE = 2131952218;
        public static final int stringF = 2131952553;
        public static final int stringG = 2131952554;
    }

    /**
     * Declared in ascending numeric order. attrC to attrL are the ten consecutive values
     * 2130969140 to 2130969149, and this block supplies all of styleableJ and part of styleableR.
     */
    public final static class AttrIds {
        public static final int attrA = 2130968637;
        public static final int attrB = 2130969138;
        public static final int attrC = 2130969140;
        public static final int attrD = 2130969141;
        public static final int attrE = 2130969142;
        public static final int attrF = 2130969143;
        public static final int attrG = 2130969144;
        public static final int attrH = 2130969145;
        public static final int attrI = 2130969146;
        public static final int attrJ = 2130969147;
        public static final int attrK = 2130969148;
        public static final int attrL = 2130969149;
        public static final int attrM = 2130969397;
        public static final int attrN = 2130969703;
        public static final int attrO = 2130969815;
        public static final int attrP = 2130969928;
        public static final int attrQ = 2130970276;
    }
}
