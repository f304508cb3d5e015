/*
 * Handles a tap on a call row by running a RowSelectionCallback through AppUtils.runTask; it holds
 * the adapter, holder, entry and the position captured at bind time, all of which the callback
 * reads.
 */
package app.blocklist.adapter;

import util.AppUtils;

import android.view.View;

import app.dao.ContactEntry;

class RowClickListener implements View.OnClickListener {

    final CallLogAdapter adapter;
    final CallLogAdapter.CallLogViewHolder holder;
    final ContactEntry entry;
    final int position;

    RowClickListener(CallLogAdapter adapter, CallLogAdapter.CallLogViewHolder holder,
                     final ContactEntry entry, int position) {

        this.adapter = adapter;
        this.holder = holder;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AppUtils.runTask(new RowSelectionCallback(this));
    }
}
