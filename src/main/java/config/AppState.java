package config;

/**
 * App-wide state the DIY editor hands back when it closes: whether the app-open ad loads again on
 * the next resume (preference "isLoadOnResumeAppOpen").
 */
public class AppState {
    public static boolean loadOnResume = true;
}
