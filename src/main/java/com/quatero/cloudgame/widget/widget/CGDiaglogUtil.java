/*
 * Static helpers that configure a CGDialog through its Builder and return it, usually already
 * shown. The shorter overloads delegate to the longest one in their group. They fill in isGame
 * false, no drawable, and a dialog that neither cancels nor closes on an outside touch. The
 * variants cover a one-button dialog, a two-button dialog, a two-button dialog shown as an overlay
 * window from outside an Activity, a dialog built from a CGToastAlertVo button list, and a dialog
 * built from JSON keys.
 */
package com.quatero.cloudgame.widget.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CGDiaglogUtil {


    /**
     * 普通提示框
     *
     * @param context
     * @param title
     * @param subTitle
     * @param confirm
     * @param confirmListener
     * @return
     */
    // 普通提示弹窗的样式1
    public static CGDialog showSingleAlertDialog(Context context, String title, String subTitle, String confirm, View.OnClickListener confirmListener) {
        // Defaults are isGame false, a null drawableId, and false for both cancel flags.
        return showSingleAlertDialog(context, false, null, title, subTitle, confirm, confirmListener, false, false);
    }

    // 普通提示弹窗的样式2
    public static CGDialog showSingleAlertDialog(Context context, boolean isGame, Integer drawableId, String title, String subTitle, String confirm, View.OnClickListener confirmListener) {
        return showSingleAlertDialog(context, isGame, drawableId, title, subTitle, confirm, confirmListener, false, false);
    }

    // 普通提示弹窗的样式3
    public static CGDialog showSingleAlertDialog(Context context, boolean isGame, Integer drawableId, String title, String subTitle, String confirm, View.OnClickListener confirmListener, boolean cancelable, boolean canceledOnTouchOutside) {
        // Single style with only a confirm button set, and show() is called before the dialog is
        // returned.
        return new CGDialog.Builder(context)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setIsGame(isGame)
                .setDrawableId(drawableId)
                .setTitle(title)
                .setMessage(subTitle)
                .setSingleStyle(true)
                .setConfirmButton(confirm, confirmListener)
                .show();
    }


    /**
     * 两个按钮提示框
     *
     * @param context
     * @param title
     * @param subTitle
     * @param cancel
     * @param cancelListener
     * @param confirm
     * @param confirmListener
     * @return
     */
    public static CGDialog showDoubleAlertDialog(Context context, String title, String subTitle, String cancel, View.OnClickListener cancelListener, String confirm, View.OnClickListener confirmListener) {
        // Same defaults as the one-button form: not game, no drawable, not cancelable.
        return showDoubleAlertDialog(context, false, null, title, subTitle, cancel, cancelListener, confirm, confirmListener, false, false);
    }

    public static CGDialog showDoubleAlertDialog(Context context, boolean isGame, Integer drawableId, String title,
                                                 String subTitle, String cancel, View.OnClickListener cancelListener,
                                                 String confirm, View.OnClickListener confirmListener) {
        // Passes false for both cancel flags.
        return showDoubleAlertDialog(context, isGame, drawableId, title, subTitle, cancel, cancelListener, confirm,
                confirmListener, false, false);
    }

    public static CGDialog showDoubleAlertDialog(Context context, boolean isGame, Integer drawableId, String title,
                                                 String subTitle, String cancel, View.OnClickListener cancelListener,
                                                 String confirm, View.OnClickListener confirmListener,
                                                 boolean cancelable, boolean canceledOnTouchOutside) {
        return new CGDialog.Builder(context)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setSingleStyle(false)
                .setIsGame(isGame)
                .setDrawableId(drawableId)
                .setTitle(title)
                .setMessage(subTitle)
                .setCancleButton(cancel, cancelListener)
                .setConfirmButton(confirm, confirmListener)
                .show();
    }

    // 用于在Activity之外调用的弹窗接口
    public static CGDialog showGlobalDoubleAlertDialog(Context context, String title, String subTitle, String cancel,
                                                       View.OnClickListener cancelListener, String confirm, View.OnClickListener confirmListener) {
        // Defaults are isGame false, a null drawableId, and false for both cancel flags.
        return showGlobalDoubleAlertDialog(context, false, null, title, subTitle, cancel, cancelListener, confirm, confirmListener, false, false);
    }


    public static CGDialog showGlobalDoubleAlertDialog(Context context, boolean isGame, Integer drawableId, String title,
                                                       String subTitle, String cancel, View.OnClickListener cancelListener,
                                                       String confirm, View.OnClickListener confirmListener,
                                                       boolean cancelable, boolean canceledOnTouchOutside) {
        // Built with create() rather than show() so the window type can still be changed before
        // the window is added.
        CGDialog dialog = new CGDialog.Builder(context)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setSingleStyle(false)
                .setIsGame(isGame)
                .setDrawableId(drawableId)
                .setTitle(title)
                .setMessage(subTitle)
                .setCancleButton(cancel, cancelListener)
                .setConfirmButton(confirm, confirmListener)
                .create();

        // The window type must be set between create() and show(), because it applies when the
        // window is added. A system-alert window lets the dialog appear from a non-Activity
        // context, but it needs the overlay permission; from Android 8 on, apps may only add
        // such windows as TYPE_APPLICATION_OVERLAY.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        // Returned already showing.
        return dialog;
    }

    // 根据CGToastAlertVo中的按钮配置弹窗，没有按钮时返回null
    public static CGDialog showParternAlertDialog(final Context context, final CGToastAlertVo alertVo) {
        // No click listeners, and the dialog neither cancels nor closes on an outside touch.
        return showParternAlertDialog(context, alertVo, null, null, false, false);
    }

    public static CGDialog showParternAlertDialog(final Context context, final CGToastAlertVo alertVo,
                                                  View.OnClickListener cancelListener, View.OnClickListener confirmListener,
                                                  boolean cancelable, boolean canceledOnTouchOutside) {
        // Returns null and shows nothing when there is no object, no list, or an empty list.
        // Callers must therefore handle a null result.
        if (alertVo == null || alertVo.buttons == null || alertVo.buttons.size() == 0) {
            return null;
        }
        CGDialog.Builder builder = new CGDialog.Builder(context)
                .setTitle(alertVo.title)
                .setMessage(alertVo.subTitle)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(canceledOnTouchOutside);

        // Sets the button labels, listeners, actions and single style from the list before the
        // dialog is shown.
        mapperCGToastAlertVoToCGDialogParams(alertVo, builder, cancelListener, confirmListener);

        return builder.show();
    }


    public static CGDialog showParternAlertDialog(final Context context, final CGToastAlertVo alertVo, boolean cancelable) {
        // One flag drives both the back-key cancel and the outside-touch dismissal.
        return showParternAlertDialog(context, alertVo, null, null, cancelable, cancelable);
    }

    public static CGDialog showParternAlertDialog(final Context context, final CGToastAlertVo alertVo, boolean cancelable, boolean canceledOnTouchOutside) {
        return showParternAlertDialog(context, alertVo, null, null, cancelable, canceledOnTouchOutside);
    }

    /**
     * With two or more buttons, entry 0 becomes the cancel button and entry 1 the confirm button,
     * and any further entries are ignored. With one button, it becomes the confirm button. Null
     * entries are skipped, but single style still follows the list size, so a list of [null, b]
     * sets only a confirm button yet keeps the two-button style. The guard repeats the caller's
     * checks because this method is public and can be reached with empty input.
     */
    public static void mapperCGToastAlertVoToCGDialogParams(CGToastAlertVo alertVo, CGDialog.Builder builder,
                                                            View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        if (builder == null || alertVo == null || alertVo.buttons == null || alertVo.buttons.size() == 0) {
            return;
        }
        CGToastAlertVo.ToastAlertButton left = null;
        CGToastAlertVo.ToastAlertButton right = null;

        if (alertVo.buttons.size() > 1) {
            left = alertVo.buttons.get(0);
            right = alertVo.buttons.get(1);

            if (left != null) {
                builder.setCancleButton(left.title, cancelListener)
                        .setCancleButtonAction(left.type, left.valueMap);
            }
            if (right != null) {
                builder.setConfirmButton(right.title, confirmListener)
                        .setConfirmButtonAction(right.type, right.valueMap);
            }

        } else {
            right = alertVo.buttons.get(0);
            if (right != null) {
                builder.setConfirmButton(right.title, confirmListener)
                        .setConfirmButtonAction(right.type, right.valueMap);
            }
        }

        // For example, three buttons give false here and the third is dropped, while one button
        // gives true.
        builder.setSingleStyle(alertVo.buttons.size() == 1);

    }


    /**
     * 根据JSON参数配置弹窗
     *
     * @param context
     * @param jsonObject
     * @param cancelListener
     * @param confirmListener
     * @return
     */
    public static CGDialog showAlertDialog(final Context context, final JSONObject jsonObject,
                                           View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        // jsonObject must be non-null. enableTouchDismiss is true only for the exact string "1",
        // and a missing key yields null, which compares as false. The same value sets both cancel
        // flags.
        boolean enableTouchDismiss = TextUtils.equals("1", jsonObject.getString("enableTouchDismiss")); // 是否支持点击边缘消失
        String hideCancel = jsonObject.getString("style");// 是否支持显示取消按钮
        // A style of "1" or "2" selects the single style, and any other value, including a missing
        // key, selects two buttons. The cancel title and listener are passed to the builder in
        // either case.
        boolean singleStyle = TextUtils.equals("1", hideCancel) ? true : TextUtils.equals("2", hideCancel) ? true : false;

        CGDialog dialog = new CGDialog.Builder(context)
                .setCancelable(enableTouchDismiss)
                .setCanceledOnTouchOutside(enableTouchDismiss)
                .setTitle(jsonObject.getString("title"))
                .setMessage(jsonObject.getString("subTitle"))
                .setSingleStyle(singleStyle)
                .setCancleButton(jsonObject.getString("cancelTitle"), cancelListener)
                .setConfirmButton(jsonObject.getString("confirmTitle"), confirmListener)
                .show();
        return dialog;
    }


    /**
     * Serializable payload whose fields fastjson fills by the names in the JSONField annotations.
     * The dialog helpers treat a null or empty buttons list as "show nothing".
     */
    public static class CGToastAlertVo implements Serializable {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "subTitle")
        public String subTitle;
        @JSONField(name = "buttons")
        public ArrayList<ToastAlertButton> buttons;

        /**
         * title labels the button, and type with valueMap is handed to the Builder's
         * setCancleButtonAction or setConfirmButtonAction, depending on the button's position in
         * the list.
         */
        class ToastAlertButton implements Serializable {
            @JSONField(name = "title")
            public String title;
            @JSONField(name = "type")
            public String type;
            @JSONField(name = "valueMap")
            public HashMap<String, String> valueMap;

            public ToastAlertButton() {}
        }
    }


}
