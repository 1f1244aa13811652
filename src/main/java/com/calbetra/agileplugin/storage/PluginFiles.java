/*
 * Stores per-package version and tag state entirely in the name of one marker file inside the
 * package's version_manager subdirectory, under the internal storage root. findTargetFile locates
 * that file, creating a default file named 0 when the directory is empty, and each public method
 * then renames, reads or deletes it. Names are split on '-': getVersion takes the last segment,
 * and the tag methods add or drop a second segment.
 */
package com.calbetra.agileplugin.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 版本信息和标签写在文件名称当中，这里对该文件进行操作
 */

public class PluginFiles {

    public static final String DEFAULT_TAG  = "0";

    /**
     * Exactly one child is returned as it is, and more than one yields null. An empty directory
     * gets a new file named 0, and null is returned if that file cannot be created.
     */
    private static File findTargetFile(Context ctx, String name){
        PathManager pathManager = PathManager.getInternalInstance(ctx);
        File baseFile =  pathManager.getVersionManagerFile(name);
        if(baseFile.isDirectory()){
            File[] children = baseFile.listFiles();

            if(children.length > 0) {
                if(children.length > 1) {
                    return null;
                } else {
                    return children[0];
                }
            } else {
                File targetFile = new File(baseFile, DEFAULT_TAG);
                boolean ret;
                try {
                    ret = targetFile.createNewFile();
                } catch (IOException e) {
                    return null;
                }
                if(ret){
                    return targetFile;
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    public static boolean renameFile(Context ctx, String name, String tag){
        File now = findTargetFile(ctx, name);
        if(now == null){
            return false;
        }
        // The tag becomes the whole new name and replaces every previous segment; replaceName does
        // the same.
        File target = new File(now.getParent(), tag);
        return now.renameTo(target);
    }

    public static String getVersion(Context ctx, String name){
        File file = findTargetFile(ctx, name);
        if(file == null){
            return null;
        }
        // Example: 5-beta gives beta, and a lone 0 gives 0.
        String[] parts = file.getName().split("-");
        return parts[parts.length-1];
    }

    public static String[] getVersionParts(Context ctx, String name){
        File file = findTargetFile(ctx, name);
        if(file == null){
            return null;
        }
        // Unlike getVersion, this returns every segment, e.g. [5, t] for 5-t.
        return file.getName().split("-");
    }

    public static boolean replaceName(Context ctx, String name, String now){
        File file = findTargetFile(ctx, name);
        if(file == null){
            return false;
        }

        File target = new File(file.getParent(), now);
        return file.renameTo(target);
    }

    public static boolean removeTag(Context ctx, String name, String tag){
        File file = findTargetFile(ctx, name);
        if(file == null){
            return false;
        }

        // Example: 5-t with tag t becomes 5, and a lone t with tag t becomes 0; names without a
        // matching segment keep their segments.
        String[] segs = file.getName().split("-");
        String newName = "";
        if(segs.length == 1){
            if(segs[0].equals(tag)){
                newName += DEFAULT_TAG;
            } else {
                newName += segs[0];
            }
        }

        if(segs.length == 2){
            newName += segs[0];
            if(!(segs[1].equals(tag))){
                newName += "-" + segs[1];
            }
        }

        File target = new File(file.getParent(), newName);
        return file.renameTo(target);
    }

    public static boolean resetTag(Context ctx, String name){
        File file = findTargetFile(ctx, name);
        if(file == null){
            return false;
        }

        // Example: 5-t becomes 5, and any one-segment name becomes 0.
        String[] segs = file.getName().split("-");
        String newName;
        if(segs.length == 1){
            newName = DEFAULT_TAG;
        } else {
            newName = segs[0];
        }
        File target = new File(file.getParent(), newName);
        return file.renameTo(target);
    }

    public static boolean deleteFile(Context ctx, String name){
        File file = findTargetFile(ctx, name);
        if(file == null){
            return false;
        }

        boolean ret = file.delete();
        if(!ret){
            return false;
        }

        // The directory is now empty, so findTargetFile recreates the default file 0; success
        // therefore means the marker was reset to 0.
        File localFile = findTargetFile(ctx, name);
        if(localFile == null){
            return false;
        }

        return true;
    }

    public static boolean renameTagged(Context ctx, String name, String tag){
        File file = findTargetFile(ctx, name);
        if(file == null){
            return false;
        }

        String[] segs = file.getName().split("-");

        String newName = tag;

        // Example: 5 with tag t gives 5-t, 0 gives just t, and 5-t with tag u gives t-u, since
        // only the last segment is kept.
        if(!(DEFAULT_TAG.equals(segs[segs.length-1]))){
            newName = segs[segs.length -1] + "-" + tag;
        }

        File target = new File(file.getParent(), newName);

        return file.renameTo(target);
    }
}
