/*
 * Drives the welcome screen's privacy flow with Robolectric: the first-start dialog and its two
 * links, agreeing, declining, and a start with consent already stored. Before each test the cached
 * preferences and the cached privacy flag are cleared, so the app behaves as a new install. Each
 * launch creates, starts and resumes WelcomeActivity and drains the main looper. After that, the
 * latest dialog and the recorded permission requests and starts show what the user would see.
 */
package com.alibaba.cg.boyu.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.alibaba.cg.base.util.PrivacyUtil;
import com.alibaba.cg.boyu.R;
import com.quatero.cloudgame.framework.utils.CGConstants;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.env.EnvProtocol;
import com.quatero.cloudgame.service.td.TDSDKProtocol;
import com.quatero.cloudgame.service.update.VersionUpdateProtocol;
import com.quatero.cloudgame.widget.StorageTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void freshInstall() {
        // A new install: no consent in memory or in the preferences of this test's app.
        StorageTools.sSharedPreferences = null;
        // Clearing the cached flag forces the next privacy check to read storage again.
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sShouldShowPrivacy", null);
    }

    private WelcomeActivity launch() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Assumes the view with that id is a TextView; any other type makes the cast fail.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsPrivacyDialogWithBothLinks() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        // The title and the button text are compared with the app's string resources as resolved
        // here.
        assertEquals(app.getString(R.string.boyu_dialog_privacy_title), text(dialog, R.id.qw_dialog_title));
        assertEquals(app.getString(R.string.boyu_dialog_privacy_agree), text(dialog, R.id.qw_dialog_positive_text));
        Spanned message = (Spanned) ((TextView) dialog.findViewById(R.id.qw_dialog_message)).getText();
        URLSpan[] links = message.getSpans(0, message.length(), URLSpan.class);
        // Exactly two links: the first to the user protocol and the second to the privacy policy.
        assertEquals(2, links.length);
        assertEquals(CGConstants.BOYU_PROTOCOL_URL, links[0].getURL());
        assertEquals(CGConstants.BOYU_PRIVACY_URL, links[1].getURL());
    }

    @Test
    public void agreeStoresConsentRunsBootAndOpensHome() {
        WelcomeActivity activity = launch();
        // Tapping agree; the idle then runs the boot and whatever it posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.qw_dialog_positive_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The default of 1 makes a missing key fail as well; only a stored 0 passes.
        assertFalse(StorageTools.getPreferenceInt(activity, "should_show_privacy", 1) != 0);
        // The boot chain ran its tasks: their services are registered.
        assertNotNull(QuateRoGameService.getService(EnvProtocol.class));
        assertNotNull(QuateRoGameService.getService(TDSDKProtocol.class));
        assertNotNull(QuateRoGameService.getService(VersionUpdateProtocol.class));

        // The permission prompt comes first; home opens whatever the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The started intent is read right after this answer, without idling the looper.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent home = shadowOf(activity).getNextStartedActivity();
        // The home screen is opened by this URI.
        assertEquals("acg://flutter?init_orientation=3&un_flutter=true&flutter_path=/", home.getDataString());
        // WelcomeActivity finishes itself after opening home.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeAsksAgainAndShowAgainReopensPrivacy() {
        launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Declining shows a second dialog instead of closing the screen.
        privacy.findViewById(R.id.qw_dialog_negative_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.boyu_dialog_privacy_context_two), text(second, R.id.qw_dialog_message));

        // The positive button on the second dialog goes back to the first privacy text; it does
        // not store consent.
        second.findViewById(R.id.qw_dialog_positive_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.boyu_dialog_privacy_context), text(ShadowDialog.getLatestDialog(), R.id.qw_dialog_message));
        // Consent was never stored, so the privacy dialog is still due.
        assertTrue(PrivacyUtil.shouldShowPrivacy(app));
    }

    @Test
    public void withConsentStoredTheAppBootsAtStartAndSkipsTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // Saving false stores consent, the reverse of what shouldShowPrivacy reports.
        PrivacyUtil.savePrivacyFlag(app, false);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sShouldShowPrivacy", null);
        // The next start of the process.
        app.onCreate();
        // Idling lets the boot started by onCreate run.
        shadowOf(Looper.getMainLooper()).idle();
        // Registered by onCreate alone, before any activity exists.
        assertNotNull(QuateRoGameService.getService(EnvProtocol.class));

        WelcomeActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog can be null when none was ever shown in this process.
        assertTrue(dialog == null || !dialog.isShowing());
        // With consent stored, the activity goes straight to the permission prompt.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }
}
