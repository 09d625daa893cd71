package config;

/**
 * Whether a full-screen ad is on screen. Cleared before the DIY editor opens the camera, so coming
 * back from it is not taken for the end of an ad.
 */
public class AdState {
    public static boolean shown;
}
