/*
 * Gives the app's dialogs a common set-up. Each subclass calls initialize from onCreate with its
 * layout; initialize drops the title bar, sets the content and then calls the subclass's
 * bindViews.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import logging.AppLog;
import logging.AppLogFactory;
import model.ThemeMode;
import settings.AppSettings;
import task.Task;
import util.AppUtils;

/**
 * Base of the app's own dialogs: a title-less window with the subclass's layout, its views bound
 * by bindViews(), and the theme mode taken when the dialog is built.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * getClass() returns the subclass, so each dialog's logs carry that subclass's simple name.
     * The theme mode is read once, when the dialog object is built.
     */
    protected AppLog logger = AppLogFactory.getLogger(getClass().getSimpleName());
    protected ThemeMode themeMode = AppSettings.getThemeMode();

    public BaseDialog(Context context) {
        super(context);
    }

    /** Finds the views of the layout set by initialize. */
    protected abstract void bindViews();

    /** Sets the layout and binds its views; subclasses call it first in onCreate. */
    protected void initialize(Bundle savedInstanceState, int layoutRes) {
        // The window feature must be requested before any content is set, so this order cannot
        // change. bindViews runs last, once the layout's views exist.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        bindViews();
    }

    /** Runs the task at once on the UI thread; a CodeException shows its message as a toast. */
    protected void runTask(Task task) {
        AppUtils.runTask(task);
    }
}
