/*
 * Builds PackageInfo for an APK file or for the host app. getArchivePackageInfo parses the archive
 * for components, meta-data and configurations, then sets signatures to the certificates
 * ApkSignatures reads, since those flags do not request signatures. getInstalledPackageInfo
 * queries the host's own package with the caller's flags.
 */
package com.calbetra.agileplugin.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * PackageInfo补充操作
 */
public class PackageInfos {

    /**
     * 获取包信息(包括apk签名)
     */
    public static PackageInfo getArchivePackageInfo(PackageManager pm, String apkPath) {
        Signature[] signatures = ApkSignatures.getSignatures(apkPath);
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES
                        | PackageManager.GET_SERVICES
                        | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_PROVIDERS
                        | PackageManager.GET_META_DATA
                        | PackageManager.GET_CONFIGURATIONS);
        // getPackageArchiveInfo returns null for an archive it cannot parse, and the signatures
        // read earlier are then discarded.
        if (packageInfo != null) {
            packageInfo.signatures = signatures;
        }
        return packageInfo;
    }

    public static PackageInfo getInstalledPackageInfo(Context hostContext, int flags) throws PackageManager.NameNotFoundException{
        return hostContext.getPackageManager().getPackageInfo(hostContext.getPackageName(), flags);
    }
}
