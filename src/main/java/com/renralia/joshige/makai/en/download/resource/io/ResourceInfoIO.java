/*
 * Cleans up downloaded resource files kept in a "resource" folder under the app's internal files
 * directory. remove deletes only top-level files ending in ".tmp", which are left by unfinished
 * downloads. removeAll empties the folder recursively but keeps the folder itself.
 */
package com.renralia.joshige.makai.en.download.resource.io;

import com.renralia.joshige.makai.en.App;

import java.io.File;

/**
 * ダウンロードしたリソースファイルの保存先（getFilesDir()/resource）を管理するクラス
 */
public class ResourceInfoIO {

    private static final String RESOURCE_DIR = "resource";
    /**
     * A file still being downloaded carries this suffix.
     */
    private static final String TEMP_SUFFIX = ".tmp";

    private static File getResourceDir() {
        return new File(App.getInstance().getFilesDir(), RESOURCE_DIR);
    }

    /**
     * 途中で終わったダウンロードのファイルを削除する
     */
    public static void remove() {
        File[] files = getResourceDir().listFiles();
        // listFiles gives null when the folder does not exist or is not a directory, so there is
        // nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(TEMP_SUFFIX)) {
                file.delete();
            }
        }
    }

    /**
     * 保存済みのリソースを全て削除する
     */
    public static void removeAll() {
        deleteContents(getResourceDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first, because File.delete fails on a directory that still has
                // contents.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
