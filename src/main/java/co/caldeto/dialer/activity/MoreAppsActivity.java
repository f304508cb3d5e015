/*
 * Fills app_list with one row per ContactRecord that ResetHelper returns for an AllContactsQuery,
 * showing each record's icon, title and summary. empty_text is shown only when there are no
 * records. Tapping a row passes the record's package name to openStorePage, which picks a URL
 * format according to the build flavour and starts a view of the resulting URL.
 */
package co.caldeto.dialer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

import app.store.ResetHelper;
import co.caldeto.dialer.R;
import dao.ContactRecord;
import query.AllContactsQuery;
import strings.StringDecoder;
import util.AppUtils;

/**
 * Lists the other apps that the main screen fetched (ResetHelper's records); a tap opens the app's
 * store page.
 */
public class MoreAppsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateThemed(savedInstanceState, R.layout.activity_more_apps, R.string.more_apps, R.drawable.ic_more_apps);
    }

    @Override
    void initViews() {
        LinearLayout appList = findViewById(R.id.app_list);
        Collection records = ResetHelper.getInstance().query(new AllContactsQuery());
        // Set before the loop, so the empty text shows exactly when no row will be added.
        findViewById(R.id.empty_text).setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        for (Object item : records) {
            ContactRecord record = (ContactRecord) item;
            View row = getLayoutInflater().inflate(R.layout.more_apps_item, appList, false);
            ((ImageView) row.findViewById(R.id.app_icon)).setImageBitmap(record.icon);
            ((TextView) row.findViewById(R.id.app_title)).setText(record.title);
            ((TextView) row.findViewById(R.id.app_summary)).setText(record.summary);
            // Each lambda captures its own record, so every row opens its own package.
            row.setOnClickListener(v -> openStorePage(record.packageName));
            appList.addView(row);
        }
    }

    /** The store page of the package, chosen as the rate menu item chooses it (BaseActivity.rateApp). */
    void openStorePage(String packageName) {
        String storeUrl;
        // The checks run in this order, so a build that matches more than one uses the first URL
        // format. String.format fills that format with the package name.
        if (AppUtils.isAltStoreBuild()) {
            storeUrl = String.format(StringDecoder.decode(-4145853841726321904L), packageName);
        } else if (AppUtils.isOtherStoreBuild()) {
            storeUrl = String.format(StringDecoder.decode(-4145853949100504304L), packageName);
        } else if (AppUtils.isMainStoreBuild()) {
            storeUrl = String.format(StringDecoder.decode(-4145854129489130736L), packageName);
        } else {
            storeUrl = null;
        }
        // Any exception while parsing or starting the view, such as there being no app to handle
        // it, shows the unknown-error toast instead of ending the screen.
        try {
            startActivity(new Intent(StringDecoder.decode(-4145854228273378544L), Uri.parse(storeUrl)));
        } catch (Exception e) {
            showToast(R.string.unknown_error);
        }
    }
}
