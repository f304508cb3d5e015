/*
 * Clears the adapter's animating flag; RowSelectionCallback posts it 180 ms after expanding a row.
 */
package app.blocklist.adapter;

class ClearFlagRunnable implements Runnable {

    final RowSelectionCallback callback;

    ClearFlagRunnable(RowSelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.adapter.animating = false;
    }
}
