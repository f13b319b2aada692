/*
 * Helpers for the recordings and snapshots kept per NVR. They list a folder's entries, order them
 * by modification time, grab a preview frame from a video, build an intent to play one, and build
 * per-channel folder paths. The path builders use external storage when it is mounted and
 * otherwise the app's private files folder. Both read the MAC from Global.currentNVRInfo, so that
 * must be set before they are called.
 */
package com.zendevo.foscamnvr.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.zendevo.foscamnvr.common.AppApplication;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.NVRInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class FileUtil
{
    private static final String TAG = "FileUtil";
    public final static String FILENAME = "/XpyGuardNVR/"; 
    public static String RECODEFILENAME = "/record/"; 
    public static String SNAPFILENAME = "/snapImg/";

    /**
     * Appends to the caller's list rather than replacing it. A directory adds its direct children
     * without recursing, a plain file adds itself, and a missing path adds nothing. listFiles can
     * return null on an I/O error, hence the check.
     */
    public static void getFileList(File m_file, ArrayList<File> m_fileList)
    {
        try
        {
            if (m_file.exists())
            {
                if (m_file.isDirectory())
                {
                    File[] mfiles = m_file.listFiles();
                    if (mfiles != null)
                    {
                        for (File f : mfiles)
                            m_fileList.add(f);
                    }
                }
                else
                {
                    m_fileList.add(m_file);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logs.e("test", "msg==" + e.getMessage());
        }

    }

    /**
     * Sorts in place, oldest first, by swapping the newest remaining entry to the end on each
     * pass. With times 5, 9, 2 the first pass moves 9 to the last slot, giving 5, 2, 9. The second
     * pass compares only slots 0 and 1 and gives 2, 5, 9.
     */
    public static void sortFile(ArrayList<File> data)
    {
        long start = System.currentTimeMillis();
        for (int i = 1; i < data.size(); i++)
        {
            int index = 0;
            for (int j = 1; j <= data.size() - i; j++)
            {
                if (data.get(j).lastModified() > data.get(index).lastModified()) { index = j; }
            }
            swap(data, data.size() - i, index);
        }
        long end = System.currentTimeMillis();
        Logs.e("test==", "sort time== " + (end - start));
    }

    /**
     * Orders files oldest first and logs every comparison; a null on either side counts as equal.
     */
    static class FileComparator implements Comparator<File>
    {

        public int compare(File lhs, File rhs)
        {
            Logs.e("test", "lhs==" + lhs + ",rhs==" + rhs);
            if ((null == lhs) || (null == rhs))
            {
                return 0;
            }
            // 按最后修改时间升序
            return (lhs.lastModified() > rhs.lastModified() ? 1 : -1);
        }

    }

    public static void swap(ArrayList<File> data, int i, int index)
    {
        File m = data.get(i);
        data.set(i, data.get(index));
        data.set(index, m);
    }

    /**
     * Returns null when the SDK is below 10, the path can't be opened or no frame is found. Errors
     * are swallowed, so the caller only checks for null.
     */
    @SuppressLint("NewApi")
    public static Bitmap getFrameFromVideo(String filePath)
    {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= 10)
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                retriever.setDataSource(filePath);
                // The time is in microseconds, so this asks for the sync frame nearest the very
                // start of the clip.
                bitmap = retriever.getFrameAtTime(10, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
            catch (IllegalArgumentException ex)
            {

            }
            catch (RuntimeException ex)
            {

            }
            finally
            {
                try
                {
                    retriever.release();
                }
                catch (Exception ex)
                {

                }
            }

        }
        return bitmap;
    }

    public static Intent getVideoFileIntent(File file)
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    /**
     * Only names the folder and doesn't create it, unlike getRecordPath. With external storage
     * mounted and channel 2, the result is Constant.SDPath, then the MAC, then /snapImg/2/.
     */
    public static String getSnapPath(NVRInfo mNvrInfo, int channelNo)
    {
        String tmpsnapPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {// 是否存在SD卡
            tmpsnapPath = Constant.SDPath + Global.currentNVRInfo.mac + SNAPFILENAME + String.valueOf(channelNo) + "/";
        }
        else
        {
            tmpsnapPath = AppApplication.getInstance().getFilesDir().getAbsolutePath() + FILENAME + Global.currentNVRInfo.mac + SNAPFILENAME + String.valueOf(channelNo) + "/";
        }
        return tmpsnapPath;
    }

    public static String getRecordPath(NVRInfo mNvrInfo, int channelNo)
    {
        String tmprecordPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {// 是否存在SD卡
            tmprecordPath = Constant.SDPath + Global.currentNVRInfo.mac + RECODEFILENAME + String.valueOf(channelNo) + "/";
        }
        else
        {
            tmprecordPath = AppApplication.getInstance().getFilesDir().getAbsolutePath() + FILENAME + Global.currentNVRInfo.mac + RECODEFILENAME + String.valueOf(channelNo) + "/";
        }
        // The folder is created here so the returned file path can be written at once; the result
        // of mkdirs is not checked.
        File myRecordPath = new File(tmprecordPath);
        if (!myRecordPath.exists())
            myRecordPath.mkdirs();
        String fileName = DateAndTimeUtils.getCurrDateTime();
        // Only the folder exists at this point; the .mp4 file itself is not created here.
        return tmprecordPath + fileName + ".mp4";
    }
}
