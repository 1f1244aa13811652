/*
 * Reads text files, builds and creates files in a cache subdirectory, and lists files whose names
 * start with a prefix joined to a package name. Every fixed text fragment (separators, prefixes,
 * suffixes, the subdirectory name) comes from decrypt at run time. Both createCacheDir and
 * createCacheFile resolve the folder through getCacheDirPath. createCacheFile does not make that
 * folder, so createCacheDir must run first or createNewFile throws IOException.
 */
package cn.zenbedex.android.bugly.files;

import android.content.Context;

import cn.zenbedex.android.bugly.streamutils.StreamCloser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Has only static members, and its sole state is the three constants built by decrypt when the
 * class loads.
 */
public class FileUtils {

    private static final String PRESET_TEXT = decrypt("1955427456575e", 48);
    private static final String PRESET_VALUE = decrypt("633e7161", 1);
    private static final String PRESET_LABEL = decrypt("2e2426272e02", 64);
    

    /**
     * 按行读取文件内容，每行后追加分隔符，超过 61440 个字符后停止读取
     * @param file 读取的目标文件
     * @return 读取到的内容，读取失败时为已读取的部分或空字符串
     */
    public static String readLines(File file) {
        StringBuilder fileContent = new StringBuilder();
        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bfr = null;
        try {
            is = new FileInputStream(file);
            isr = new InputStreamReader(is);
            bfr = new BufferedReader(isr);
            String oneLine = null;
            while (null != (oneLine = bfr.readLine())) {
                fileContent.append(oneLine).append(decrypt("47", 24));
                // The limit is checked after a line is appended, so the result can pass 61440 by
                // up to one line plus its separator: at 61000 characters, a 1000-character line is
                // kept and then reading stops.
                if (fileContent.length() > 61440) {
                    break;
                }
            }
        } catch (Throwable e) {
        } finally {
            StreamCloser.close(is);
            StreamCloser.close(isr);
            StreamCloser.close(bfr);
        }
        // Content appended before any failure is still returned, so a missing or unreadable file
        // yields an empty string rather than an exception.
        return fileContent.toString();
    }

    
    public static void createCacheDir(Context ctx) {
        // 创建缓存文件夹
        String cacheDirPath = FileUtils.getCacheDirPath(ctx);
        File f = new File(cacheDirPath);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * A null packageName throws NullPointerException at replace. The name joins a prefix, the
     * package name with one fragment removed, a separator, the current millis and a suffix, so two
     * calls for one package in the same millisecond return the same existing file.
     */
    public static File createCacheFile(Context ctx, String packageName) throws IOException {
        String cacheDirPath = FileUtils.getCacheDirPath(ctx);
        long currentTimeMillis = System.currentTimeMillis();
        String pkgName = packageName.replace(decrypt("63", 76), "");
        String filePath = cacheDirPath + File.separator + decrypt("2e4042434a66", 36) + pkgName + decrypt("12", 57) + currentTimeMillis + decrypt("633f7060", 0);
        File cacheFile = new File(filePath);
        if (!cacheFile.exists()) {
            cacheFile.createNewFile();
        }
        return cacheFile;
    }

    public static String getCacheDirPath(Context ctx) {
        return ctx.getCacheDir().getAbsolutePath() + File.separator + decrypt("1926310725242d", 67);
    }


    
    /**
     * 读取文件内容为一串数据
     * @param file 读取的目标文件
     * @return 读取到的内容，读取失败时为已读取的部分或空字符串
     */
    public static String readContent(File file) {
        StringBuilder fileContent = new StringBuilder();
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            byte[] buffer = new byte[1024];
            int length = -1;
            while (-1 != (length = bis.read(buffer))) {
                out.write(buffer, 0, length);
            }
        } catch (Throwable e) { }
        // Bytes read before a failure are still decoded, using the platform default charset.
        fileContent.append(new String(out.toByteArray()));
        StreamCloser.close(fis);
        StreamCloser.close(bis);
        return fileContent.toString();
    }

    /**
     * Parses str as pairs of lowercase hex digits, ignoring an odd last character. The first byte
     * is XORed with 0x4d, and each later byte with the previous output byte and with key ^ 0x75; a
     * key of 0x75 makes that second mask zero. An empty str fails at bytes[0] and returns "".
     */
    private static String decrypt(String str, int key) {
        try {
            int hexLength = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[hexLength];
            for (int i = 0; i < hexLength; i++) {
                int index = i * 2;
                // An uppercase or non-hex digit makes indexOf return -1, which silently yields a
                // wrong byte instead of an exception.
                int value = ("0123456789abcdef".indexOf(chars[index]) << 4) | "0123456789abcdef".indexOf(chars[index + 1]);
                bytes[i] = (byte) value;
            }
            byte k = (byte) (key ^ 0x75);
            bytes[0] = (byte) (bytes[0] ^ 0x4d);
            byte prev = bytes[0];
            for (int i = 1; i < bytes.length; i++) {
                bytes[i] = (byte) (prev ^ bytes[i] ^ k);
                prev = bytes[i];
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns an empty list when the directory is missing or listFiles gives null. The scan does
     * not recurse, and it keeps only regular files.
     */
    public static ArrayList findFiles(String targetDir,String packageName){
        ArrayList<File> appFilteredFiles = new ArrayList<>();
        File dir = new File(targetDir);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    boolean isTargetFile =  false;
                    String fileName = file.getName();
                    isTargetFile = fileName.startsWith(decrypt("2e6466676e42", 0) + packageName.replace(decrypt("63", 18), ""));
                    if (file.isFile() && isTargetFile) {
                        appFilteredFiles.add(file);
                    }
                }
            }
        }
        return appFilteredFiles;
    }


    public static boolean hasExpectedSuffix(String fileName){
        // A null fileName throws NullPointerException.
        return fileName.endsWith(decrypt("63692e232c2d", 81));
    }


}
