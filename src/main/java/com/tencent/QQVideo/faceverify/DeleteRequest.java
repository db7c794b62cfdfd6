/*
 * Builds a cmd 2 face-verify request carrying guid, qq and st with no images, and reads the
 * server's ret code from the reply.
 */
package com.tencent.QQVideo.faceverify;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DeleteRequest extends BaseRequest{
    private String cmd = "2";
    private String qq = null;
    private String guid = null;
    private String st = null;

    /**
     * Arguments come in guid, qq, st order.
     */
    public void setContent(String guid, String qq, String st)
    {
        this.qq = qq;
        this.guid = guid;
        this.st = st;
    }
    
    @Override
    public int initNameValuePairs() 
    {
        String NAME_VALUE_SEPARATOR = "=";
        String PARAMETER_SEPARATOR = "&";
    
        // The body is one NUL-terminated name=value string joined by &, e.g. ending
        // &qq=<qq>&st=<st>\0, encoded with the platform default charset; null fields print as
        // null.
        String content = "v" + NAME_VALUE_SEPARATOR + v + PARAMETER_SEPARATOR +
                "source" + NAME_VALUE_SEPARATOR + source + PARAMETER_SEPARATOR +
                "time" + NAME_VALUE_SEPARATOR + time + PARAMETER_SEPARATOR +
                "veri_str" + NAME_VALUE_SEPARATOR + veri_str + PARAMETER_SEPARATOR + 
                "cmd" + NAME_VALUE_SEPARATOR  + cmd + PARAMETER_SEPARATOR + 
                "guid" + NAME_VALUE_SEPARATOR + guid + PARAMETER_SEPARATOR + 
                "qq" + NAME_VALUE_SEPARATOR + qq + PARAMETER_SEPARATOR + 
                "st" + NAME_VALUE_SEPARATOR + st + '\0';
        byteOriSend = content.getBytes();
        return 0;
    }

    @Override
    public int parseHttpEntity(HttpEntity entity) {
        int ret = 0;
        try
        {
            String retContent = EntityUtils.toString(entity);
            if (retContent == null)
                ret = 1;
            else
            {
                Log.d("RemoveDebug", retContent);
                JSONObject jObject = new JSONObject(retContent);
                // A ret of -201 is reported as 0, so executeRequest counts it as success; any
                // exception gives 2 and a null body gives 1.
                ret = jObject.getInt("ret");
                if (ret == -201)
                    ret = 0;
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
