/*
 * Writes a file, or the children of a directory, into a zip archive at dest. zip opens the stream
 * and walks the top level. zipFileOrDirectory recurses into folders, building entry paths such as
 * "a/b.txt". It skips .zip and .apk files and the contents of a top-level "files" directory.
 * Errors are printed and swallowed, and the stream is closed in finally.
 */
package com.zallatia.chuangforagent.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    public static void zip(String src, String dest) throws IOException {
        ZipOutputStream out = null;

        try {
            File destFile = new File(dest);
            File srcFile = new File(src);
            out = new ZipOutputStream(new FileOutputStream(destFile));

            // A directory's children are added at the archive root, so its own name is not part of
            // any entry path.
            if (srcFile.isFile()) {
                zipFileOrDirectory(out, srcFile, "");
            } else {
                File[] srcFiles = srcFile.listFiles();

                for (int i = 0; i < srcFiles.length; i++) {
                    zipFileOrDirectory(out, srcFiles[i], "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * zipEntryDir is the entry path prefix, empty at the root and ending in "/" below it.
     * Directories add no entry of their own, so empty folders leave nothing in the archive.
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File sourcePath, String zipEntryDir) throws IOException {
        // Contents of a "files/" subdirectory are not archived
        if (zipEntryDir.equals("files/")) {
            return;
        }

        FileInputStream in = null;

        try {
            if (sourcePath.isDirectory()) {
                File[] sourceFiles = sourcePath.listFiles();

                for (int i = 0; i < sourceFiles.length; i++) {
                    zipFileOrDirectory(out, sourceFiles[i], zipEntryDir + sourcePath.getName() + "/");
                }

                return;
            }

            String sourceName = sourcePath.getName();
            int dotIndex = sourceName.lastIndexOf(".");
            // Extensions are compared in lower case, so "APP.APK" is skipped too.
            String sourcePathExt = dotIndex >= 0 ? sourceName.substring(dotIndex).toLowerCase() : "";

            if (sourcePathExt.equals(".zip") || sourcePathExt.equals(".apk")) {
                return;
            }

            byte[] buffer = new byte[4096];
            int bytes_read;
            in = new FileInputStream(sourcePath);
            ZipEntry entry = new ZipEntry(zipEntryDir + sourceName);
            // Each file gets its own entry, which must be closed before the next putNextEntry.
            out.putNextEntry(entry);

            while ((bytes_read = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytes_read);
            }

            out.closeEntry();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
