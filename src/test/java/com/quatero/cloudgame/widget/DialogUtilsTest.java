/*
 * Robolectric tests for the app's dialog and toast helpers. Each dialog is shown on a bare
 * Activity and fetched as the latest dialog. Its texts are read through fixed view ids, and then a
 * button, the close icon or back is used. The three Runnables append to one list, so a single
 * order check at the end proves which action each dialog ran. The second test covers the alert
 * helper both with explicit click listeners and with buttons described in JSON, whose NAV action
 * starts an activity.
 */
package com.quatero.cloudgame.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quatero.cloudgame.framework.R;
import com.quatero.cloudgame.widget.widget.CGDialog;
import com.quatero.cloudgame.widget.widget.CGDiaglogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<String> ran = new ArrayList<>();
    private final Runnable next = () -> ran.add("next");
    private final Runnable cancel = () -> ran.add("cancel");
    private final Runnable error = () -> ran.add("error");

    /**
     * Joins the title, message, positive and negative texts, each followed by '|'. An empty
     * message gives two bars in a row, as in "Frozen||OK|Leave|".
     */
    private static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.qw_dialog_title, R.id.qw_dialog_message, R.id.qw_dialog_positive_text, R.id.qw_dialog_negative_text}) {
            sb.append(((TextView) dialog.findViewById(id)).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void dialogsShowTheirTextsAndTheirButtonsRunTheirActionsAndToastShowsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No texts are passed here, so all four checked texts come from string resources. The
        // positive click should run next and dismiss the dialog.
        DialogUtils.showPermissionDialog(activity, next, cancel, error);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.qw_dialog_permission_title) + "|"
                + activity.getString(R.string.qw_dialog_permission_storage_message) + "|"
                + activity.getString(R.string.qw_dialog_permission_agree_open) + "|"
                + activity.getString(R.string.qw_dialog_permission_give_up) + "|", texts(dialog));
        dialog.findViewById(R.id.qw_dialog_positive_text).performClick();
        assertFalse(dialog.isShowing());

        // The third confirm dialog is checked only for its message. Its negative button adds the
        // first "cancel".
        DialogUtils.showThirdConfirmDialog(activity, next, cancel, error);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.qw_dialog_privacy_context_three),
                ((TextView) dialog.findViewById(R.id.qw_dialog_message)).getText().toString());
        dialog.findViewById(R.id.qw_dialog_negative_text).performClick();

        DialogUtils.showNormalDialog("Title", "Message", "Yes", "No", activity, next, cancel, error);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title|Message|Yes|No|", texts(dialog));
        // The close icon adds the second "cancel".
        dialog.findViewById(R.id.qw_dialog_close_icon).performClick();

        // A null message is shown as empty text.
        DialogUtils.showFreezeDialog("Frozen", null, "OK", "Leave", activity, next, cancel, error);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Frozen||OK|Leave|", texts(dialog));
        // Back on the freeze dialog adds the third "cancel". The idle lets any work posted by the
        // back press run before the list is checked.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected order is one "next" from the permission dialog, then one "cancel" each from
        // the negative button, the close icon and back. "error" never runs.
        assertEquals(Arrays.asList("next", "cancel", "cancel", "cancel"), ran);

        CGToastUtil.showToast(activity, "Saved");
        // The toast's view is read as a TextView to get the shown text.
        assertEquals("Saved", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void alertDialogsShowTheirTextsAndButtonsRunListenersOrActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cancel label and listener come before the confirm ones. The returned CGDialog
        // exposes its views as fields, which are read directly.
        CGDialog dialog = CGDiaglogUtil.showDoubleAlertDialog(activity, "Title", "Message",
                "No", v -> ran.add("no"), "Yes", v -> ran.add("yes"));
        assertEquals("Title|Message|No|Yes", dialog.mTitleView.getText() + "|" + dialog.mMessageView.getText()
                + "|" + dialog.mCancelView.getText() + "|" + dialog.mConfirmView.getText());
        // A confirm click dismisses the dialog and runs only the confirm listener.
        dialog.mConfirmView.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("yes"), ran);

        // A button without a listener runs its action: confirm opens the page its value names.
        CGDiaglogUtil.CGToastAlertVo alert = JSON.parseObject("{\"title\":\"Update\",\"buttons\":["
                + "{\"title\":\"Later\",\"type\":\"CLOSE\"},"
                + "{\"title\":\"Open\",\"type\":\"NAV\",\"valueMap\":{\"ANDROID_APP\":\"https://example.com/page\"}}]}",
                CGDiaglogUtil.CGToastAlertVo.class);
        // The CLOSE button fills the cancel view and the NAV button fills the confirm view. The
        // NAV URL comes from the ANDROID_APP entry of valueMap.
        dialog = CGDiaglogUtil.showParternAlertDialog(activity, alert);
        assertEquals("Later|Open", dialog.mCancelView.getText() + "|" + dialog.mConfirmView.getText());
        dialog.mConfirmView.performClick();
        // The started intent's data is exactly the URL from the NAV button.
        assertEquals("https://example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
