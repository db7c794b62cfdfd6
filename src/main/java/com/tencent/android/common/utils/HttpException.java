/*
 * Unchecked exception whose message doubles as an error code: both constructors store the code
 * string, which getErrorCode returns, and it starts as empty.
 */
package com.tencent.android.common.utils;

public class HttpException extends RuntimeException {

    private String errorCode = "";
    public HttpException(String strCode, Throwable e) {
        super(strCode, e);
        errorCode = strCode;
    }
    
    public HttpException(String strCode) {
        super(strCode);
        errorCode = strCode;
    }

    public String getErrorCode(){
        return errorCode;
    }
}
