/*
 * Records one plugin install attempt: the current step, a text log of each finished step's
 * duration, the summed install time, a repeat count and any failure. advanceStep drives it. Moving
 * on from a running step closes that step's timing, while moving on from INSTALL_NOP starts a
 * fresh attempt. resetStep returns to INSTALL_NOP so the next advanceStep starts over, though
 * stepLog keeps its earlier entries.
 */
package com.calbetra.agileplugin.entity;

/**
 * 管理插件安装进度
 *
 * @see InstallStep
 */
public class InstallProgress {
    private long stepStartTime = 0;
    private long mInstallTime = 0;
    private final String mPluginName;
    private InstallStep mCurrentStep = InstallStep.INSTALL_NOP;
    private boolean firstInstall = false;
    private final String versionCode;
    private int repeatCount = 0;
    private int mErrorCode = 0;
    private Exception exception = null;
    private StringBuilder stepLog = new StringBuilder();

    /**
     * 初始化安装进度管理器
     *
     * @param pluginName  插件名
     * @param versionCode 模块版本号
     */
    public InstallProgress(String pluginName, String versionCode) {
        this.mPluginName = pluginName;
        this.versionCode = versionCode;
    }

    /**
     * 进行到下一个步骤，这里不会进行步骤的先后判断
     *
     * @param nextStep
     */
    public void advanceStep(InstallStep nextStep) {

        // compareTo follows the enum's declaration order, so only steps declared after INSTALL_NOP
        // count as running.
        if (mCurrentStep.compareTo(InstallStep.INSTALL_NOP) > 0) {
            long nowTime = System.currentTimeMillis();
            // Example: a step entered at 1000 ms and left at 1250 ms appends its name with 250ms
            // and adds 250 to mInstallTime.
            stepLog.append("[").append(mCurrentStep.name()).append(":").append(nowTime - stepStartTime).append("ms]");
            mInstallTime += nowTime - stepStartTime;
            stepStartTime = nowTime;
        } else {
            // This starts a new attempt: the clock restarts, repeatCount grows by one and the
            // summed time starts again from zero.
            stepStartTime = System.currentTimeMillis();
            repeatCount++;
            mInstallTime = 0;
        }
        mCurrentStep = nextStep;
    }

    /**
     * 获取真正安装插件花费的时间
     */
    public long getInstallTime() {
        return mInstallTime;
    }


    /**
     * 用于输出执行结果信息
     */
    public String getTimingReport() {
        return stepLog.toString() + "[state: " + mCurrentStep + "]";
    }

    /**
     * 安装流程是否完成
     */
    public boolean isInstallComplete() {
        return mCurrentStep == InstallStep.INSTALL_COMPLETE;
    }

    /**
     * 重置当前步骤
     */
    public void resetStep() {
        mCurrentStep = InstallStep.INSTALL_NOP;
    }


    public void setFirstInstall(boolean firstInstall) {
        this.firstInstall = firstInstall;
    }

    public void incrementRepeatCount() {
        repeatCount++;
    }

    public InstallStep getCurrentStep() {
        return mCurrentStep;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public Exception getException() {
        return exception;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public boolean isFirstInstall() {
        return firstInstall;
    }

    /**
     * Drops a recorded failure; the current step is kept.
     */
    public void clearFailure() {
        this.mErrorCode = 0;
        this.exception = null;
    }

    public void setFailure(int errorCode, Exception cause) {
        // advanceStep runs first, so the failing step's time is logged before the state becomes
        // INSTALL_FAIL. From INSTALL_NOP it instead counts a new attempt.
        advanceStep(InstallStep.INSTALL_FAIL);
        this.mErrorCode = errorCode;
        this.exception = cause;
    }

}
