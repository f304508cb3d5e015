/*
 * Turns a content Uri into the name its provider shows for it. fromUri first replaces a tree Uri
 * with the Uri of the tree's root document. getDisplayName then asks the content resolver for the
 * DISPLAY_NAME column alone and reads it from the first row.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

/**
 * A document or document-tree Uri and the name its provider shows for it.
 */
public class DocumentHelper {

    private final Context context;
    private final Uri uri;

    DocumentHelper(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** A tree Uri stands for the document at its root. */
    public static DocumentHelper fromUri(Context context, Uri uri) {
        if (DocumentsContract.isTreeUri(uri)) {
            uri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        }
        return new DocumentHelper(context, uri);
    }

    /** Null when the provider does not answer. */
    public String getDisplayName() {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            // A null cursor or an empty one gives null. try-with-resources closes the cursor and
            // skips the close when the cursor is null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
