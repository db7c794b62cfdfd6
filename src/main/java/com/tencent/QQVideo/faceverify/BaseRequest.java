/*
 * Base for the face-verify requests: a subclass supplies the plaintext body through
 * initNameValuePairs and reads the reply through parseHttpEntity. executeRequest runs the steps in
 * order: it builds the POST in createHttpRequest, sends it in sendHttpRequest and parses the
 * entity. It returns a step-specific code, while errorCode keeps the detailed reason for build and
 * send failures. The constructor fixes time and veri_str once, so each instance carries one
 * timestamp for all its sends.
 */
package com.tencent.QQVideo.faceverify;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class BaseRequest {
    /**
     * Can be replaced through setBaseUrl; createHttpRequest reads it when it builds the POST.
     */
    private String baseUrl = "http://face-login.example/dev_face_login";
    /**
     * Set by createHttpRequest and sendHttpRequest on failure and never reset, so it can still
     * hold a code from an earlier call.
     */
    protected int errorCode = 0;
    
    protected String v = "3.0";
    protected String source = "tvqq";
    protected String time = null;
    protected String veri_str = null;
    
    /**
     * Plaintext body written by initNameValuePairs and read by createHttpRequest.
     */
    protected byte[] byteOriSend;
    
    BaseRequest()
    {
        // Milliseconds since the epoch as a decimal string, sent as the time field.
        time = Long.toString(System.currentTimeMillis());
        // veri_str is computed by EncodeByte.MD5 over source, a fixed string and time, so it
        // differs between instances created at different milliseconds.
        String tmp = source + "VERIFY_SALT_PLACEHOLDER" + time;
        veri_str = EncodeByte.MD5(tmp);
    }
    
    public HttpUriRequest createHttpRequest()
    {
        // A nonzero result means the body was not built; errorCode -1 and a null return make
        // executeRequest return -1.
        if (initNameValuePairs() != 0)
        {
            errorCode = -1;
            return null;
        }
        
        // Wraps the plaintext into the encrypted package before it becomes the POST entity.
        byte[] contentByte = CreateHttpPackage(byteOriSend);
        
        HttpPost postRequest = new HttpPost(baseUrl);
        
        postRequest.addHeader("Cache-Control", "no-cache");
        postRequest.addHeader("Content-Type", "text/html");
        
        // Connect timeout 3 s and read timeout 5 s, given in milliseconds; their expiry shows up
        // in sendHttpRequest as errorCode -2 and -3.
        int connectTimeout = 3000;
        int socketTimeout = 5000;  
        final HttpParams httpParams = postRequest.getParams(); 
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);  
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        postRequest.setParams(httpParams);
        
        try
        {
            postRequest.setEntity(new ByteArrayEntity(contentByte));
        }
        catch (ParseException e) 
        {
            e.printStackTrace();
            errorCode = -3;
            return null;
        }
        
        return postRequest;
    }
    
    /**
     * A 32-byte result from EncodeByte.EncodeAES gives a 34-byte package once the header is added;
     * if the copy throws, null is returned.
     */
    public byte[] CreateHttpPackage(byte[] byteOri)
    {
        byte[] contentSec = EncodeByte.EncodeAES(byteOri);
        Log.d("Debug", "byte length = " + contentSec.length);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        byte[] contentPag = null;
        // two-byte package header before the encrypted body
        baos.write(0x15);
        baos.write(0x16);
   
        try
        {
            baos.write(contentSec);
            baos.flush();
            contentPag = baos.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return contentPag;
    }
    
    public HttpEntity sendHttpRequest(HttpUriRequest request)
    {
        HttpClient httpclient = null;
        // A new client is made on each call, so no connection is reused between requests.
        if (null == httpclient)
            httpclient = new DefaultHttpClient();
        try
        {
            HttpResponse httpResponse = httpclient.execute(request);
            // read the reply now: the connection is shut down below, before the caller parses it
            httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
            
            ClientConnectionManager mgr = httpclient.getConnectionManager();
            mgr.closeExpiredConnections();
            
            // Only status 200 returns the buffered entity; any other status logs the code and sets
            // errorCode -1.
            if (httpResponse.getStatusLine().getStatusCode()==200)
            {
                return httpResponse.getEntity();
            }
            else 
            {
                Log.e("Kestrel","response.getStatusLine().getStatusCode() == " + httpResponse.getStatusLine().getStatusCode());
                errorCode = -1;
                return null;
            }}
        catch (ConnectTimeoutException cte)
        {
            // Exception types map to errorCode values: connect timeout -2, read timeout -3,
            // protocol error -4, refused connection -5, anything else -6. The specific catches
            // come before Exception, which Java requires.
            cte.printStackTrace();
            Log.e("Kestrel","ConnectTimeoutException cte");
            errorCode = -2;
            return null;
        } 
        catch (SocketTimeoutException ste)
        {
            ste.printStackTrace();
            Log.e("Kestrel","SocketTimeoutException cte");
            errorCode = -3;
            return null;
        } 
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            Log.e("Kestrel","ClientProtocolException cte");
            errorCode = -4;
            return null;
        } 
        catch (ConnectException e)
        {
            e.printStackTrace();
            Log.e("Kestrel","ConnectException cte");
            errorCode = -5;
            return null;
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Kestrel","Exception cte");
            errorCode = -6;
            return null;
        }
        finally
        {
            // also after a failed request, so its connections are released
            if (httpclient != null)
            {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
    
    private static String format(final List<? extends NameValuePair> parameters) {
        final StringBuilder result = new StringBuilder();

        for (final NameValuePair parameter : parameters) {
            final String encodedName = parameter.getName();
            final String value = parameter.getValue();
            final String encodedValue = value != null ? value : "";

            if (result.length() > 0) {
                result.append("&");
            }

            result.append(encodedName);
            result.append("=");
            result.append(encodedValue);
        }
        result.append('\0');
        return result.toString();
    }
    
    /**
     * Returns -1 when the request could not be built, -2 when sending failed, -3 when
     * parseHttpEntity returns nonzero, and 0 on success; getErrorCode gives a finer reason only
     * for the first two.
     */
    public int executeRequest()
    {
        HttpUriRequest request = createHttpRequest();
        if (request == null)
            return -1;
        
        HttpEntity entity = sendHttpRequest(request);
        if (entity == null)
            return -2;
        else
        {
            int ret = parseHttpEntity(entity);
            if (ret != 0)
                return -3;
            
            else
                return 0;
        }
    }
    
    /**
     * Must set byteOriSend and return 0, or return nonzero to abort the request.
     */
    protected abstract int initNameValuePairs();
    
    /**
     * Returns 0 for success; any other value makes executeRequest return -3.
     */
    public abstract int parseHttpEntity(HttpEntity entity);
    
    public String getBaseUrl() 
    {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) 
    {
        this.baseUrl = baseUrl;
    }
    
    public int getErrorCode()
    {
        return errorCode;
    }
    
    

}
