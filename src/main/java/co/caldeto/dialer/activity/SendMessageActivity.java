/*
 * Opens a message to the contact found by the id in the intent, then cancels the notification
 * whose id came with it and closes. Only the first row returned by ContactProvider is used, and
 * its number has separators stripped before it is appended to the URI prefix.
 */
package co.caldeto.dialer.activity;

import app.dao.ContactEntry;

import query.ContactQuery2;

import strings.StringDecoder;

import app.store.ContactProvider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import androidx.core.app.NotificationManagerCompat;

import java.util.Iterator;

public class SendMessageActivity extends BaseActivity {
	
	@Override
	void initViews() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		
		// Both extras default to -1 when missing.
		long contactId = getIntent().getLongExtra(StringDecoder.decode(-4145864235547178224L), -1l); 
		int notificationId = getIntent().getIntExtra(StringDecoder.decode(-4145864257022014704L), -1);
		ContactQuery2 filter = new ContactQuery2();
		filter.contactId = contactId;
		ContactProvider contactProvider = ContactProvider.getInstance();
		Iterator rows = contactProvider.query(filter).iterator();
		// A row that is gone (or a missing id) opens nothing; the notification is cancelled anyway.
		if (rows.hasNext()) {
		ContactEntry contactInfo = (ContactEntry) rows.next();
		
		Intent sendIntent = new Intent(StringDecoder.decode(-4145864282791818480L));
		// NEW_TASK is set because this activity finishes right after starting the intent.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // stripSeparators drops characters such as spaces and dashes before the number is
	    // appended.
	    sendIntent.setData(Uri.parse(StringDecoder.decode(-4145864398755935472L) + PhoneNumberUtils.stripSeparators(contactInfo.number)));
		startActivity(sendIntent);
		}
		
		// Runs whether or not a contact was found.
		notificationManager.cancel(notificationId);
		finish();
	}
}
