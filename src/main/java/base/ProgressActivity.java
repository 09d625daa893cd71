package base;

/**
 * A host activity that can show a blocking progress dialog while a dialog of it works (the
 * editor's base activity supplies both methods).
 */
public interface ProgressActivity {
    void showProgressDialog(String title, String message);

    void dismissProgressDialog();
}
