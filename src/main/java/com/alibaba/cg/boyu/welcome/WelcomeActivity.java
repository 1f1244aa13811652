/*
 * Launch screen that gates the app behind privacy consent, then permissions, before opening the
 * Flutter home route. A launch that only brings an existing task forward finishes at once.
 * Otherwise, if consent is still needed, a dialog appears. Accepting starts AppBootTask through
 * BootManager, whose finish listener calls onBootTaskFinish. Refusing saves the flag and exits.
 * Without a dialog, onBootTaskFinish runs directly. From there checkPermissionBeforeJump either
 * requests permissions once, with home opened from the result callback, or opens home straight
 * away.
 */
package com.alibaba.cg.boyu.welcome;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.cg.base.tasks.FlutterRouter;
import com.alibaba.cg.base.tasks.boot.BootManager;
import com.alibaba.cg.base.tasks.boot.BootTaskFactory;
import com.alibaba.cg.base.util.PrivacyUtil;
import com.alibaba.cg.boyu.BoYuApplication;
import com.alibaba.cg.boyu.boot.AppBootTask;
import com.quatero.cloudgame.framework.passport.PassportUtils;
import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.DialogUtils;
import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.PermissionsUtil;
import com.quatero.cloudgame.widget.StorageTools;
import com.ut.device.UTDevice;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private static final int PERMISSION_REQUEST = 256;
    /**
     * Set after the first request so this instance never asks twice, even if the check runs again.
     */
    private boolean hasRequestedPermission = false;

    /**
     * Requested together under PERMISSION_REQUEST; whether they are granted, together with
     * isTimeToShowDialog, decides whether a request is made at all.
     */
    private final String[] NEED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已有实例被带到前台时直接结束当前页面
        boolean broughtToFront  =  (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ;
        if (broughtToFront) {
            PrivacyUtil.logLifecycle(this.getApplicationContext(), "PageLife", "Front", "WelcomeActivity onCreate, has Flag Brought to Front");
            finish();
        }else {

            // The passport init status is only logged here.
            int codeResult=   PassportUtils.getInitStatus();
            TLogUtil.iLog(TAG, TAG,"onCreate, status=" + codeResult  );
            checkAppFirstRun();
        }
    }

    /**
     * Because && short-circuits, isTimeToShowDialog, which advances its counters whenever it
     * returns true, runs only while permissions are missing. When it returns false, home opens
     * without asking. When a request goes out, home opens from onRequestPermissionsResult instead.
     */
    private void checkPermissionBeforeJump() {
        if (!PermissionsUtil.isGranted(this, NEED_PERMISSIONS) && isTimeToShowDialog()) {
            if (!hasRequestedPermission) {
                ActivityCompat.requestPermissions(this, NEED_PERMISSIONS, PERMISSION_REQUEST);
                hasRequestedPermission = true;
            }
        } else {
            jumpToHome();
        }
    }

    private void doExitApp() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, before the process is ended.
        finishAffinity();
        System.exit(0);
    }

    /**
     * Clears the privacy flag both in memory and in storage, then gives AppBootTask to
     * BootTaskFactory as the override before starting BootManager. The listener leads back here
     * through onBootTaskFinish(true).
     */
    private void doOnAgreePrivacy() {
        LogUtil.loge(TAG, "Privacy dialog on next");
        PrivacyUtil.setShouldShowPrivacy(false);
        PrivacyUtil.savePrivacyFlag(ContextUtil.getContext(), false);
        BootTaskFactory.setOverrideTask(new AppBootTask("BoyuBootProject"));
        BootManager.getInstance().start(BoYuApplication.getInstance(), new BootTaskFinishListener(this));
    }

    /**
     * 弹框距离上次时间7天吗
     */
    private static boolean isTimeToShowDialog() {
        SharedPreferences preferences = StorageTools.getSharedPreferences(ContextUtil.getContext());
        // Without preferences there is no throttling, and true is returned on every call.
        if (preferences == null) {
            return true;
        }

        // Allows at most five showings, more than seven days apart: 7*24*60*60*1000 is 604,800,000
        // ms, which fits in an int. With no stored lastShowTime the gap is the whole epoch time,
        // so the first call returns true. commit writes synchronously before returning.
        long currTime = System.currentTimeMillis();
        int times = preferences.getInt("times", 0);
        if ((currTime - preferences.getLong("lastShowTime", 0L)) > 7 * 24 * 60
                * 60 * 1000 && times < 5) {
            preferences.edit().putLong("lastShowTime", currTime)
                    .putInt("times", times + 1).commit();
            return true;
        }
        return false;
    }

    /**
     * Opens the Flutter root route, then finishes this screen with the fade transition.
     */
    private void jumpToHome() {
        LogUtil.logd("QW.Welcome", "dev jumpToHome");
        FlutterRouter.getInstance().openUrl(this, "acg://flutter?init_orientation=3&un_flutter=true&flutter_path=/");
        finish();
    }

    /**
     * Shared entry for the boot callback (true) and the no-dialog path (false); both go into the
     * same permission check.
     */
    final void onBootTaskFinish(boolean initAllOnFinish) {
        checkPermissionBeforeJump();

    }

    public void checkAppFirstRun() {
        LogUtil.loge(TAG, "checkAppFirstRun ");
        // The task checks are only logged. The dialog's first and third callbacks both accept and
        // start boot, and the second records the refusal and exits.
        boolean isTaskRoot  = isTaskRoot();
        boolean isTaskOwner = isTaskOwner();
        boolean shouldShowPrivacy = PrivacyUtil.shouldShowPrivacy(this);
        LogUtil.loge(TAG, "checkAppFirstRun, isTaskRoot=" + isTaskRoot +
                ",!isTaskOwner=" + !isTaskOwner +
                ",needShowPrivacy=" + shouldShowPrivacy);
        if (shouldShowPrivacy) {
            DialogUtils.showPrivacyDialog(this, new Runnable() {
                        @Override
                        public void run() {
                            doOnAgreePrivacy();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.loge(TAG, "legal dialog on cancel");
                            PrivacyUtil.setShouldShowPrivacy(true);
                            PrivacyUtil.savePrivacyFlag(ContextUtil.getContext(), true);
                            doExitApp();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            doOnAgreePrivacy();
                        }
                    });
        } else {
            LogUtil.loge(TAG, "un need legal dialog");
            onBootTaskFinish(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * True only when the task found here has this activity's task id and a base intent naming this
     * package. On API 21 and later that task is the first from getAppTasks; on older versions it
     * is the most recent task. The package comes from the intent's component, or else from the
     * intent's package. Any Throwable is logged and gives false.
     */
    public boolean isTaskOwner() {
        boolean isOwner = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> taskList = null;
            if (Build.VERSION.SDK_INT >= 21) {
                List<ActivityManager.AppTask> appTasks = am.getAppTasks();
                if (appTasks != null && appTasks.size() > 0) {
                    taskList = new ArrayList<ActivityManager.RecentTaskInfo>();
                    taskList.add(appTasks.get(0).getTaskInfo());
                }
            } else {
                taskList = am.getRecentTasks(1, ActivityManager.RECENT_WITH_EXCLUDED);
            }
            if (taskList != null && taskList.size() > 0) {
                ActivityManager.RecentTaskInfo taskInfo = taskList.get(0);
                if (taskInfo != null && taskInfo.baseIntent != null) {
                    String packageName = null;
                    if (taskInfo.baseIntent.getComponent() != null) {
                        packageName = taskInfo.baseIntent.getComponent().getPackageName();
                    } else {
                        packageName = taskInfo.baseIntent.getPackage();
                    }
                    isOwner = taskInfo.id == getTaskId() && TextUtils.equals(packageName, getPackageName());
                }
            }
        } catch (Throwable e) {
            TLogUtil.printException(e);
        }
        return isOwner;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PERMISSION_REQUEST == requestCode) {
            boolean hasPermissionDismiss = false;
            // An empty grantResults array, as when the request is interrupted, leaves
            // hasPermissionDismiss false, so "permission allow" is logged.
            for (int grantResult : grantResults) {
                // The result is only logged, and home opens either way.
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
            if (!hasPermissionDismiss) {
                LogUtil.loge(TAG, "permission allow");
            } else {
                LogUtil.loge(TAG, "permission deny");
            }
            jumpToHome();
        }
        // Runs after every permission result, whatever its request code.
        UTDevice.getUtdidForUpdate(getApplicationContext());
    }
}
