package page;

/**
 * One cell of the setting grid: its title, icon and the command code it sends or toggles.
 */
public class SettingItem {
    public String title;
    public int iconRes;
    public int code;

    public SettingItem(String title, int iconRes, int code) {
        this.title = title;
        this.iconRes = iconRes;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getCode() {
        return code;
    }
}
