/*
 * Manages the app's folder on external storage and reads, writes, packs and prunes files.
 * getSDPath and getDataPath cache their paths in static fields. getDataPath builds
 * Android/data/<package> under the storage root, and every call ensures the logs, db, files and
 * images subfolders exist. The read and write helpers take names relative to that folder, while
 * the Base64-gzip and delete helpers take full paths. The read, write and Base64 helpers print any
 * exception and then return null or leave the file as it is.
 */
package com.zallatia.chuangforagent.Common;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileHelper
{
    public static final String TAG = FileHelper.class.getName();
    private static String _sdPath = null;
    private static String _dataPath = null;

    public static String getSDPath()
    {
        // The path is cached only while storage is mounted; otherwise the check runs again on the
        // next call and "" is returned.
        if (_sdPath == null)
        {
            // 判断sd卡是否存在
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED);
            if (sdCardExist)
            {
                // 获取根目录
                _sdPath = Environment.getExternalStorageDirectory().toString();
            }
        }
        return _sdPath == null ? "" : _sdPath;
    }

    public static String getDataPath()
    {
        String dataPath = _dataPath;
        // After the first call the cached folder is reused, but the subfolder check below still
        // runs on every call.
        if (_dataPath == null)
        {
            String sdPath = getSDPath();
            String[] paths = {"Android","data","com.zallatia.chuangforagent"};
            for(String path : paths)
            {
                // Each level is created in turn because mkdir makes only one directory, not
                // missing parents.
                sdPath += File.separator + path;
                File dir = new File(sdPath);
                if (!dir.exists())
                    dir.mkdir();
            }
            _dataPath = sdPath;
            dataPath = sdPath;
        }

        String[] paths = {"logs","db","files","images"};
        for(String path: paths)
        {
            File dir = new File(dataPath + File.separator +path);
            if (!dir.exists())
                dir.mkdir();
        }
        return _dataPath;
    }

    public static String writeFileSdcard(String fileName, String message)
    {
        String result = null;
        String dataPath = getDataPath();
        // Nothing is written unless external storage is mounted, so a null result means unmounted
        // storage or a write error.
        if (!getSDPath().equals(""))
        {
            try
            {
                // Example: "/logs/run" has no dot, so it becomes "/logs/run.txt"; a dot anywhere
                // in the name, including a folder name, skips the suffix.
                if(fileName.indexOf(".") == -1)
                    fileName += ".txt";
                // dataPath has no trailing separator, so fileName must begin with "/", as
                // LogHelper's "/logs/" prefix does; true appends to an existing file.
                FileOutputStream fout = new FileOutputStream(dataPath + fileName, true);
                // The text is encoded with the platform default charset, while readFileSdcard
                // decodes it as UTF-8.
                byte[] bytes = message.getBytes();
                fout.write(bytes);
                fout.close();
                result = dataPath + fileName;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String readFileSdcard(String fileName)
    {
        String result = null;
        String dataPath = getDataPath();
        if (!getSDPath().equals(""))
        {
            try
            {
                FileInputStream fin = new FileInputStream(dataPath + fileName);
                // The buffer is sized from available() and filled with a single read call.
                byte[] buffer = new byte[fin.available()];
                fin.read(buffer);
                result = new String(buffer, "UTF-8");
                fin.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null when the path has no dot at all; otherwise it returns the text after the last
     * "/". Example: "a/b/c.apk" gives "c.apk", and "a.b/c" gives "c".
     */
    public static String getFileName(String filePath)
    {
        String result = null;
        if (filePath.lastIndexOf(".") != -1)
        {
            result = filePath;
            if (result.lastIndexOf("/") != -1)
            {
                result = result.substring(result.lastIndexOf("/") + 1);
            }
        }
        return result;
    }

    /**
     * Packs a whole file for text transport: the raw bytes are gzip-compressed and then
     * Base64-encoded with default flags, which insert line breaks. Returns null if the file is
     * missing or reading fails.
     */
    public static String getFileToString(String filePath)
    {
        String result = null;
        File file = new File(filePath);
        if (file.exists())
        {
            try
            {
                FileInputStream fin = new FileInputStream(file);
                byte[] buffer = new byte[fin.available()];
                fin.read(buffer);
                fin.close();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(bos);
                gos.write(buffer);
                gos.close();
                byte[] bytegzip = bos.toByteArray();
                bos.close();
                result = Base64.encodeToString(bytegzip, Base64.DEFAULT);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reverses getFileToString: Base64-decodes, gunzips, then appends the bytes to fileName, a
     * full path, so an existing file grows instead of being replaced.
     */
    public static void saveFileFromString(String fileName, String remoteFile)
    {
        try
        {
            byte[] bytegzip = Base64.decode(remoteFile, Base64.DEFAULT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(bytegzip);
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            while ((n = gunzip.read(buffer)) >= 0)
            {
                out.write(buffer, 0, n);
            }
            gunzip.close();
            in.close();
            byte[] remoteByte = out.toByteArray();
            out.close();
            FileOutputStream fout = new FileOutputStream(fileName, true);
            fout.write(remoteByte);
            fout.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Removes only a regular file; directories are left alone, unlike the File overload below.
     */
    public static void deleteFile(String filePath)
    {
        File file = new File(filePath);
        if (file.exists() && file.isFile())
            file.delete();
    }

    /**
     * 删除文件夹下最后修改时间已满七天的文件和子文件夹
     */
    public static void removeFileByTime(String dirPath)
    {

        // Only the direct entries of dirPath are checked, and a subfolder is judged by its own
        // modification time.
        List<File> needRemoveList = FileHelper.getDirAllFile(new File(dirPath));
        SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        try
        {
            // Both "now" and each file time are cut to whole minutes by formatting and parsing, so
            // the seconds do not change the day count.
            date = myFmt2.parse(myFmt2.format(new Date(System.currentTimeMillis())));
        }
        catch (Exception e1)
        {
            Log.d(TAG, "dataformat exeption e " + e1.toString());
        }

        Log.d(TAG, "getNeedRemoveFile  dirPath = " + dirPath);

        for (File file : needRemoveList)
        {
            try
            {
                Date ss = myFmt2.parse(myFmt2.format(new Date(file.lastModified())));
                long dateMilliseconds = date.getTime() - ss.getTime();
                // Integer division counts only whole days. Example: 6 days 23 hours 59 minutes
                // gives 6, so the file is kept; exactly 7 days gives 7, so it is removed.
                long day = dateMilliseconds / (60 * 60 * 24 * 1000);
                if (7 <= day)
                {
                    // Uses the File overload, so an old folder is removed together with its
                    // contents.
                    FileHelper.deleteFile(file);
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "dataformat exeption e " + e.toString());
            }
        }
    }

    /**
     * Recursive: files inside a directory are deleted depth-first before the directory itself,
     * because delete fails on a non-empty directory.
     */
    public static void deleteFile(File dir)
    {
        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++)
                deleteFile(files[i]);
            dir.delete();
        }
        else if (dir.exists())
            dir.delete();
    }

    /**
     * 遍历某文件夹，返回其下所有文件按照时间早到晚排序
     */
    public static List<File> getDirAllFile(File file)
    {
        List<File> dateFileList = new ArrayList<File>();
        File[] tempList = file.listFiles();
        // listFiles returns null when the path is not a readable directory, so an empty list is
        // returned then.
        if (tempList == null)
            return dateFileList;

        for (File aTempList : tempList)
        {
            dateFileList.add(aTempList);
        }

        fileSortByTime(dateFileList);

        return dateFileList;
    }

    /**
     * 按照最后修改时间排序
     */
    public static void fileSortByTime(List<File> dateFileList)
    {
        Collections.sort(dateFileList, new Comparator<File>()
        {
            public int compare(File file1, File file2)
            {
                long time1 = file1.lastModified();
                long time2 = file2.lastModified();
                // Compares explicitly instead of subtracting the two long times, so a large
                // difference cannot overflow the int result; the list ends up oldest first.
                return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
            }
        });
    }
}
