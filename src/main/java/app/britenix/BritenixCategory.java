package app.britenix;

import java.util.List;

/**
 * Plain holder filled by BritenixLoader; both fields stay null until their setters run.
 */
public class BritenixCategory {

    public List<String> values;
    public String categoryName;

    public List<String> getValues() {
        return values;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
