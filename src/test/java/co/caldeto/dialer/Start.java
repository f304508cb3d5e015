/*
 * Builds the chosen activity with Robolectric's ActivityController, runs it through setup, then
 * drains the main looper so that posted work runs too. A failure during that is caught and printed
 * with a trimmed stack, and the run carries on, so the screen reached so far and its started
 * intents are still printed. print walks the view tree depth first, printing one line per visible
 * view with its class, resource id name and text.
 */
package co.caldeto.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric, its host here: not a test. Run it with
 * {@code mvn -q test -Dtest=Start}, add {@code -Dactivity=<class>} for another screen and
 * {@code -Dgrant=true} to start with the manifest's permissions granted. It launches the activity
 * as the launcher would, runs the main looper and prints the resumed screen and the intents it
 * started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("grant")) {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none.
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = System.getProperty("activity");
        if (name == null || name.isEmpty()) {
            // Without the property, the launcher activity is whatever the package resolves for
            // MAIN with the LAUNCHER category.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            name = launcher.activityInfo.name;
        } else if (!name.contains(".")) {
            name = "co.caldeto.dialer.activity." + name;
        }
        // The explicit component makes the intent the activity receives name the class that is
        // actually built.
        intent.setComponent(new ComponentName(app, name));
        // asSubclass throws ClassCastException for a class that is not an Activity, before
        // anything is printed.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        System.out.println("== start " + name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        try {
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable e) {
            System.out.println("== stopped: " + e);
            // Walks the cause chain: the top exception goes on the stopped line, and each cause
            // gets its own line and its own filtered trace.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t != e) {
                    System.out.println("   caused by: " + t);
                }
                StackTraceElement[] trace = t.getStackTrace();
                for (int i = 0; i < trace.length; i++) {
                    // the first frames, then the app's own
                    String where = trace[i].getClassName();
                    // The first three frames are always printed; later frames only when their
                    // class lies outside the listed platform and library packages. For example,
                    // java.lang.Thread is dropped, while a frame in app.store is kept; the "org"
                    // prefix also hides Robolectric's own frames.
                    if (i < 3 || !where.matches("(android|androidx|java|jdk|sun|org|com\\.android)\\..*")) {
                        System.out.println("     at " + trace[i]);
                    }
                }
            }
        }
        // get returns the activity even when setup stopped part way through.
        Activity activity = controller.get();
        System.out.println("== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        // peekDecorView returns null when no decor view exists, whereas getDecorView would create
        // one, so the tree is printed only if the activity built it.
        if (activity.getWindow() != null && activity.getWindow().peekDecorView() != null) {
            print(activity, activity.getWindow().getDecorView(), "  ");
        }
        System.out.println("== intents started");
        Intent started;
        // getNextStartedActivity removes each intent it returns, so the loop ends once every
        // recorded start has been printed.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  " + started);
        }
    }

    private static void print(Activity activity, View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids made at run time have no resource entry, and the lookup's NotFoundException
                // is a RuntimeException, so the raw number is printed instead.
                line.append(" #").append(activity.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(activity, group.getChildAt(i), indent + "  ");
            }
        }
    }
}
