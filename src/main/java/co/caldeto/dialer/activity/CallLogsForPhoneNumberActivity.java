/*
 * Shows the call history of one phone number under a header with the contact's name or photo and a
 * row of action buttons. onCreate resolves the ContactEntry from either a call-log id extra or a
 * number extra. It then fills the header, loads the calls into a CallLogListAdapter, tints and
 * sizes the buttons and wires their listeners. Actions that change stored data set the changed
 * flag, which closeActivity turns into RESULT_OK. Request code 30201010 makes onActivityResult
 * reload the contact, and needsReload makes the next onResume reload the call list.
 */
package co.caldeto.dialer.activity;

import app.dao.CallEntry;
import app.dao.ContactEntry;
import app.dao.ContactRecord;

import util.AppHelper;
import util.AppUtils;

import res.ColorRes;
import res.DimenRes;
import res.Drawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.caldeto.dialer.receiver.CallReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.blocklist.adapter.CallLogAdapter;
import adapter.CallLogListAdapter;

import dialog.NumberDialog;
import dialog.PopupMenuHelper;

import model.ColorTheme;
import model.ThemeMode;

import query.CallLogQuery;
import query.ContactNumberQuery;
import query.ContactQuery;

import contacts.BlockList;

import lookup.ContactLookup;

import app.store.ContactProvider;
import app.store.EntryStore;
import app.store.RecordStore;

import settings.AppSettings;

import task.Task;

import strings.StringDecoder;

public class CallLogsForPhoneNumberActivity extends BaseActivity {

   /**
    * The number on screen; callEntry is non-null only when a stored contact matches that number,
    * and the header, star and add-contact buttons all branch on it.
    */
   ContactEntry contact;
   /**
    * Set by every action that alters stored data, so closeActivity can report RESULT_OK to the
    * caller.
    */
   boolean changed;
   CallLogListAdapter adapter;

   RecyclerView recyclerView;
   /**
    * -1 when the launching intent carried no notification id.
    */
   int notificationId;
   ViewGroup headerView;
   ViewGroup noteButton, clearHistoryButton;
   ViewGroup smsButton;
   ViewGroup videoCallButton;
   ViewGroup messengerButton;
   ViewGroup chatButton;
   ViewGroup blockButton;
   ViewGroup unblockButton;
   ViewGroup addContactButton, starButton, unstarButton, detailsButton;
   ImageView photoView;
   TextView initialsView, nameView;
   LinearLayout actionsLayout;
   View emptyView, loadingView;
   PopupMenuHelper menu;
   /**
    * Set after a note is added and consumed by onResume, which clears it before reloading so the
    * list is reloaded once per note.
    */
   boolean needsReload;
   ThemeMode mode;
   ColorTheme colorTheme;
   /**
    * Starts empty and is filled only when the permission check in onCreate passes; updateViews
    * shows the details button when it holds more than one account.
    */
   List phoneAccounts;
   Drawable defaultPhoto;
   private int textColor;
   /**
    * Filled by hasContactUri once a device contact is found for the number; the photo click passes
    * it to the contact screen.
    */
   Uri lookupUri;

   /**
    * Needs contact.callEntry to be non-null, which holds because updateViews shows the unstar
    * button only in that case. The flag is cleared in BlockList and on the entry, and the entry is
    * saved; the message appears only when setStarred reports a change.
    */
   private void unstar() {
      boolean update = BlockList.setStarred(contact.number, false);
      contact.callEntry.starred = false;
      EntryStore.getInstance().update(contact.callEntry);
      if (update) {
         AppUtils.showMessage(StringRes.i_removed_from_block_list);
      }
      updateViews();
      changed = true;
   }

   private void handleBack() {
      onBackOrAd();
   }

   /**
    * Shrinks the buttons only when the visible ones would not fit across the display, and the new
    * size is applied to every child, hidden ones included. Example: width 64 px and margin 8 px
    * give 80 px each; six visible buttons need 480 px, which is at least a 420 px screen. Each
    * button then becomes 420 / 6 = 70 px minus 5 dp, with 2.5 dp margins.
    */
   private void resizeActionButtons() {
      int count = 0;
      for (int i = 0; i < actionsLayout.getChildCount(); i++) {
         if (actionsLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
            count++;
         }
      }
      int width = getResources().getDimensionPixelSize(DimenRes.call_action_btn_width);
      int margin = getResources().getDimensionPixelSize(DimenRes.call_action_btn_margin);
      if ((width + (margin * 2)) * count >= AppUtils.getDisplayMetrics().widthPixels) {
         // The integer division happens before the dp offset is subtracted, so the result is
         // truncated twice.
         int newSize = (int) (AppUtils.getDisplayMetrics().widthPixels / count - AppUtils.dpToPx(5.0f, this));
         int newMargin = (int) AppUtils.dpToPx(2.5f, this);
         for (int i = 0; i < actionsLayout.getChildCount(); i++) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) actionsLayout.getChildAt(i).getLayoutParams();
            p.width = newSize;
            p.height = newSize;
            p.setMargins(newMargin, newMargin, newMargin, newMargin);
         }
      }
   }

   /**
    * Separators are stripped from the number, so "555-0100" becomes "5550100". The intent is
    * pinned to the default SMS app when one is set, and otherwise the system resolves it.
    */
   private void openSms() {
      Intent intent = new Intent(StringDecoder.decode(-4145860717968962800L));
      intent.setData(Uri.parse(StringDecoder.decode(-4145860833933079792L) + PhoneNumberUtils.stripSeparators(contact.number)));
      String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(AppSettings.getContext());
      if (defaultPackageName != null) {
         intent.setPackage(defaultPackageName);
      }
      startActivity(intent);
   }

   /**
    * Runs after the contact editor returns. The cache is cleared first so the query sees the edit.
    * When nothing matches, the previous callEntry and header are left as they were.
    */
   private void reloadContact() {
      AppHelper.clearCache();
      ContactNumberQuery query = new ContactNumberQuery();
      query.number = contact.number;
      Collection entries = EntryStore.getInstance().query(query);
      if (!entries.isEmpty()) {
         contact.callEntry = (CallEntry) entries.iterator().next();
         hasContactUri();
         updateHeader();
         updateViews();
         resizeActionButtons();
         changed = true;
      }
   }

   /**
    * Block and unblock are exclusive and are decided by the normalized number's presence in the
    * blocked-numbers map. Star and unstar replace add-contact only when a stored contact exists.
    */
   private void updateViews() {
      // The messenger, video call and chat buttons are only ever hidden here, never shown again.
      boolean messengerAvailable = AppUtils.isInstalled(StringDecoder.decode(-4145859137420997872L)) || AppUtils.isInstalled(StringDecoder.decode(-4145859236205245680L));
      if (!(messengerAvailable)) {
         messengerButton.setVisibility(View.GONE);
      }

      boolean videoCallAvailable = AppUtils.isInstalled(StringDecoder.decode(-4145859352169362672L));
      if (!(videoCallAvailable)) {
         videoCallButton.setVisibility(View.GONE);
      }

      if (!AppUtils.isInstalled(StringDecoder.decode(-4145859468133479664L))) {
         chatButton.setVisibility(View.GONE);
      }

      if (AppSettings.getBlockedNumbers().containsKey(AppUtils.normalize(contact.number))) {
         blockButton.setVisibility(View.GONE);
         unblockButton.setVisibility(View.VISIBLE);
      } else {
         blockButton.setVisibility(View.VISIBLE);
         unblockButton.setVisibility(View.GONE);
      }
      if (contact.callEntry != null) {
         addContactButton.setVisibility(View.GONE);
         if (!contact.callEntry.starred) {
            starButton.setVisibility(View.VISIBLE);
            unstarButton.setVisibility(View.GONE);
         } else {
            starButton.setVisibility(View.GONE);
            unstarButton.setVisibility(View.VISIBLE);
         }
      } else {
         addContactButton.setVisibility(View.VISIBLE);
         starButton.setVisibility(View.GONE);
         unstarButton.setVisibility(View.GONE);
      }
      if (phoneAccounts.size() > 1) {
         detailsButton.setVisibility(View.VISIBLE);
      } else {
         detailsButton.setVisibility(View.GONE);
      }
   }

   /**
    * The number is passed as an extra so the new contact starts with it filled in.
    */
   private void addContact() {
      Intent intent = new Intent(StringDecoder.decode(-4145859631342236912L));
      intent.setType(StringDecoder.decode(-4145859790256026864L));
      intent.putExtra(StringDecoder.decode(-4145859927694980336L), contact.number);
      // The result reloads the contact in onActivityResult
      startActivityForResult(intent, 30201010);
   }

   /**
    * Mirror of unstar: sets the flag in BlockList and on the entry, saves it and shows the message
    * only when setStarred reports a change.
    */
   private void star() {
      boolean update = BlockList.setStarred(contact.number, true);
      contact.callEntry.starred = true;
      EntryStore.getInstance().update(contact.callEntry);
      if (update) {
         AppUtils.showMessage(StringRes.i_added_to_blocklist);
      }
      updateViews();
      changed = true;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      applyThemeMode(AppSettings.getThemeMode());
      setContentView(LayoutRes.activity_call_logs_for_phone_number);
      initViews();
      refreshAds();
      // Empty by default so the size check in updateViews works when the permission is missing.
      phoneAccounts = new ArrayList();
      if (ContextCompat.checkSelfPermission(this, StringDecoder.decode(-4145858437341328624L)) == PackageManager.PERMISSION_GRANTED) {
         TelecomManager telecomManager = (TelecomManager) getSystemService(StringDecoder.decode(-4145858591960151280L));
         phoneAccounts = telecomManager.getCallCapablePhoneAccounts();
      }
      mode = AppSettings.getThemeMode();
      colorTheme = AppSettings.getColorTheme();
      // The notification that opened this screen is cancelled together with the ones CallReceiver
      // manages.
      notificationId = getIntent().getIntExtra(StringDecoder.decode(-4145858626319889648L), -1);
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      if (notificationId != -1) {
         notificationManager.cancel(notificationId);
         CallReceiver.cancelNotification(notificationManager, this);
      }
      // -1 means no call-log id was passed, and the number extra is used instead.
      long callLogId = getIntent().getLongExtra(StringDecoder.decode(-4145858652089693424L), -1);
      // mutate() gives this activity its own drawable state, so the color filter does not tint
      // other users of the same resource.
      defaultPhoto = ContextCompat.getDrawable(this, Drawables.default_photo).mutate();
      int photoColor = AppHelper.getIconColor(colorTheme);
      defaultPhoto.setColorFilter(photoColor, PorterDuff.Mode.SRC_ATOP);
      // The initials color is derived from the avatar tint so the letters contrast with it.
      textColor = AppHelper.getAvatarTextColor(photoColor);
      initialsView.setTextColor(textColor);
      // Two entry paths: a call-log id loads a logged ContactEntry with its id, and a bare number
      // builds a fresh entry without one.
      if (callLogId != -1) {
         CallLogQuery query = new CallLogQuery();
         query.id = callLogId;
         query.numberQuery = new ContactNumberQuery();
         // A stale id finds no entry, and the screen closes.
         Collection found = ContactProvider.getInstance().query(query);
         if (found.isEmpty()) {
            finish();
            return;
         }
         contact = (ContactEntry) found.iterator().next();
         if(contact.callEntry != null) {
            hasContactUri();
         }
         // The notification id is taken from recordId's hash. Rows logged without one have none.
         if (contact.recordId != null) {
            notificationManager.cancel(contact.recordId.hashCode());
         }
      } else {
         String number = getIntent().getStringExtra(StringDecoder.decode(-4145858673564529904L));
         contact = new ContactEntry();
         contact.number = number;

         ContactNumberQuery query = new ContactNumberQuery();
         query.number = number;
         Collection entries = EntryStore.getInstance().query(query);
         if (!entries.isEmpty()) {
            contact.callEntry = (CallEntry) entries.iterator().next();
            hasContactUri();
         }
         // With no logged entry there is nothing to clear; INVISIBLE keeps the button's space in
         // the row.
         clearHistoryButton.setVisibility(View.INVISIBLE);
      }

      int iconTint = ContextCompat.getColor(this, ColorRes.colorPrimary);
      // Only in dark mode is the header's first icon recolored.
      if (ThemeMode.DARK.equals(mode)) {
         ((ImageView) headerView.getChildAt(0)).getDrawable().mutate().setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
      }
      ((ImageView) clearHistoryButton.getChildAt(0)).getDrawable().mutate().setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
      AppHelper.invalidateViews(clearHistoryButton);

      updateHeader();
      // Also installs the adapter; the returned collection feeds the account id and the viewed
      // marking below.
      Collection callLogs = loadCallLogs();
      // On the number path the entry has no id, so the account of the newest shown call is
      // borrowed for notes.
      if (contact.id == null && !callLogs.isEmpty()) {
         contact.accountId = ((ContactEntry) callLogs.iterator().next()).accountId;
      }

      tintIcons();
      updateViews();
      resizeActionButtons();

      // Every entry shown is marked viewed at once.
      List entryIds = new ArrayList();
      for (ContactEntry e : (Collection<ContactEntry>) callLogs) {
         entryIds.add(e.id);
      }
      ContactProvider.getInstance().markViewed(entryIds);

     // A stored contact opens a contact screen, using the lookup URI when hasContactUri found one;
     // otherwise the add-contact flow starts. Both use 30201010, so returning reloads the header.
     photoView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           if(contact.callEntry != null) {
              Intent intent = new Intent(StringDecoder.decode(-4145846677720872176L));
              if (lookupUri != null) {
                 intent.setDataAndType(lookupUri, StringDecoder.decode(-4145846793684989168L));
              }
              intent.putExtra(StringDecoder.decode(-4145846931123942640L), true);
              startActivityForResult(intent, 30201010);
           } else {
              addContact();
           }
        }
     });

      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);
      DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
      dividerItemDecoration.setDrawable(AppHelper.getDividerDrawable());
      recyclerView.addItemDecoration(dividerItemDecoration);

      // Reads the adapter field at scroll time, because loadCallLogs replaces the adapter on each
      // reload.
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
             if (adapter != null) {
                adapter.handleScroll(newState);
             }
          }
       });

      // While rows are selected, a header tap only leaves selection mode instead of closing the
      // screen.
      headerView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
             if (adapter.isSelectionActive()) {
                adapter.exitSelection();
             } else {
                handleBack();
             }
          }
       });

      noteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             addNote();
          }
       });

      smsButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             openSms();
          }
       });

      // These listeners capture the number as it is at creation time.
      videoCallButton.setOnClickListener(CallLogAdapter.createVideoCallListener(contact.number));
      messengerButton.setOnClickListener(CallLogAdapter.createMessengerListener(contact.number));
      chatButton.setOnClickListener(CallLogAdapter.createChatListener(contact.number));

      blockButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             blockNumber();
          }
       });
      unblockButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             unblockNumber();
          }
       });
      addContactButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             addContact();
          }
       });
      starButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
             star();
          }
       });

      unstarButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
             unstar();
          }
       });

      detailsButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
             showDetailsDialog();
          }
       });

      // After confirmation the logged entry is removed through ContactProvider and the screen
      // closes with changed set.
      clearHistoryButton.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
          AppUtils.confirm(StringRes.i_are_you_sure, StringRes.ok, new Task() {
             @Override
             public void run() {
                ContactProvider.getInstance().remove(contact);
                changed = true;
                AppUtils.showMessage(StringRes.i_removed_from_blocklist);
                handleBack();
             }
          }, CallLogsForPhoneNumberActivity.this);
       }
    });
   }

   public void onAdapterReady() {
   }

   public void onCallsLoaded(Collection entries) {
   }

   public void onSelectionChanged() {
   }

   /**
    * The note dialog is shown first; 90 ms later needsReload is set, and onResume reloads the list
    * when it sees the flag.
    */
   public void addNote() {
      AppHelper.showNoteDialog(contact.number, contact.accountId, this);
      // Reload the call logs on the next resume
      headerView.postDelayed(new Runnable() {
         @Override
         public void run() {
            needsReload = true;
         }
      }, 90L);
   }

   /**
    * Blocking goes through a confirmation. The record keeps the number in its email field and the
    * contact name when one exists, and updateViews then swaps the block button for unblock.
    */
   public void blockNumber() {
      AppUtils.confirm(StringRes.i_block_number, StringRes.ok, new Task() {
         @Override
         public void run() {
            ContactRecord record = new ContactRecord();
            record.name = contact.callEntry != null ? contact.callEntry.name : null;
            record.email = contact.number;
            RecordStore.getInstance().insert(record);
            AppHelper.onNumberBlocked(record);
            changed = true;
            AppUtils.showMessage(StringRes.i_added_to_blocklist);
            updateViews();
         }
      }, this);
   }

   /**
    * Does nothing when no record matches the number. Otherwise only the first match is deleted.
    */
   public void unblockNumber() {
      ContactQuery query = new ContactQuery();
      // The number is normalized the same way updateViews does, so the record found is the one
      // that made the unblock button visible.
      query.normalizedEmail = AppUtils.normalize(contact.number);
      Collection records = RecordStore.getInstance().query(query);
      if (records.isEmpty()) {
         return;
      }
      ContactRecord record = (ContactRecord) records.iterator().next();
      RecordStore.getInstance().delete(record);
      AppHelper.onNumberUnblocked(record);
      changed = true;
      AppUtils.showMessage(StringRes.i_removed_from_blocklist);
      updateViews();
   }

   /**
    * Without any change the activity finishes with the default result.
    */
   @Override
   public void closeActivity() {
      if (changed) {
         setResult(Activity.RESULT_OK);
      }
      finish();
   }

   public void showDetailsDialog() {
      new NumberDialog(contact.number, this).show();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Any result code triggers the reload, including a cancelled edit.
      if (requestCode == 30201010) {
         reloadContact();
      }
   }

   /**
    * An open popup menu is dismissed first, and a second back press then leaves.
    */
   @Override
   public void onBackPressed() {
      if (menu != null && menu.isShowing()) {
         menu.dismiss();
      } else {
         handleBack();
      }
   }

   public void onPositionChanged(int position) {
   }

   @Override
   void initViews() {
      headerView = findViewById(IdRes.header_layout);
      photoView = findViewById(IdRes.photo);
      initialsView = findViewById(IdRes.initials_view);
      nameView = findViewById(IdRes.name_view);
      actionsLayout = findViewById(IdRes.actions_layout);
      clearHistoryButton = findViewById(IdRes.clear_call_log);
      noteButton = findViewById(IdRes.add_note);
      smsButton = findViewById(IdRes.write_sms);
      videoCallButton = findViewById(IdRes.vo_call);
      messengerButton = findViewById(IdRes.report_message);
      chatButton = findViewById(IdRes.chat_button);
      blockButton = findViewById(IdRes.add_blacklist);
      unblockButton = findViewById(IdRes.remove_blacklist);
      addContactButton = findViewById(IdRes.add_contact);
      starButton = findViewById(IdRes.add_star);
      unstarButton = findViewById(IdRes.remove_star);
      detailsButton = findViewById(IdRes.details_button);

      emptyView = findViewById(IdRes.empty_view);
      loadingView = findViewById(IdRes.loading_view);
      recyclerView = findViewById(IdRes.recyclerview);
      // adContainer is inherited from BaseActivity and is filled here together with this screen's
      // own views.
      adContainer = findViewById(IdRes.adFrame);
   }

   /**
    * When AppHelper.isReady fails, the online check runs on the executor and the reload is posted
    * back to the UI thread through headerView, because loadCallLogs touches the RecyclerView. When
    * offline, nothing is reloaded, though the flag is already cleared and changed is already set.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if (needsReload) {
         needsReload = false;
         changed = true;
         if (!AppHelper.isReady(this)) {
            AppHelper.getExecutor().execute(new Runnable() {
               @Override
               public void run() {
                  if (AppHelper.isOnline()) {
                     headerView.post(new Runnable() {
                        @Override
                        public void run() {
                           loadCallLogs();
                        }
                     });
                  }
               }
            });
         } else {
            loadCallLogs();
         }
      }
   }

   /**
    * Queries by number and by the contact key, with details, and replaces the adapter each time
    * instead of updating the existing one.
    */
   private Collection loadCallLogs() {
      CallLogQuery query = new CallLogQuery();
      query.number = contact.number;
      query.key = contact.key;
      query.withDetails = true;
      Collection callLogs = ContactProvider.getInstance().query(query);
      adapter = new CallLogListAdapter(callLogs, this);
      recyclerView.setAdapter(adapter);
      return callLogs;
   }

   /**
    * Accent themes use the dialer accent color, and other themes use the primary color. Each icon
    * drawable is mutated before tinting so the filter stays local, and the buttons are invalidated
    * afterwards so the new tint is drawn.
    */
   private void tintIcons() {
      int accentColor;
      if (AppSettings.getAccentThemes().contains(colorTheme)) {
         accentColor = ContextCompat.getColor(this, ColorRes.dialerColorAccent);
      } else {
         accentColor = ContextCompat.getColor(this, ColorRes.colorPrimary);
      }
      ImageView noteItem = ((ImageView) noteButton.getChildAt(0));
      noteItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView smsItem = ((ImageView) smsButton.getChildAt(0));
      smsItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView videoCallItem = ((ImageView) videoCallButton.getChildAt(0));
      videoCallItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView messengerItem = ((ImageView) messengerButton.getChildAt(0));
      messengerItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView chatItem = ((ImageView) chatButton.getChildAt(0));
      chatItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView blockItem = ((ImageView) blockButton.getChildAt(0));
      blockItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView unblockItem = ((ImageView) unblockButton.getChildAt(0));
      unblockItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView addContactItem = ((ImageView) addContactButton.getChildAt(0));
      addContactItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView starItem = ((ImageView) starButton.getChildAt(0));
      starItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView unstarItem = ((ImageView) unstarButton.getChildAt(0));
      unstarItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      ImageView detailsItem = ((ImageView) detailsButton.getChildAt(0));
      detailsItem.getDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

      AppHelper.invalidateViews(noteButton);
      AppHelper.invalidateViews(smsButton);
      AppHelper.invalidateViews(videoCallButton);
      AppHelper.invalidateViews(messengerButton);
      AppHelper.invalidateViews(chatButton);
      AppHelper.invalidateViews(blockButton);
      AppHelper.invalidateViews(unblockButton);
      AppHelper.invalidateViews(addContactButton);
      AppHelper.invalidateViews(starButton);
      AppHelper.invalidateViews(unstarButton);
      AppHelper.invalidateViews(detailsButton);
   }

   /**
    * The number is first mapped to a device contact id through BlockList. The contacts provider is
    * then queried by that id for its lookup key, and the pair becomes lookupUri. With no match,
    * the field keeps whatever value it had.
    */
   private boolean hasContactUri() {
      ContactLookup lookup = BlockList.lookupContact(contact.number, false);
      if (lookup != null) {
         Cursor cursor =getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                              new String[] {StringDecoder.decode(-4145859523968054512L), StringDecoder.decode(-4145859541147923696L)},
                              StringDecoder.decode(-4145859571212694768L) + lookup.contactId,
                              null, null);

         // Only the first row is read; the id selection matches a single contact.
         if(cursor.moveToNext()) {
            String lookupKey = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(-4145859592687531248L)));
            lookupUri = ContactsContract.Contacts.getLookupUri(lookup.contactId, lookupKey);
         }
         cursor.close();
      }
      return (lookupUri != null);
   }

   /**
    * A stored photo is decoded and made round once and then cached on callEntry, so later header
    * refreshes reuse the bitmap. Without a photo, the tinted default image shows initials. Without
    * a stored contact, the number stands in for the name.
    */
   private void updateHeader() {
      if(contact.callEntry != null) {
         nameView.setText(contact.callEntry.name);
         if (contact.callEntry.photo != null) {
            if (contact.callEntry.bitmap == null) {
               Bitmap bitmap = AppUtils.decodeBitmap(contact.callEntry.photo, photoView);
               bitmap = AppUtils.toAvatarBitmap(bitmap);
               contact.callEntry.bitmap = bitmap;
            }
            photoView.setImageBitmap(contact.callEntry.bitmap);
            initialsView.setVisibility(View.INVISIBLE);
         } else {
            photoView.setImageDrawable(defaultPhoto);
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(AppHelper.getInitials(contact.callEntry));
         }
      } else {
         nameView.setText(contact.number);
         photoView.setImageDrawable(defaultPhoto);
         initialsView.setVisibility(View.VISIBLE);
         initialsView.setText(StringDecoder.decode(-4145859622752302320L));
      }
   }
}
