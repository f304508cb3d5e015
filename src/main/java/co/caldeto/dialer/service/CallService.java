/*
 * Screens each call the telecom framework hands to this in-call service, then either deals with it
 * quietly or shows it to the user. onCallAdded passes ringing calls to routeCall, which checks the
 * allowed list, contacts, blocked numbers, regex patterns and a short-number rule in that order. A
 * match goes to handleCall, which stores a blocked entry and then rejects the call, answers and
 * hangs it up, or mutes the ringer. A call that is not handled is stored as missed while another
 * notified call is pending, and otherwise is shown as a heads-up notification or a full call
 * screen. The delayed hang-ups and call-log row removals run on one shared single-thread
 * scheduler, and pending calls are shared with CallActivity under random ids.
 */
package co.caldeto.dialer.service;

import static strings.StringDecoder.decode;

import app.dao.BlockedCallEntry;
import app.dao.CallEntry;
import app.dao.ContactEntry;
import app.dao.ContactRecord;

import query.ContactQuery;

import util.AppHelper;
import util.AppUtils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import co.caldeto.dialer.activity.BlocklistActivity;
import co.caldeto.dialer.activity.CallActivity;
import co.caldeto.dialer.activity.MainActivity;
import co.caldeto.dialer.receiver.CallReceiver;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import logging.AppLog;
import logging.AppLogFactory;

import app.type.CallAction;
import types.CallDirection;
import model.ColorTheme;
import model.ThemeMode;

import app.store.ContactProvider;
import app.store.EntryStore;
import app.store.Sweeper;

import settings.AppSettings;
import app.core.PendingCall;

import res.ColorRes;
import res.DimenRes;
import res.Drawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

@TargetApi(23)
public class CallService extends BaseCallService {
    static AppLog logger = AppLogFactory.getLogger(decode(-4145845921806628080L));

    /**
     * Set in onCreate and returned by getService; null until the service has been created.
     */
    static InCallService instance;

    /** Runs the delayed hang-ups and call-log clean-ups. */
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /** The last call that handleCall silenced: it rings on, and its row is removed when it ends. */
    private Call silencedCall;

    /**
     * blocked is the matched record, or null when the caller is unknown, the number is short or no
     * record matched; a null record gets the default handling at the end.
     */
    private void handleCall(Call call, ContactRecord blocked) {
        String number = getNumber(call);

        String name = blocked != null ? blocked.name : null;

        // With no name from the record, the first contact that the store returns for the number
        // supplies one, so the result depends on the store's order.
        if (name == null) {
            ContactQuery query = new ContactQuery();
            query.number = number;

            Collection<CallEntry> contacts = EntryStore.getInstance().query(query);

            if (!contacts.isEmpty())
                name = contacts.iterator().next().name;
        }

        final BlockedCallEntry entry = new BlockedCallEntry();
        entry.name = name;

        // A null number is replaced by a fixed value, so the stored entry never has a null number.
        if (number == null)
            entry.number = decode(-4145845165892383984L);
        else
            entry.number = number;

        entry.date = new Date();
        if (call.getDetails().getAccountHandle() != null)
            entry.accountId = call.getDetails().getAccountHandle().getId();

        // The entry is saved and the blocklist screen is told to refresh before any action is
        // taken on the call, so it is logged even if the action fails.
        Sweeper.getInstance().insert(entry);
        sendChanged(this, BlocklistActivity.class, -4145860941307262192L);

        // A record whose action is none of the three values gets the default handling.
        if (blocked != null && Arrays.stream(CallAction.values()).anyMatch(a -> a.value().equals(blocked.action))) {
            // REJECT ends the call without answering it.
            if (blocked.action.equals(CallAction.REJECT.value())) {
                call.disconnect();
            } else if (blocked.action.equals(CallAction.ANSWER.value())) {
                // The hang-up runs 1600 ms later on the scheduler thread, so this method returns
                // while the call is still connected.
                call.answer(VideoProfile.STATE_AUDIO_ONLY);

                // Hang up shortly after answering
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        call.disconnect();
                    }
                }, 1600, TimeUnit.MILLISECONDS);
            } else if (blocked.action.equals(CallAction.SILENCE.value())) {
                // onCallAdded compares against this field to skip its immediate call-log delete;
                // for this call the callback below removes the row at disconnect instead.
                silencedCall = call;
                final Context context = AppSettings.getContext();
                final AudioManager audioManager = (AudioManager) context.getSystemService(decode(-4145845191662187760L));

                // The ring stream is muted only in normal ringer mode, so silent and vibrate modes
                // are left untouched; the unmute at disconnect checks the mode again.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);

                call.registerCallback(new Call.Callback() {
                    @Override
                    public void onStateChanged(Call call, int state) {
                        super.onStateChanged(call, state);

                        if (Call.STATE_DISCONNECTED == state) {
                            final AudioManager audioManager = (AudioManager) context.getSystemService(decode(-4145845994821072112L));

                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);

                            deleteCallLogEntry(number);
                        }
                    }
                });
            }
        } else {
            // Answering and hanging up requires being the default dialer with rejectOnly off; in
            // every other case the call is simply disconnected.
            if (AppHelper.isDefaultDialer(CallService.this) && !AppSettings.getSettings().rejectOnly) {
                call.answer(VideoProfile.STATE_AUDIO_ONLY);

                // Hang up shortly after answering
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        call.disconnect();
                    }
                }, 1600, TimeUnit.MILLISECONDS);
            } else {
                call.disconnect();
            }
        }
    }

    /**
     * Removes a single call-log row for the number 3600 ms from now, which is later than the 1600
     * ms hang-up scheduled alongside it on the same single thread.
     */
    public static void deleteCallLogEntry(final String number) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = AppSettings.getContext().getContentResolver();
                Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, decode(-4145846020590875888L), new String[]{number}, decode(-4145846072130483440L));

                // Only the first row in the query's sort order is deleted; when no row matches,
                // the log is left as it is.
                if (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(decode(-4145846115080156400L)));
                    contentResolver.delete(CallLog.Calls.CONTENT_URI, decode(-4145846132260025584L), new String[]{String.valueOf(id)});
                }

                cursor.close();
            }
        }, 3600, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns null before onCreate has run.
     */
    public static InCallService getService() {
        return instance;
    }

    /** Tells the screen that listens for the action of its class name that its list changed. */
    static void sendChanged(Context context, Class<?> screen, long extraKey) {
        // The extra key is decoded from extraKey and its value is always true, so receivers only
        // need to check that the key is present.
        context.sendBroadcast(new Intent(screen.getName()).putExtra(decode(extraKey), true));
    }

    /** A pattern that does not compile matches nothing. */
    private static boolean matches(String regex, String normalized, String number) {
        try {
            // String.matches needs the whole string to match, so a pattern succeeds if it fits
            // either the normalized form or the raw form of the number.
            return normalized.matches(regex) || number.matches(regex);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * Returns true when the call was passed to handleCall and false when it should be shown. An
     * allowed number always returns false before any blocking rule is checked.
     */
    private boolean routeCall(Call call) {
        AppHelper.initAppEnvironment(getApplicationContext());

        String number = getNumber(call);
        String normalized = AppUtils.normalize(number);

        if (normalized != null && AppSettings.getAllowedNumbers().containsKey(normalized))
            return false;

        // In unknown-caller mode, a number that resembles no contact is always blocked; a blocked
        // record or a regex record, if one is found, only chooses the action.
        if (AppSettings.getSettings().blockUnknown) {
            boolean contactExists = false;

            if (normalized != null && normalized.trim().length() != 0) {
                for (String stored : AppSettings.getContacts().keySet()) {
                    // Check max length difference (three digits)
                    int diff = Math.abs(normalized.length() - stored.length());

                    if (diff <= 3 && (normalized.endsWith(stored) || stored.endsWith(normalized))) {
                        contactExists = true;

                        break;
                    }
                }

                // When a contact was found, control falls through to the later checks, so a
                // contact that is also on the blocklist is still blocked at the exact lookup
                // below.
                if (!contactExists) {
                    ContactRecord entry = AppSettings.getBlockedNumbers().get(normalized);

                    if (entry == null) {
                        for (String regex : AppSettings.getRegexes().keySet()) {
                            if (matches(regex, normalized, number)) {
                                entry = AppSettings.getRegexes().get(regex);

                                break;
                            }
                        }
                    }

                    // entry can still be null here, and handleCall then applies the default
                    // handling.
                    handleCall(call, entry);

                    return true;
                }
            } else {
                // An empty or missing number is always blocked in this mode.
                handleCall(call, null);

                return true;
            }
        }

        if (AppSettings.getBlockedNumbers().containsKey(normalized)) {
            ContactRecord entry = AppSettings.getBlockedNumbers().get(normalized);

            handleCall(call, entry);

            return true;
        }

        // Patterns are skipped for numbers stored exactly as contacts; the first pattern in
        // key-set order that matches decides the action.
        if (normalized != null && !AppSettings.getContacts().containsKey(normalized)) {
            for (String regex : AppSettings.getRegexes().keySet()) {
                if (matches(regex, normalized, number)) {
                    ContactRecord entry = AppSettings.getRegexes().get(regex);

                    handleCall(call, entry);

                    return true;
                }
            }
        }

        // For example, "1234" (4 characters after trimming) is blocked while "12345" is not; a
        // null number also counts as short when the setting is on.
        boolean result = AppSettings.getSettings().blockShortNumbers && (number == null || number.trim().length() < 5);

        if (result)
            handleCall(call, null);

        return result;
    }

    /**
     * Returns the part of the handle URI after the scheme, such as "5551234" for tel:5551234, or
     * null when the call has no handle.
     */
    public static String getNumber(Call call) {
        Uri uri = call.getDetails().getHandle();

        if (uri == null)
            return null;

        return uri.getSchemeSpecificPart();
    }

    /**
     * Registers the call in CallActivity.pendingCalls under a random id, attaches a callback that
     * does the bookkeeping at disconnect, and posts an ongoing full-screen notification with open,
     * accept and decline actions.
     */
    public static void showCallNotification(final Call call, final Context context) {
        AppHelper.initAppEnvironment(context);

        final long timestamp = System.currentTimeMillis();

        final int callId = new Random().nextInt();
        final int notificationId = new Random().nextInt();

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        PendingCall pendingCall = new PendingCall();
        pendingCall.call = call;

        CallActivity.pendingCalls.put(callId, pendingCall);

        // At disconnect this callback restores the ringer, saves a history entry, refreshes the
        // main screen, schedules the call-log delete, drops the pending call and cancels the
        // notification. accepted and muted are read only at this point, so they must be set before
        // the call ends.
        final Call.Callback callback = new Call.Callback() {
            @Override
            public void onStateChanged(Call call, int state) {
                super.onStateChanged(call, state);

                if (Call.STATE_DISCONNECTED == state) {
                    if (pendingCall.muted) {
                        final AudioManager audioManager = (AudioManager) context.getSystemService(decode(-4145845943281464560L));

                        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
                    }

                    ContactEntry entry = new ContactEntry();

                    // An accepted call is stored as INCOMING. Any other call is stored as
                    // MISSED, and the muted flag is kept only in that branch.
                    if (pendingCall.accepted) {
                        entry.type = CallDirection.INCOMING.value();
                    } else {
                        entry.type = CallDirection.MISSED.value();

                        if (pendingCall.muted)
                            entry.muted = true;
                    }

                    entry.number = getNumber(call);

                    if (entry.number == null)
                        entry.number = decode(-4145845969051268336L);

                    // The date is the moment the notification was built, not the moment the call
                    // ended.
                    entry.date = new Date(timestamp);

                    // day is the same date cut back to local midnight, so 14:35:20.123 becomes
                    // 00:00:00.000 of that day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(entry.date);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    entry.day = calendar.getTime();

                    if (call.getDetails().getAccountHandle() != null)
                        entry.accountId = call.getDetails().getAccountHandle().getId();
                    // Duration is 0 for accepted calls as well as for missed ones.
                    entry.duration = 0;

                    ContactProvider.getInstance().insert(entry);
                    sendChanged(context, MainActivity.class, -4145862929877120240L);
                    deleteCallLogEntry(entry.number);

                    CallActivity.pendingCalls.remove(callId);

                    notificationManager.cancel(notificationId);
                }
            }
        };

        call.registerCallback(callback);

        pendingCall.callback = callback;

        ColorTheme colorTheme = AppSettings.getColorTheme();

        String number = getNumber(call);

        Collection<CallEntry> contacts;

        ContactQuery query = new ContactQuery();
        query.number = number;

        contacts = EntryStore.getInstance().query(query);

        CallEntry entry = null;

        // A contact is used only when the number is non-null; otherwise the text falls back to the
        // raw number, which may itself be null.
        if (!contacts.isEmpty() && number != null)
            entry = contacts.iterator().next();

        String text = entry != null ? entry.name : number;

        RemoteViews contentView;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(Drawables.notificationIcon);
        builder.setCategory(decode(-4145845217431991536L));

        // This full-screen intent carries false in its third extra, and the tap intent built
        // further down carries true; both carry the same callId, timestamp and notificationId.
        Intent fullScreenIntent = new Intent(context, CallActivity.class);
        fullScreenIntent.putExtra(decode(-4145845238906828016L), callId);
        fullScreenIntent.putExtra(decode(-4145845251791729904L), timestamp);
        fullScreenIntent.putExtra(decode(-4145845264676631792L), false);
        fullScreenIntent.putExtra(decode(-4145845277561533680L), notificationId);

        // A random request code keeps each PendingIntent separate, so one does not replace another
        // built for the same component.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(
                context, new Random().nextInt(1600000000), fullScreenIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        builder.setFullScreenIntent(fullScreenPendingIntent, true);
        builder.setOngoing(true);

        contentView = new RemoteViews(context.getPackageName(), LayoutRes.callNotification);

        contentView.setTextViewText(IdRes.contactName, text);

        Bitmap contactBitmap;

        // With a contact photo, a scaled avatar is shown and the initial text is set to a fixed
        // value.
        if (entry != null && entry.photo != null) {
            contactBitmap = AppUtils.toAvatarBitmap(AppUtils.decodeScaledBitmap(entry.photo, context.getResources().getDimension(DimenRes.contactImageSize), context.getResources().getDimension(DimenRes.contactImageSize)));

            contentView.setImageViewBitmap(IdRes.contactImage, contactBitmap);
            contentView.setTextViewText(IdRes.contactInitial, decode(-4145845303331337456L));
        } else {
            Resources resources = context.getResources();

            Drawable contactDrawable = ResourcesCompat.getDrawable(
                    resources,
                    Drawables.contactPlaceholder,
                    null
            );

            // mutate keeps the color filter from changing the shared drawable loaded from
            // resources.
            contactDrawable.mutate();

            ThemeMode themeMode = ThemeMode.PRIMARY;
            int contactBitmapColor = AppHelper.resolveColor(colorTheme, themeMode);

            contactDrawable.setColorFilter(contactBitmapColor, PorterDuff.Mode.SRC_ATOP);

            // The tinted placeholder is drawn onto a 36 dp square bitmap, and the first character
            // of the contact's name is laid over it.
            contactBitmap = Bitmap.createBitmap(
                    (int) AppUtils.dpToPx(36, context),
                    (int) AppUtils.dpToPx(36, context),
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(contactBitmap);
            contactDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            contactDrawable.draw(canvas);

            contentView.setImageViewBitmap(IdRes.contactImage, contactBitmap);

            String contactText = decode(-4145845307626304752L);

            if (entry != null && entry.name != null && !entry.name.isEmpty())
                contactText = entry.name.substring(0, 1);

            contentView.setTextViewText(IdRes.contactInitial, contactText);

            int textColor = AppHelper.getTextColor(contactBitmapColor, themeMode);
            contentView.setTextColor(IdRes.contactInitial, textColor);
        }

        Configuration configuration = context.getResources().getConfiguration();
        int nightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // A SIM badge appears only with the permission granted and more than one call-capable
        // account; positions 0, 1 and 2 map to the three SIM icons.
        if (ContextCompat.checkSelfPermission(context, decode(-4145845316216239344L)) == PackageManager.PERMISSION_GRANTED) {
            TelecomManager manager = (TelecomManager) context.getSystemService(decode(-4145845470835062000L));

            List<PhoneAccountHandle> accounts = manager.getCallCapablePhoneAccounts();

            if (accounts.size() > 1) {
                contentView.setInt(IdRes.simIcon, decode(-4145845505194800368L), View.VISIBLE);

                AppSettings.getSimSettings();

                int index = accounts.indexOf(call.getDetails().getAccountHandle());
                int simIconDrawableId = -1;
                int simIconColorId = -1;

                if (index == 0)
                    simIconDrawableId = Drawables.sim1;
                else if (index == 1)
                    simIconDrawableId = Drawables.sim2;
                else if (index == 2)
                    simIconDrawableId = Drawables.sim3;

                // An account outside the first three gets no badge.
                if (simIconDrawableId == -1)
                    contentView.setInt(IdRes.simIcon, decode(-4145845565324342512L), View.GONE);
                else {

                // In night mode on Q or later the dark badge color is used, and outside night mode
                // the light one.
                if (nightMode == Configuration.UI_MODE_NIGHT_YES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (nightMode == Configuration.UI_MODE_NIGHT_YES)
                        simIconColorId = ColorRes.simIconDark;
                } else {
                    simIconColorId = ColorRes.simIconLight;
                }

                Bitmap simIcon = AppUtils.createIconBitmap(
                        simIconDrawableId,
                        simIconColorId,
                        context.getResources().getDimensionPixelSize(DimenRes.simIconSize)
                );

                contentView.setImageViewBitmap(IdRes.simIcon, simIcon);
                }
            } else {
                contentView.setInt(IdRes.simIcon, decode(-4145845565324342512L), View.GONE);
            }
        } else {
            contentView.setInt(IdRes.simIcon, decode(-4145845625453884656L), View.GONE);
        }

        // In night mode the call icon is redrawn in the dark icon color; otherwise the layout's
        // own icon stays.
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            int phoneIconSize = context.getResources().getDimensionPixelSize(DimenRes.callIconSize);
            Bitmap defaultIcon = AppUtils.createIconBitmap(Drawables.callIcon, ColorRes.iconDark, phoneIconSize);

            contentView.setImageViewBitmap(IdRes.callIcon, defaultIcon);
        }

        Intent fullActivityIntent = new Intent(context, CallActivity.class);
        fullActivityIntent.putExtra(decode(-4145845685583426800L), callId);
        fullActivityIntent.putExtra(decode(-4145845698468328688L), timestamp);
        fullActivityIntent.putExtra(decode(-4145845711353230576L), true);
        fullActivityIntent.putExtra(decode(-4145845724238132464L), notificationId);

        PendingIntent fullActivityPendingIntent = PendingIntent.getActivity(
                context, new Random().nextInt(1600000000), fullActivityIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        contentView.setOnClickPendingIntent(IdRes.openCall, fullActivityPendingIntent);

        Intent acceptIntent = new Intent(context, CallReceiver.class);
        acceptIntent.setAction(decode(-4145845750007936240L));
        acceptIntent.putExtra(decode(-4145845771482772720L), callId);
        acceptIntent.putExtra(decode(-4145845784367674608L), notificationId);

        PendingIntent acceptIntentPI = PendingIntent.getBroadcast(
                context, new Random().nextInt(1600000000), acceptIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        contentView.setOnClickPendingIntent(IdRes.acceptButton, acceptIntentPI);

        Intent declineIntent = new Intent(context, CallReceiver.class);
        declineIntent.setAction(decode(-4145845810137478384L));
        declineIntent.putExtra(decode(-4145845827317347568L), callId);
        declineIntent.putExtra(decode(-4145845840202249456L), notificationId);

        PendingIntent declineIntentPI = PendingIntent.getBroadcast(
                context, new Random().nextInt(1600000000), declineIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        contentView.setOnClickPendingIntent(IdRes.declineButton, declineIntentPI);

        // On N and later the compact view sits inside the decorated style; on older versions the
        // same view is also set as the expanded view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
        } else {
            builder.setCustomContentView(contentView);
            builder.setCustomBigContentView(contentView);
        }

        // The channel id is a random long plus a suffix, made once and kept in the default
        // preferences, so every later call posts to the same silent, high-importance channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String genericNotificationChannel = sharedPreferences.getString(decode(-4145845865972053232L), null);

            if (genericNotificationChannel == null) {
                genericNotificationChannel = new Random().nextLong() + decode(-4145845891741857008L);
                sharedPreferences.edit().putString(decode(-4145845896036824304L), genericNotificationChannel).apply();
            }

            NotificationChannel channel = new NotificationChannel(
                    genericNotificationChannel,
                    context.getString(StringRes.callChannelName),
                    NotificationManager.IMPORTANCE_HIGH
            );

            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.enableLights(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                channel.setAllowBubbles(true);

            notificationManager.createNotificationChannel(channel);

            builder.setChannelId(genericNotificationChannel);
        }

        // This is the same id that the disconnect callback cancels.
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onCallAdded(final Call call) {
        super.onCallAdded(call);

        try {
            // Only ringing calls are screened; calls in other states skip straight to the
            // pending-call check.
            if (call.getState() == Call.STATE_RINGING) {
                boolean handled = routeCall(call);

                // The number is read here for the call-log delete below.
                final String number = getNumber(call);

                if (handled) {
                    // A silenced call is still ringing and has no row yet: its own is removed when it ends.
                    if (call != silencedCall)
                        deleteCallLogEntry(number);

                    return;
                }
            }

            // While any notified call is still pending, a new call in any state is stored as
            // MISSED, disconnected and shown as missed.
            if (!CallActivity.pendingCalls.isEmpty()) {
                String number = getNumber(call);

                final ContactEntry entry = new ContactEntry();
                entry.number = number;

                if (entry.number == null)
                    entry.number = decode(-4145845135827612912L);

                // Only this path sets normalizedNumber on the missed entry.
                entry.normalizedNumber = AppUtils.normalize(entry.number);

                entry.type = CallDirection.MISSED.value();
                entry.duration = 0;
                entry.date = new Date();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(entry.date);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                entry.day = calendar.getTime();

                if (call.getDetails().getAccountHandle() != null)
                    entry.accountId = call.getDetails().getAccountHandle().getId();

                ContactProvider.getInstance().insert(entry);
                sendChanged(this, MainActivity.class, -4145862929877120240L);

                // The call is disconnected only after its entry is saved, and entry.id is read
                // after the insert for the missed-call screen.
                call.disconnect();

                CallActivity.showMissedCall(entry.id, getApplicationContext());

                return;
            }

            // A ringing call gets a notification when the keyguard is unlocked or the screen is
            // on; a call that is not ringing, or that arrives while locked with the screen off,
            // opens the full call screen.
            if (call.getState() == Call.STATE_RINGING && (!AppUtils.isKeyguardLocked(this) || AppUtils.isScreenOn(this)))
                showCallNotification(call, this);
            else
                CallActivity.showCall(call, this);
        } catch (Exception ex) {
            // Any exception is logged and swallowed, so a failure leaves the call neither blocked
            // nor shown by this method.
            logger.error(decode(-4145845161597416688L), ex);
        }
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned once at creation; this class never clears it.
        instance = this;
    }
}
