/*
 * Decides which native library files inside a plugin suit the running device. getCurrentAbi
 * classifies the device as "arm64", "arm_v7a" or "arm" from the entries of java.library.path, and
 * consults supportsAbi only to tell v7a from plain arm. isMatchingLibrary calls getCurrentAbi on
 * every invocation and then tests a file name for the matching directory substring and the .so
 * suffix.
 */
package com.calbetra.agileplugin.apk;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * SO lib文件目录abi匹配
 */
public class AbiUtils {
    /**
     * Short ABI labels that isMatchingLibrary compares with the result of getCurrentAbi; of these,
     * only ABI_ARM64's value is ever returned by getCurrentAbi.
     */
    public static final String ABI_ARM64 = "arm64";
    public static final String ABI_X86 = "x86";
    public static final String ABI_X86_64 = "x86_64";
    public static final String ABI_MIPS = "mips";
    public static final String ABI_MIPS64 = "mips64";

    /**
     * Directory-style ABI names, as they appear in library paths and in the platform's ABI lists;
     * supportsAbi and isMatchingLibrary match against these.
     */
    private static final String ABI_ARMEABI = "armeabi";
    private static final String ABI_ARMEABI_V7A = "armeabi-v7a";
    private static final String ABI_ARM64_V8A = "arm64-v8a";
    private static final String X86_NAME = "x86";
    private static final String X86_64_NAME = "x86_64";
    private static final String MIPS_NAME = "mips";
    private static final String MIPS_64_NAME = "mips_64";

    // abi精简描述
    public static final String ABI_ARM = "arm";
    public static final String ABI_ARM_V7A = "arm_v7a";

    private static boolean supportsAbi(String abi) {
        if (abi == null) {
            return false;
        }
        // The set is rebuilt on every call. On API 21 and later it holds the platform's full
        // supported list. Older releases expose only CPU_ABI, so a compatible list is derived from
        // it; for example, "x86" also admits both 32-bit ARM ABIs.
        final Set<String> supportedAbis = new HashSet<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedAbis.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            if (ABI_ARM64_V8A.equals(Build.CPU_ABI)) {
                supportedAbis.add(ABI_ARM64_V8A);
                supportedAbis.add(ABI_ARMEABI_V7A);
                supportedAbis.add(ABI_ARMEABI);
            } else if (ABI_ARMEABI_V7A.equals(Build.CPU_ABI)) {
                supportedAbis.add(ABI_ARMEABI_V7A);
                supportedAbis.add(ABI_ARMEABI);
            } else if (ABI_ARMEABI.equals(Build.CPU_ABI)) {
                supportedAbis.add(ABI_ARMEABI);
            } else if (X86_64_NAME.equals(Build.CPU_ABI)) {
                supportedAbis.add(X86_64_NAME);
                supportedAbis.add(X86_NAME);
                supportedAbis.add(ABI_ARMEABI);
                supportedAbis.add(ABI_ARMEABI_V7A);
            } else if (X86_NAME.equals(Build.CPU_ABI)) {
                supportedAbis.add(X86_NAME);
                supportedAbis.add(ABI_ARMEABI);
                supportedAbis.add(ABI_ARMEABI_V7A);
            } else if (MIPS_64_NAME.equals(Build.CPU_ABI)) {
                supportedAbis.add(MIPS_64_NAME);
                supportedAbis.add(MIPS_NAME);
            } else if (MIPS_NAME.equals(Build.CPU_ABI)) {
                supportedAbis.add(MIPS_NAME);
            }
        }
        return supportedAbis.contains(abi);
    }


    /**
     * 检查lib文件名称
     * abi细分
     * @param fileName lib文件名
     */
    public static boolean isMatchingLibrary(String fileName) {
        boolean ok = false;
        if (fileName == null) {
            return false;
        }

        String currentAbi = getCurrentAbi();
        // Plain "arm" has to exclude v7a names explicitly because "armeabi" is a substring of
        // "armeabi-v7a": lib/armeabi/libfoo.so matches, while lib/armeabi-v7a/libfoo.so does not.
        if(ABI_ARM.equals(currentAbi)) {
            ok = fileName.contains(ABI_ARMEABI) && !fileName.contains(ABI_ARMEABI_V7A) && fileName.endsWith(".so");
        }
        else if(ABI_ARM_V7A.equals(currentAbi)) {
            // The same substring accepts both armeabi and armeabi-v7a libraries here.
            ok = fileName.contains(ABI_ARMEABI) && fileName.endsWith(".so");
        }
        else if(ABI_ARM64.equals(currentAbi)) {
            ok = fileName.contains(ABI_ARM64_V8A) && fileName.endsWith(".so");
        }
        else if(ABI_X86.equals(currentAbi)) {
            ok = fileName.contains(X86_NAME) && fileName.endsWith(".so");
        }
        else if(ABI_X86_64.equals(currentAbi)){
            // These branches accept any file name, including names without the .so suffix.
            ok = true;
        }
        else if(ABI_MIPS.equals(currentAbi)){
            ok = true;
        }
        else if(ABI_MIPS64.equals(currentAbi)){
            ok = true;
        }

        return ok;
    }

    /**
     * 判断当前abi
     */
    public static String getCurrentAbi() {
        String currentAbi = null;
        String javaLibraryPathStr = System.getProperty("java.library.path", "/system/lib");
        if (javaLibraryPathStr == null){
            currentAbi = "arm";
            return currentAbi;
        }

        // Entries are compared whole after splitting on ':', so "/system/lib64" never counts as
        // "/system/lib". For example, "/system/lib64:/vendor/lib64" gives "arm64", while
        // "/system/lib:/vendor/lib" gives "arm_v7a" if v7a is supported and "arm" otherwise.
        Set<String> javaLibraryPathSet = new HashSet<>(Arrays.asList(javaLibraryPathStr.split(":")));
        if (javaLibraryPathSet.contains("/system/lib64") && (!javaLibraryPathSet.contains("/system/lib"))) {
            currentAbi = "arm64";
        }
        else if (javaLibraryPathSet.contains("/system/lib") && supportsAbi("armeabi-v7a")) {
            currentAbi = "arm_v7a";
        }
        else {
            currentAbi = "arm";
        }
        return currentAbi;
    }

}
