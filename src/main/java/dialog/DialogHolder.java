/*
 * Lets the main screen check whether a dialog is open and close it.
 */
package dialog;

/**
 * A dialog slot of the main screen that Back can close.
 */
public interface DialogHolder {

    boolean isShowing();

    void dismiss();
}
