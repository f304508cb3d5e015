/*
 * Decides what a row tap does: in selection mode it toggles the row's selection; otherwise it
 * expands or collapses the row's action strip and redraws the list.
 */
package app.blocklist.adapter;

import task.Task;

class RowSelectionCallback implements Task {

    final RowClickListener listener;

    RowSelectionCallback(RowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        if (listener.adapter.inSelectionMode) {
            listener.adapter.toggleSelection(listener.holder.root, listener.entry);
        } else {
            // Tapping the open row closes it, and tapping another row moves the expansion there.
            if (listener.adapter.expandedPosition == listener.position) {
                listener.adapter.expandedPosition = -1;
            } else {
                listener.adapter.expandedPosition = listener.position;
            }

            // animating stays true until ClearFlagRunnable runs 180 ms later.
            listener.adapter.animating = true;
            listener.adapter.notifyDataSetChanged();

            listener.holder.root.postDelayed(new ClearFlagRunnable(this), 180L);
        }
    }
}
