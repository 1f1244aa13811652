/*
 * Builds centred modal confirmation dialogs on a QWNormalDialog or BoyuNormalDialog and hands each
 * way the user can leave them to caller-supplied Runnables. Every show method follows the same
 * order. It creates the dialog on the Activity, blocks dismissal by outside taps, fills the title,
 * message and two button labels, and wires the listeners. It then centres the window and shows it,
 * or runs onError instead when the dialog has no window. The privacy flow chains dialogs:
 * declining the privacy dialog opens a second confirmation whose positive button reopens the
 * privacy dialog with the same callbacks, and the privacy message is a SpannableString whose link
 * phrases are marked by setSpanItem.
 */
package com.quatero.cloudgame.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quatero.cloudgame.framework.R;
import com.quatero.cloudgame.framework.utils.CGConstants;
import com.quatero.cloudgame.widget.span.BootUrlSpan;
import com.quatero.cloudgame.widget.widget.BoyuNormalDialog;
import com.quatero.cloudgame.widget.widget.QWNormalDialog;

public class DialogUtils {
    public static final String TAG = "DialogUtils";

    /**
     *
     * @param title 标题
     * @param message 内容
     * @param positiveContent 右按钮文案
     * @param negativeContent 左按钮文案
     * @param activity Activity
     * @param next 点击右按钮回调
     * @param cancel 点击左按钮/关闭/取消回调
     * @param onError 无法获取窗口时回调
     */
    public static void showFreezeDialog(
            CharSequence title,
            CharSequence message,
            String positiveContent,
            String negativeContent,
            @NonNull final Activity activity,
            @NonNull final Runnable next, @NonNull final Runnable cancel,
            @NonNull final Runnable onError) {
        // Created on the Activity so the dialog belongs to that Activity. The reference is final
        // so the anonymous listeners below can dismiss it.
        final QWNormalDialog qwNormalDialog = new QWNormalDialog(activity);
        // Outside taps are ignored, so the remaining exits are the two buttons, the close view and
        // a cancel such as the back key, and each of them reaches a callback here.
        qwNormalDialog.setCanceledOnTouchOutside(false);
        // Null or empty texts become an empty string before they reach setData; for example a null
        // negativeContent gives a button labelled "".
        qwNormalDialog.setData(TextUtils.isEmpty(title) ? "" : title,
                TextUtils.isEmpty(message) ? "" : message,
                TextUtils.isEmpty(positiveContent) ? "" : positiveContent,
                TextUtils.isEmpty(negativeContent) ? "" : negativeContent);

        // Both buttons run their callback and then dismiss. The negative button shares the cancel
        // Runnable with the close and cancel paths, so the caller cannot tell these exits apart.
        qwNormalDialog.setOnDialogClickListener(new QWNormalDialog.OnDialogClickListener() {

            @Override
            public void onPositiveClick() {
                // The callback runs before dismiss, so the dialog is still showing while it runs.
                // dismiss does not fire the OnCancelListener set below, so cancel is not also run.
                next.run();
                qwNormalDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                cancel.run();
                qwNormalDialog.dismiss();
            }

        });

        // This path only runs cancel; nothing in this listener dismisses the dialog.
        qwNormalDialog.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel.run();
            }
        });

        // Fires when the dialog is cancelled, for example by the back key, and gives the caller
        // the same cancel signal as the negative button.
        qwNormalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel.run();
            }
        });

        // getWindow can return null. In that case the dialog is never shown, and onError is the
        // only callback that runs.
        Window window = qwNormalDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The attributes are read, given centre gravity and written back with setAttributes so
            // the window applies the change before show.
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            qwNormalDialog.show();
        } else {
            onError.run();
        }
    }

    /**
     * Works exactly like showFreezeDialog, with the same dialog type, empty-string defaults,
     * callback routing and fallback to onError.
     */
    public static void showNormalDialog(
            CharSequence title,
            CharSequence message,
            String positiveContent,
            String negativeContent,
            @NonNull final Activity activity,
            @NonNull final Runnable next, @NonNull final Runnable cancel,
            @NonNull final Runnable onError) {
        final QWNormalDialog qwNormalDialog = new QWNormalDialog(activity);
        qwNormalDialog.setCanceledOnTouchOutside(false);
        qwNormalDialog.setData(TextUtils.isEmpty(title) ? "" : title,
                TextUtils.isEmpty(message) ? "" : message,
                TextUtils.isEmpty(positiveContent) ? "" : positiveContent,
                TextUtils.isEmpty(negativeContent) ? "" : negativeContent);

        qwNormalDialog.setOnDialogClickListener(new QWNormalDialog.OnDialogClickListener() {

            @Override
            public void onPositiveClick() {
                next.run();
                qwNormalDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                cancel.run();
                qwNormalDialog.dismiss();
            }

        });

        qwNormalDialog.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel.run();
            }
        });

        qwNormalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel.run();
            }
        });

        Window window = qwNormalDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            qwNormalDialog.show();
        } else {
            onError.run();
        }
    }

    /**
     * 显示权限对话框
     */
    public static void showPermissionDialog(@NonNull final Activity activity,
                                            @NonNull final Runnable next, @NonNull final Runnable onCancel,
                                            @NonNull final Runnable onError) {

        final QWNormalDialog qwNormalDialog = new QWNormalDialog(activity);
        qwNormalDialog.setCanceledOnTouchOutside(false);
        // All four texts come from string resources rather than arguments. No close-view listener
        // is set here, so only the buttons and a cancel reach next and onCancel.
        qwNormalDialog.setData(activity.getResources().getString(R.string.qw_dialog_permission_title),
                activity.getResources().getString(R.string.qw_dialog_permission_storage_message),
                activity.getResources().getString(R.string.qw_dialog_permission_agree_open),
                activity.getResources().getString(R.string.qw_dialog_permission_give_up));

        qwNormalDialog.setOnDialogClickListener(new QWNormalDialog.OnDialogClickListener() {

            @Override
            public void onPositiveClick() {
                next.run();
                qwNormalDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                onCancel.run();
                qwNormalDialog.dismiss();
            }

        });

        qwNormalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancel.run();
            }
        });

        Window window = qwNormalDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            qwNormalDialog.show();
        } else {
            onError.run();
        }
    }

    /**
     * 显示第一次用户协议弹框
     */
    public static void showPrivacyDialog(@NonNull final Activity activity,
                                         @NonNull final Runnable next, @NonNull final Runnable onCancel,
                                         @NonNull final Runnable onError) {
        // Uses BoyuNormalDialog, and its message is the SpannableString built by getPrivacyContext
        // rather than plain text.
        final BoyuNormalDialog boyuNormalDialog = new BoyuNormalDialog(activity);
        boyuNormalDialog.setCanceledOnTouchOutside(false);
        boyuNormalDialog.setData(activity.getResources().getString(R.string.boyu_dialog_privacy_title),
                getPrivacyContext(activity),
                activity.getResources().getString(R.string.boyu_dialog_privacy_agree),
                activity.getResources().getString(R.string.boyu_dialog_privacy_disagree));
        // LinkMovementMethod makes taps on clickable spans inside the message reach those spans;
        // without it the link phrases would only be styled.
        boyuNormalDialog.setMessageTextMovementMethod(LinkMovementMethod.getInstance());

        boyuNormalDialog.setOnDialogClickListener(new BoyuNormalDialog.OnDialogClickListener() {

            @Override
            public void onPositiveClick() {
                next.run();
                boyuNormalDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                // Declining does not run onCancel directly. It opens the second confirmation, and
                // onCancel runs only if the user declines, closes or cancels that one too.
                showSecondConfirmDialog(
                        activity,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Opens a new privacy dialog with the original callbacks, so the
                                // user can decline, return and still agree, which then runs next.
                                showPrivacyDialog(activity, next, onCancel, onError);
                            }
                        }, onCancel, onError);
                // This dialog is dismissed even when the second one has no window and onError has
                // run instead.
                boyuNormalDialog.dismiss();
            }

        });
        boyuNormalDialog.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancel.run();
            }
        });
        boyuNormalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancel.run();
            }
        });

        Window window = boyuNormalDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            boyuNormalDialog.show();
        } else {
            onError.run();
        }
    }

    /**
     * Second step of the privacy flow. Its positive button runs next, which showPrivacyDialog
     * supplies as a reopen of itself, and every other exit runs onCancel.
     */
    public static void showSecondConfirmDialog(
            @NonNull final Activity activity,
            @NonNull final Runnable next, @NonNull final Runnable onCancel,
            @NonNull final Runnable onError) {
        final BoyuNormalDialog boyuNormalDialog = new BoyuNormalDialog(activity);
        boyuNormalDialog.setCanceledOnTouchOutside(false);
        boyuNormalDialog.setData(activity.getResources().getString(R.string.boyu_dialog_privacy_title),
                activity.getResources().getString(R.string.boyu_dialog_privacy_context_two),
                activity.getResources().getString(R.string.boyu_dialog_privacy_show_dialog),
                activity.getResources().getString(R.string.boyu_dialog_privacy_quit_app));

        boyuNormalDialog.setOnDialogClickListener(new BoyuNormalDialog.OnDialogClickListener() {

            @Override
            public void onPositiveClick() {
                next.run();
                boyuNormalDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                onCancel.run();
                boyuNormalDialog.dismiss();
            }

        });

        boyuNormalDialog.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancel.run();
            }
        });

        boyuNormalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancel.run();
            }
        });

        Window window = boyuNormalDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            boyuNormalDialog.show();
        } else {
            onError.run();
        }
    }

    /**
     * Same structure as showSecondConfirmDialog, but built on QWNormalDialog with the qw_ privacy
     * strings; the callbacks run as given, with no chaining inside this method.
     */
    public static void showThirdConfirmDialog(@NonNull final Activity activity,
                                              @NonNull final Runnable next, @NonNull final Runnable onCancel,
                                              @NonNull final Runnable onError) {
        final QWNormalDialog qwNormalDialog = new QWNormalDialog(activity);
        qwNormalDialog.setCanceledOnTouchOutside(false);
        qwNormalDialog.setData(activity.getResources().getString(R.string.qw_dialog_privacy_title),
                activity.getResources().getString(R.string.qw_dialog_privacy_context_three),
                activity.getResources().getString(R.string.qw_dialog_privacy_show_dialog),
                activity.getResources().getString(R.string.qw_dialog_privacy_quit_app));

        qwNormalDialog.setOnDialogClickListener(new QWNormalDialog.OnDialogClickListener() {

            @Override
            public void onPositiveClick() {
                next.run();
                qwNormalDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                onCancel.run();
                qwNormalDialog.dismiss();
            }

        });

        qwNormalDialog.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancel.run();
            }
        });

        qwNormalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancel.run();
            }
        });

        Window window = qwNormalDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            qwNormalDialog.show();
        } else {
            onError.run();
        }
    }

    /**
     * 获取点击链接span,这个地方设计到文字的点击事件，就是点击某个部分的文字，展示一个网页
     * @return SpannableString
     */
    public static SpannableString getPrivacyContext(@NonNull final Activity activity) {
        // The full text is both the content of the span and the string searched for link phrases,
        // so each phrase must appear in it verbatim to become a link.
        String context = activity.getString(R.string.boyu_dialog_privacy_context);
        LogUtil.logd(TAG, "getPrivacyContext, context:" + context);

        final SpannableString spanText = new SpannableString(context);
        String agreeContext = activity.getString(R.string.boyu_dialog_privacy_link_agree);
        LogUtil.logd(TAG, "getPrivacyContext, agreeContext:" + agreeContext);
        // Each phrase is located independently in the full text, so these two calls can run in
        // either order; a phrase missing from the text is simply left unmarked.
        setSpanItem(activity, spanText, context, agreeContext, CGConstants.BOYU_PROTOCOL_URL);

        String privacyContext = activity.getString(R.string.boyu_dialog_privacy_link_privacy);
        LogUtil.logd(TAG, "getPrivacyContext, privacyContext:" + privacyContext);
        setSpanItem(activity, spanText, context, privacyContext, CGConstants.BOYU_PRIVACY_URL);

        return spanText;
    }

    /**
     * Marks the first occurrence of handContext in context with two spans over the same range: a
     * BootUrlSpan built from url, and a ClickableSpan used only for its drawing style. spanText
     * must hold the same text as context, because offsets found in context are applied to
     * spanText.
     */
    public static void setSpanItem(@NonNull final Activity activity, @NonNull final SpannableString spanText, @NonNull String context, String handContext, String url) {
        int start = context.indexOf(handContext);
        int end = start + handContext.length();
        // indexOf gives -1 for an absent phrase, and end > start also rejects an empty phrase.
        // Example: context "Read Terms and Privacy" with handContext "Terms" gives start 5 and end
        // 10, covering exactly that word.
        if (start >= 0 && end > start) {
            //设置可点击文字
            spanText.setSpan(new BootUrlSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置链接文字的颜色和样式
            spanText.setSpan(new ClickableSpan() {

                // Empty, so a tap on this span does nothing and any click behaviour on the range
                // rests with the BootUrlSpan.
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the default link look first. The three lines below then
                    // override colour, underline and weight, so they must come after it.
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(activity, R.color.brandColorLevel0));
                    ds.setUnderlineText(false);    //去掉下划线
                    ds.setFakeBoldText(true);    //设置为粗体
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}
