/*
 * Builds a centered modal dialog entirely in code: an optional image, title and message stacked
 * above either one confirm button or a cancel/confirm pair, inside a 300dp white panel with 12dp
 * rounded corners. The nested Builder collects settings into one CGDialogParam, and create()
 * constructs the dialog, whose constructor builds the empty root and the window style. apply()
 * then adds only the child views that param needs, in the vertical order they appear. The dialog
 * keeps the param, and onClick reads it again at click time: it dismisses, then runs the button's
 * own listener or, lacking one, the button's type/value action (finish the top activity or
 * navigate to a URI).
 */
package com.quatero.cloudgame.widget.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatero.cloudgame.framework.R;
import com.quatero.cloudgame.widget.ContextUtil;
import com.taobao.android.nav.Nav;
import com.taobao.application.common.AppLifecycleFacade;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Acts as the click listener for its own buttons, so both button views route through onClick
 * below.
 */
public class CGDialog extends Dialog implements View.OnClickListener {

    /**
     * Key under which afterActionNav looks up the action value in a button's valueMap; the confirm
     * button parses that entry as a URI.
     */
    public static final String KEY_VALUE_TOAST = "ANDROID_APP";
    /**
     * Cancel-button action types, compared only in afterActionNav; CLOSE adds nothing beyond the
     * dismiss onClick already did, while CLOSE_CURRENT_PAGE also finishes the top activity.
     */
    public static final String TYPE_CLOSE = "CLOSE";
    public static final String TYPE_CLOSE_CURRENT_PAGE = "CLOSE_CURRENT_PAGE";

    /**
     * Set by apply and read again by onClick and the listener getters at click time; null until
     * apply has run.
     */
    public CGDialogParam mCGDialogParam;
    public Context mContext;

    //view
    public ImageView mDrawableView;
    public TextView mTitleView;
    public TextView mMessageView;
    public LinearLayout mDoubleBtnContainer;
    public View mVerticiclDivider;
    public TextView mCancelView;
    public TextView mConfirmView;
    public View mHorizontalDivider;
    public LinearLayout mDialogRoot;


    /**
     * Every setter writes into the same CGDialogParam, and create passes that very object to the
     * dialog, so listeners or actions changed after create are still seen by onClick, while texts
     * and images set afterwards are not redrawn.
     */
    public static class Builder {
        public CGDialogParam mCGDialogParam;
        public Context mContext;

        public Builder(Context context) {
            mContext = context;
            mCGDialogParam = new CGDialogParam();
        }

       /**
        * Makes a new dialog per call, but each one shares the builder's param object.
        */
       public CGDialog create() {
            CGDialog dialog = new CGDialog(mContext);
            dialog.apply(mCGDialogParam);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            mCGDialogParam.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            mCGDialogParam.outSideSideCancelable = cancelable;
            return this;
        }

        /**
         * Shares its CGDialogButton with setCancleButtonAction, so the two can be called in either
         * order; configuring a cancel button makes the dialog two-button unless
         * setSingleStyle(true) is set.
         */
        public Builder setCancleButton(String title, View.OnClickListener listener) {
            if (mCGDialogParam.cancelBtn == null) {
                mCGDialogParam.cancelBtn = new CGDialogButton();
            }
            mCGDialogParam.cancelBtn.title = title;
            mCGDialogParam.cancelBtn.listener = listener;
            return this;
        }

        /**
         * Type and value run only when the button has no listener; for example
         * setCancleButtonAction(TYPE_CLOSE_CURRENT_PAGE, map) finishes the top activity on cancel,
         * provided map has a non-empty entry under KEY_VALUE_TOAST.
         */
        public Builder setCancleButtonAction(String type, HashMap<String, String> value) {
            if (mCGDialogParam.cancelBtn == null) {
                mCGDialogParam.cancelBtn = new CGDialogButton();
            }
            mCGDialogParam.cancelBtn.type = type;
            mCGDialogParam.cancelBtn.valueMap = value;
            return this;
        }

        public Builder setConfirmButton(String title, View.OnClickListener listener) {
            if (mCGDialogParam.confirmBtn == null) {
                mCGDialogParam.confirmBtn = new CGDialogButton();
            }
            mCGDialogParam.confirmBtn.title = title;
            mCGDialogParam.confirmBtn.listener = listener;
            return this;
        }

        /**
         * On confirm the type only needs to be non-empty; the entry under KEY_VALUE_TOAST is
         * parsed as a URI and opened with Nav.
         */
        public Builder setConfirmButtonAction(String type, HashMap<String, String> value) {
            if (mCGDialogParam.confirmBtn == null) {
                mCGDialogParam.confirmBtn = new CGDialogButton();
            }
            mCGDialogParam.confirmBtn.type = type;
            mCGDialogParam.confirmBtn.valueMap = value;
            return this;
        }

        /**
         * Only stored in the param; isGame reads it back.
         */
        public Builder setIsGame(boolean isGame) {
            mCGDialogParam.isGame = isGame;
            return this;
        }

        /**
         * A null id means no image view is created.
         */
        public Builder setDrawableId(Integer drawableId) {
            mCGDialogParam.drawableId = drawableId;
            return this;
        }

        /**
         * Shown in the smaller message view under the title; a null or empty value leaves that
         * view out.
         */
        public Builder setMessage(String content) {
            mCGDialogParam.subTitle = content;
            return this;
        }

        public Builder setTitle(String title) {
            mCGDialogParam.title = title;
            return this;
        }

        /**
         * true forces the single confirm-button layout even when a cancel button is configured.
         */
        public Builder setSingleStyle(boolean singleStyle) {
            mCGDialogParam.singleStyle = singleStyle;
            return this;
        }

        public CGDialog show(){
            CGDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Order matters: the root must exist before window styling, and applyRoudRect runs last so its
     * transparent window background replaces the one setWindowStyle sets, letting the rounded
     * corners show.
     */
    public CGDialog(@NonNull Context context) {
        super(context, R.style.CGDialogStyle);
        mContext = context;
        createDialogRoot();
        setWindowStyle();
        applyRoudRect();
    }

    /**
     * Clips the root panel to a rounded rectangle with a 12dp radius, e.g. 24px at density 2.0;
     * the provider uses the view's current width and height, so the clip follows the panel as its
     * height changes with content.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void applyRoudRect() {
        if (mDialogRoot != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            final int radius = dp2px(12);
            mDialogRoot.setClipToOutline(radius > 0);
            mDialogRoot.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setAlpha(0f);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }
    }

    /**
     * Runs a button's declared action when it has no listener. Both type and value must be
     * non-empty even on cancel, where the value itself is unused: a cancel button with type
     * TYPE_CLOSE_CURRENT_PAGE but no KEY_VALUE_TOAST entry returns here without finishing
     * anything.
     */
    private void afterActionNav(boolean isCancel) {
        String type = getButtonType(mCGDialogParam, isCancel);
        String value = getButtonActionValue(mCGDialogParam, isCancel);
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(value)) {
            return;
        }
        if (isCancel) {
            if (closeCurrentPage(type)) {
                // The object returned by AppLifecycleFacade.getTopActivity() is finished only when it is not null.
                if (AppLifecycleFacade.getTopActivity() != null) {
                    AppLifecycleFacade.getTopActivity().finish();
                }
            } else if (closeOnly(type)) {
                // do nothing
            }
        } else {
            // The confirm branch does not compare the type's text; any non-empty type with a
            // parsable value navigates.
            Uri uri = parseUri(value);
            if (mContext != null && uri != null) {
                Nav.from(mContext).toUri(uri);
            }
        }
    }

    private boolean closeCurrentPage(String type) {
        return TextUtils.equals(TYPE_CLOSE_CURRENT_PAGE, type);
    }

    private boolean closeOnly(String type) {
        return TextUtils.equals(TYPE_CLOSE, type);
    }

    /**
     * The root is fixed at 300dp wide and wraps its height; it has no bottom padding because both
     * button layouts add a 24dp bottom margin themselves.
     */
    private void createDialogRoot() {
        mDialogRoot = new LinearLayout(getDialogContext());
        mDialogRoot.setBackgroundColor(Color.WHITE);
        mDialogRoot.setOrientation(LinearLayout.VERTICAL);
        mDialogRoot.setGravity(Gravity.CENTER);
        mDialogRoot.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialogRoot.setPadding(0, dp2px(24), 0, 0);
        setContentView(mDialogRoot, layoutParams);
    }

    /**
     * Lays out two 108x36dp buttons side by side: 33dp left margin, 108dp cancel, 18dp gap, 108dp
     * confirm, total 267dp, which leaves 33dp on the right of the 300dp root so the pair sits
     * centered.
     */
    private void createDoubleBtnView() {
        mDoubleBtnContainer = new LinearLayout(getDialogContext());
        mDoubleBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mCancelView = new TextView(getDialogContext());
        mCancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mCancelView.setTypeface(Typeface.DEFAULT_BOLD);
        mCancelView.setEllipsize(TextUtils.TruncateAt.END);
        mCancelView.setGravity(Gravity.CENTER);
        mCancelView.setTextColor(0xff00bfd6);
        mCancelView.setMaxLines(1);
        mCancelView.setBackground(getDialogContext().getResources().getDrawable(R.drawable.cg_dialog_cancle));
        mCancelView.setSingleLine(true);
        mCancelView.setIncludeFontPadding(false);
        // The 0 and MATCH_PARENT given here are overwritten by the fixed sizes below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = dp2px(108);
        params.height = dp2px(36);
        params.topMargin = dp2px(24);
        params.leftMargin = dp2px(33);
        params.bottomMargin = dp2px(24);
        params.gravity = Gravity.CENTER;
        mDoubleBtnContainer.addView(mCancelView, params);
        // Both buttons report to this dialog's onClick, which tells them apart by reference.
        mCancelView.setOnClickListener(this);

        mConfirmView = new TextView(getDialogContext());
        mConfirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mConfirmView.setTypeface(Typeface.DEFAULT_BOLD);
        mConfirmView.setEllipsize(TextUtils.TruncateAt.END);
        mConfirmView.setGravity(Gravity.CENTER);
        mConfirmView.setTextColor(Color.WHITE);
        mConfirmView.setBackground(getDialogContext().getResources().getDrawable(R.drawable.cg_dialog_confirm));
        mConfirmView.setMaxLines(1);
        mConfirmView.setSingleLine(true);
        mConfirmView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams doubleBtnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        doubleBtnParams.gravity = Gravity.CENTER;
        doubleBtnParams.width = dp2px(108);
        doubleBtnParams.height = dp2px(36);
        doubleBtnParams.topMargin = dp2px(24);
        doubleBtnParams.leftMargin = dp2px(18);
        doubleBtnParams.bottomMargin = dp2px(24);
        mDoubleBtnContainer.addView(mConfirmView, doubleBtnParams);
        mConfirmView.setOnClickListener(this);

        // Added last, so the button row sits beneath any image, title and message already in the
        // root.
        mDialogRoot.addView(mDoubleBtnContainer, linearLayoutParams);
    }

    /**
     * The 24dp top margin adds to the root's 24dp top padding, putting the image 48dp below the
     * panel's edge.
     */
    private void createDrawableView() {
        mDrawableView = new ImageView(getDialogContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp2px(24);
        mDialogRoot.addView(mDrawableView, params);
    }

    /**
     * A 1dp grey line across the full root width, 15dp below the child added before it.
     */
    private void createHorizontalDivider() {
        mHorizontalDivider = new View(getDialogContext());
        mHorizontalDivider.setBackgroundColor(0xffeaeaea);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(1));
        params.topMargin = dp2px(15);
        mDialogRoot.addView(mHorizontalDivider, params);
    }

    /**
     * 4dp top padding plus 6dp top margin puts the message 10dp below the title; 15dp side margins
     * cap its width at 270dp of the 300dp root.
     */
    private void createMessageView() {
        mMessageView = new TextView(getDialogContext());
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13); // 13 sp
        mMessageView.setTypeface(Typeface.DEFAULT);
        mMessageView.setEllipsize(TextUtils.TruncateAt.END);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setTextColor(0xff333333);
        mMessageView.setIncludeFontPadding(false);
        mMessageView.setMovementMethod(ScrollingMovementMethod.getInstance()); // 设置可以滚动
        mMessageView.setPadding(0,dp2px(4),0,0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = dp2px(15);
        params.topMargin = dp2px(6);

        params.rightMargin = dp2px(15);
        mDialogRoot.addView(mMessageView, params);
    }

    /**
     * Same look as the double-row confirm button but added straight to the root and centered by
     * gravity; the 108x36dp size overrides the sizes passed to the constructor, and mCancelView
     * stays null in this layout.
     */
    private void createSingleBtnView() {
        mConfirmView = new TextView(getDialogContext());
        mConfirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mConfirmView.setTypeface(Typeface.DEFAULT_BOLD);
        mConfirmView.setEllipsize(TextUtils.TruncateAt.END);
        mConfirmView.setGravity(Gravity.CENTER);
        mConfirmView.setTextColor(Color.WHITE);
        mConfirmView.setBackground(getDialogContext().getResources().getDrawable(R.drawable.cg_dialog_confirm));
        mConfirmView.setMaxLines(1);
        mConfirmView.setSingleLine(true);
        mConfirmView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.width = dp2px(108);
        params.height = dp2px(36);
        params.topMargin = dp2px(24);
        params.bottomMargin = dp2px(24);
        mDialogRoot.addView(mConfirmView, params);
        mConfirmView.setOnClickListener(this);
    }

    /**
     * No top margin: the root's 24dp padding, or the image's margin, supplies the space above;
     * 24dp side margins leave up to 252dp for the text.
     */
    private void createTitleView() {
        mTitleView = new TextView( getDialogContext());
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15); // 15 sp
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(0xff333333);
        mTitleView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = dp2px(24);
        params.rightMargin = dp2px(24);
        mDialogRoot.addView(mTitleView, params);
    }

    /**
     * Every view and dp2px go through this; when mContext is null it falls back to
     * ContextUtil.mContext and keeps it.
     */
    public Context getDialogContext() {
        if (mContext == null) {
            mContext = ContextUtil.mContext;
        }
        return mContext;
    }

    /**
     * Returns the entry under KEY_VALUE_TOAST, which is null when the key is absent, or an empty
     * string when there is no button or map; afterActionNav treats null and empty alike.
     */
    private String getButtonActionValue(CGDialogParam param, boolean isCancel) {
        CGDialogButton btn = getButtonItem(param, isCancel);
        if (btn != null && btn.valueMap != null) {
            return btn.valueMap.get(KEY_VALUE_TOAST);
        } else {
            return "";
        }
    }

    /**
     * Picks cancelBtn or confirmBtn by the flag; null when param is null or that button was never
     * configured.
     */
    private CGDialogButton getButtonItem(CGDialogParam param, boolean isCancel) {
        CGDialogButton btn = null;
        if (param != null) {
            btn = isCancel ? param.cancelBtn : param.confirmBtn;
        }
        return btn;
    }

    /**
     * May return null when the button exists without a title; apply then leaves that button's text
     * unset.
     */
    private String getButtonTitle(CGDialogParam param, boolean isCancel) {
        CGDialogButton btn = getButtonItem(param, isCancel);
        if (btn != null) {
            return btn.title;
        } else {
            return "";
        }
    }

    /**
     * A null type from an existing button and an empty string from a missing one both stop
     * afterActionNav.
     */
    private String getButtonType(CGDialogParam param, boolean isCancel) {
        CGDialogButton btn = getButtonItem(param, isCancel);
        if (btn != null) {
            return btn.type;
        } else {
            return "";
        }
    }

    /**
     * Read at click time, not at apply time, so it picks up the param's current listener.
     */
    private View.OnClickListener getCancelListener() {
        View.OnClickListener listener = null;
        if (mCGDialogParam != null && mCGDialogParam.cancelBtn != null) {
            listener = mCGDialogParam.cancelBtn.listener;
        }
        return listener;
    }

    private View.OnClickListener getConfirmListener() {
        View.OnClickListener listener = null;
        if (mCGDialogParam != null && mCGDialogParam.confirmBtn != null) {
            listener = mCGDialogParam.confirmBtn.listener;
        }
        return listener;
    }

    /**
     * Any exception from parsing yields null, which afterActionNav treats as no navigation.
     */
    private Uri parseUri(String uri) {
        try {
            return Uri.parse(uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Centers the window, dims what is behind it to half, and zeroes the decor view's padding so
     * the window wraps the 300dp root without an inset.
     */
    private void setWindowStyle() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setDimAmount(0.5f);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Replaced by the transparent background in applyRoudRect, which the constructor runs
        // afterwards.
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        //需要这样来设置宽高
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Converts with the display density and truncates: at density 1.5, dp2px(15) gives 22.5, cast
     * to 22.
     */
    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDialogContext().getResources().getDisplayMetrics());
    }

    /**
     * Views are only created here, never removed, and each is added below the previous one, so the
     * panel reads image, title, message, buttons in that order; text and visibility then come from
     * the param. For example a param with only a title and a confirm button yields a title view
     * and a single centered button.
     */
    private void apply(@NonNull CGDialogParam param) {
        mCGDialogParam = param;

        if (hasDrawable(param) && mDrawableView == null) {
            createDrawableView();
        }
        if (hasTitle(param) && mTitleView == null ) {
            createTitleView();
        }
        if (hasSubTitle(param) && mMessageView == null ) {
            createMessageView();
        }
        // Single layout when no cancel button is configured or singleStyle is set; on a fresh
        // dialog mConfirmView is still null, so this test alone picks the single or double row.
        if (isSingleButton(param) && mConfirmView == null) {
            createSingleBtnView(); // 确认按钮
        } else if(mDoubleBtnContainer == null) {
            createDoubleBtnView();
        }

        // Copies the param's flags into the Dialog's own back-press and outside-touch cancel
        // rules.
        setCanceledOnTouchOutside(param.outSideSideCancelable);
        setCancelable(param.cancelable);

        if (mDrawableView != null) {
            if (param.drawableId != null) {
                if (param.drawableId != null) {
                    mDrawableView.setImageResource(param.drawableId);
                    mDrawableView.setVisibility(View.VISIBLE);
                } else {
                    mDrawableView.setVisibility(View.GONE);
                }
            }
        }

        if (mTitleView != null) {
            if (!TextUtils.isEmpty(param.title)) {
                if (!TextUtils.isEmpty(param.title)) {
                    mTitleView.setText(param.title);
                    mTitleView.setVisibility(View.VISIBLE);
                } else {
                    mTitleView.setVisibility(View.GONE);
                }
            }
        }

        if (mMessageView != null) {
            if (!TextUtils.isEmpty(param.subTitle)) {
                mMessageView.setText(param.subTitle);
                mMessageView.setVisibility(View.VISIBLE);
            } else {
                mMessageView.setVisibility(View.GONE);
            }
        }

        // An empty or missing button title leaves the view's text unset rather than clearing it.
        String title = getButtonTitle(param, true);
        if (mCancelView != null && !TextUtils.isEmpty(title) ) {
            mCancelView.setText(title);
        }

        title = getButtonTitle(param, false);
        if (mConfirmView != null && !TextUtils.isEmpty(title)) {
            mConfirmView.setText(title);
        }
    }

    public boolean hasDrawable(@NonNull CGDialogParam param) {
        return param != null && param.drawableId != null;
    }

    public boolean hasSubTitle(@NonNull CGDialogParam param) {
        return param != null && !TextUtils.isEmpty(param.subTitle);
    }

    public boolean hasTitle(@NonNull CGDialogParam param) {
        return param != null && !TextUtils.isEmpty(param.title);
    }

    public boolean isGame(@NonNull CGDialogParam param) {
        return param != null ? param.isGame : false;
    }

    /**
     * Example: calling only setConfirmButton leaves cancelBtn null, so this is true; adding
     * setCancleButton makes it false unless singleStyle is true.
     */
    public boolean isSingleButton(@NonNull CGDialogParam param) {
        return param != null && (param.cancelBtn == null || param.singleStyle == true);
    }

    /**
     * Dismisses before acting, so a listener or action that finishes the activity or opens another
     * screen runs after this dialog is gone. A button's own listener takes precedence, and when
     * present its type and value are ignored. Clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        View.OnClickListener listener = null;
        boolean isCancel = true;
        if (v == mCancelView) {
            dismiss();
            listener = getCancelListener();
            if (listener != null) {
                listener.onClick(v);
            } else {
                isCancel = true;
                afterActionNav(isCancel);
            }
        } else if(v == mConfirmView) {
            dismiss();
            listener = getConfirmListener();
            if (listener != null) {
                listener.onClick(v);
            } else {
                isCancel = false;
                afterActionNav(isCancel);
            }
        }
    }

    /**
     * Holder filled by Builder and kept by the dialog; null button fields and null or empty texts
     * mean the matching view is left out.
     */
    static class CGDialogParam implements Serializable {
        public String title; //标题
        public String subTitle; //内容
        public CGDialogButton cancelBtn; //取消按钮
        public CGDialogButton confirmBtn; //确认按钮
        /**
         * Passed to setCanceledOnTouchOutside in apply.
         */
        public boolean outSideSideCancelable;
        public boolean cancelable;
        public boolean isGame; //是否是游戏中出现的弹窗
        /**
         * Null means the image view is never created.
         */
        public Integer drawableId; //图标
        public boolean singleStyle; //是否要取消按钮
    }

  /**
   * One button's text, optional listener and fallback action; the action runs only when listener
   * is null.
   */
  static   class CGDialogButton implements Serializable {
        public String title; //按钮文案
        public String type; //用户点击按钮后的操作类型  "CLOSE_CURRENT_PAGE"|"CLOSE"
        /**
         * Only the entry under KEY_VALUE_TOAST is read.
         */
        public HashMap<String,String> valueMap; //价值地图
        public View.OnClickListener listener; //用户自定义点击事件，
    }
}
