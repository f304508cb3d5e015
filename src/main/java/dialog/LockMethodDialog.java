/*
 * Wraps an AlertDialog that is built once from the item labels, so show can be called again.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * A titled single-choice list: a tap closes the dialog and hands the item's index to the listener.
 * Used for the lock method in Settings and for the blocklist's add menu.
 */
public class LockMethodDialog {

    private final AlertDialog dialog;

    public LockMethodDialog(List items, DialogInterface.OnClickListener onPick, String title, Activity activity) {
        // Every item must be a CharSequence, such as a String, or copying the list into the array
        // throws.
        CharSequence[] labels = (CharSequence[]) items.toArray(new CharSequence[0]);
        dialog = new AlertDialog.Builder(activity).setTitle(title).setItems(labels, onPick).create();
    }

    public void show() {
        dialog.show();
    }
}
