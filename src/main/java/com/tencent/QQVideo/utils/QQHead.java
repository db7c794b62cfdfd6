/*
 * Builds the local folder for head pictures under the app data directory, decodes image files from
 * it, and keeps a shared download queue of records keyed by NUMBER. A newer record for the same
 * number replaces the older one and moves to the end of the queue.
 */
package com.tencent.QQVideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QQHead {

    public static List<Map<String,String>> forDownloadList = new ArrayList<Map<String,String>>();

    public static Bitmap getLocalBitmap(Context context, String localUrl) {
        // Returns null when BitmapFactory cannot decode the file.
        return BitmapFactory.decodeFile(localUrl);
    }

    public static boolean fileExist(String localUrl)
    {
        File file =new File(localUrl);
        return file.exists();
    }

    public static String getLocalUrl(Context context, String fileName, String extName)
    {
        return checkPath(context) + fileName + extName;
    }

    public static String checkPath(Context context)
    {
        String path = context.getApplicationInfo().dataDir + "/head/";
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return path;
    }

    public synchronized static void addNode(Map<String, String> record)
    {
        if ((record == null) || (record.get("NUMBER") == null))
           return;

        /** have the same number friend before, just remove it, and add a new one */
        for (int i=0;i<forDownloadList.size();i++)
        {
        	if (forDownloadList.get(i).get("NUMBER") == null) continue;
        	if (forDownloadList.get(i).get("NUMBER").equals(record.get("NUMBER")))
            {
        		forDownloadList.remove(i);
        		break;
            }
        }

        forDownloadList.add(record);
    }

    public synchronized static Map<String, String> getNode()
    {
        Map<String, String> node = null;
        if (forDownloadList.size() > 0)
        {
           node = forDownloadList.remove(0);
        }

        return node;
    }
}
