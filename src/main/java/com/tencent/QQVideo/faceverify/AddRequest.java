/*
 * Builds the body of a face-verify request with cmd 1 and reads the numeric result the server
 * returns. setContent must be called first. BaseRequest then calls initNameValuePairs to fill
 * byteOriSend, encrypts and posts it, and hands the reply entity to parseHttpEntity.
 */
package com.tencent.QQVideo.faceverify;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AddRequest extends BaseRequest{
    private String cmd = "1";
    private String guid = null;
    private String qq = null;
    private String st = null;
    
    private List<ImageInfo> imageList = null;
  
    
    /**
     * Stores the fields initNameValuePairs writes; a null imageList makes that method return -1.
     */
    public void setContent(String guid, String qq, String st, List<ImageInfo> imageList)
    {
        this.guid = guid;
        this.qq = qq;
        this.st = st;
        this.imageList = imageList;
    }

    @Override
    public int initNameValuePairs() {
        String NAME_VALUE_SEPARATOR = "=";
        String PARAMETER_SEPARATOR = "&";
        
        // The text part is name=value pairs joined by &, starting with the fields BaseRequest sets
        // in its constructor; null fields print as null.
        StringBuilder result = new StringBuilder ();

        result.append("v");
        result.append(NAME_VALUE_SEPARATOR);
        result.append(v);
        
        result.append(PARAMETER_SEPARATOR);
        result.append("source");
        result.append(NAME_VALUE_SEPARATOR);
        result.append(source);
        
        result.append(PARAMETER_SEPARATOR);
        result.append("time");
        result.append(NAME_VALUE_SEPARATOR);
        result.append(time);
        
        result.append(PARAMETER_SEPARATOR);
        result.append("veri_str");
        result.append(NAME_VALUE_SEPARATOR);
        result.append(veri_str);
        
        result.append(PARAMETER_SEPARATOR);
        result.append("cmd");
        result.append(NAME_VALUE_SEPARATOR);  
        result.append(cmd);
        
        result.append(PARAMETER_SEPARATOR);
        result.append("guid");
        result.append(NAME_VALUE_SEPARATOR);
        result.append(guid);
        
        result.append(PARAMETER_SEPARATOR);
        result.append("qq");
        result.append(NAME_VALUE_SEPARATOR);
        result.append(qq);
        
        result.append(PARAMETER_SEPARATOR);
        result.append("st");
        result.append(NAME_VALUE_SEPARATOR);
        result.append(st);
        
        result.append(PARAMETER_SEPARATOR);
        if (imageList != null)
        {
            // With two images the text ends ...&pic_num=2&cp0=<face info 0>&cp1=<face info 1>,
            // followed by a NUL.
            int num = imageList.size();
            result.append("pic_num");
            result.append(NAME_VALUE_SEPARATOR);
            result.append(Integer.toString(num));
            
            int i = 0;
            for (i = 0; i < num; i++)
            {
                result.append(PARAMETER_SEPARATOR);
                result.append("cp" + i);
                result.append(NAME_VALUE_SEPARATOR);
                result.append(imageList.get(i).getEncodedFaceInfo());
            }
            
            // A NUL separates the text from the binary part that follows.
            result.append('\0');
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try
            {
                // getBytes uses the platform default charset.
                baos.write(result.toString().getBytes());
                
                // Image data follows in the same index order as the cp entries, with no length or
                // separator between images, then one closing zero byte.
                for (i = 0; i < num; i++)
                {
                    baos.write(imageList.get(i).getEncodedImageData());
                }
                baos.write(0x00);
                
                baos.flush();
                byteOriSend = baos.toByteArray();
            }
            catch (IOException ioe)
            {
                Log.w("Debug", ioe);
            }
        }
        else
            return -1;
        
        return 0;
    }

    @Override
    public int parseHttpEntity(HttpEntity entity) {
        int ret = 0;
        try
        {
            // Any exception, including unparsable JSON or a missing ret field, gives 2 and a null
            // body gives 1. Otherwise the server's ret is returned, and executeRequest treats
            // anything but 0 as failure.
            String retContent = EntityUtils.toString(entity);
            if (retContent == null)
                ret = 1;
            else
            {
                Log.d("Debug", "retContent = " + retContent);
                JSONObject jObject = new JSONObject(retContent);
                ret = jObject.getInt("ret");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = 2;
        }
        
        return ret;
    }
}
