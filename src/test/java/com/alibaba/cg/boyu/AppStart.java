/*
 * Walks the app's screens one after another. Each activity named by an intent is built and set up,
 * the main looper is drained, and the activity's visible text and any showing dialog are printed.
 * The next screen comes from the intent that the previous activity or the Application started. The
 * walk ends after five screens, when nothing more is started, or when the named class cannot be
 * loaded. If a screen only asked for permissions, the request is answered as denied and the screen
 * is checked again for a started activity. The helpers keep no state of their own and read dialogs
 * from Robolectric's latest-dialog record.
 */
package com.alibaba.cg.boyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Starts the app as Android does from the manifest: Robolectric creates the Application, the
 * launcher activity is resolved from MAIN/LAUNCHER and launched, the main looper runs, and what
 * the screen shows is printed (-Dboyu.log=true adds the app's log). With -Dboyu.agree=true the privacy dialog's Agree is tapped and the
 * activities that the app starts are followed.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Lets the walk run as a plain Java program; the process exits with 0 only when the test
     * passed.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // when it is unset, the app's log is not printed.
        if (Boolean.getBoolean("boyu.log")) {
            ShadowLog.stream = System.out;
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no MAIN/LAUNCHER activity in the manifest the list is empty and get(0) throws; with
        // several, the first one is used.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // setClassName changes launch in place and returns it, so the first intent is the launcher
        // query made explicit.
        Intent intent = launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        boolean agree = Boolean.getBoolean("boyu.agree");
        // At most five activities are launched, so activities that keep starting one another still
        // end the walk.
        for (int screen = 0; screen < 5 && intent != null; screen++) {
            // A started intent may name a class that is absent from the classpath; stopping here
            // avoids the failed lookup inside launch.
            if (classOf(intent) == null) {
                System.out.println("== " + intent.getComponent().getClassName() + " is not in this build");
                break;
            }
            Activity activity = launch(intent);
            // The latest dialog may belong to an earlier screen, so it is tapped only while it is
            // still showing.
            if (agree && isShowing(ShadowDialog.getLatestDialog())) {
                // The button id is looked up by resource name at run time, since this class does
                // not reference R.
                ShadowDialog.getLatestDialog().findViewById(
                        activity.getResources().getIdentifier("qw_dialog_positive_text", "id", activity.getPackageName())).performClick();
                // Idling runs the work the click posted, such as any activity start, before the
                // screen is printed again.
                shadowOf(Looper.getMainLooper()).idle();
                print(activity);
            }
            intent = nextStarted(activity);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Denial is simulated only when the screen started nothing yet did ask for
            // permissions; a screen that started an activity is followed as it is.
            if (intent == null && request != null) {
                // The user declines the permission prompt.
                int[] results = new int[request.requestedPermissions.length];
                // One result per requested permission, so both arrays passed to
                // onRequestPermissionsResult have the same length.
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                shadowOf(Looper.getMainLooper()).idle();
                intent = nextStarted(activity);
            }
        }
    }

    /**
     * Creates, starts and resumes the activity with the given intent, drains posted work, prints
     * the screen, and returns the live activity for the caller to inspect. The cast is unchecked;
     * callers check classOf first, so the class exists.
     */
    private static Activity launch(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(activity);
        return activity;
    }

    /**
     * Every intent reaching here has a component: the first was set by setClassName and later ones
     * passed the component check in nextStarted.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Pops the next recorded start from the activity, then from the Application, where starts made
     * through the application context are recorded. Each call consumes what it returns. An intent
     * without a component, such as one opened by URI only, is printed but returned as null, which
     * ends the walk.
     */
    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null) {
            System.out.println("-> started " + next);
        }
        return next != null && next.getComponent() != null ? next : null;
    }

    private static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (isShowing(dialog)) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Depth first; a view that is not VISIBLE hides its whole subtree. Buttons and other TextView
     * subclasses are printed with their own class name, empty texts are skipped, and the indent
     * stays the same at every depth.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
