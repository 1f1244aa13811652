/*
 * Integer codes for install steps and failures. Steps run from 100 to 107, and most step failures
 * are the negated step, so ERROR_VERIFY is -101 and ERROR_CLEANUP is -107. Download errors are
 * -300 and -301, install errors run from -200 to -203 and ERROR_UNKNOWN is -1000, so the ranges
 * never overlap.
 */
package com.calbetra.agileplugin.entity;

public class ErrorCode {
    public static final int STEP_DOWNLOAD = 100;
    public static final int STEP_VERIFY = STEP_DOWNLOAD + 1;
    public static final int STEP_EXTRACT = STEP_DOWNLOAD + 2;
    public static final int STEP_OPTIMIZE = STEP_DOWNLOAD + 3;
    public static final int STEP_REGISTER = STEP_DOWNLOAD + 4;
    public static final int STEP_INIT = STEP_DOWNLOAD + 5;
    public static final int STEP_COMPLETE = STEP_DOWNLOAD + 6;
    public static final int STEP_CLEANUP = STEP_DOWNLOAD + 7;
    public static final int ERROR_DOWNLOAD = -300;
    public static final int ERROR_DOWNLOAD_MD5 = ERROR_DOWNLOAD - 1;
    /**
     * ERROR_COPY takes -100 from STEP_DOWNLOAD, and ERROR_LOAD takes -106 from STEP_COMPLETE, so
     * these two pair with steps of other names.
     */
    public static final int ERROR_COPY = STEP_DOWNLOAD * -1;
    public static final int ERROR_EXTRACT = STEP_EXTRACT * -1;
    public static final int ERROR_VERIFY = STEP_VERIFY * -1;
    public static final int ERROR_OPTIMIZE = STEP_OPTIMIZE * -1;
    public static final int ERROR_REGISTER = STEP_REGISTER * -1;
    public static final int ERROR_INIT = STEP_INIT * -1;
    public static final int ERROR_LOAD = STEP_COMPLETE * -1;
    public static final int ERROR_CLEANUP = STEP_CLEANUP * -1;
    public static final int ERROR_INSTALL = -200;
    public static final int ERROR_INSTALL_CONFLICT = ERROR_INSTALL - 1;
    public static final int ERROR_INSTALL_SPACE = ERROR_INSTALL - 2;
    public static final int ERROR_INSTALL_ABORT = ERROR_INSTALL - 3;
    public static final int ERROR_UNKNOWN = -1000;
}
