/*
 * Callback interface that receives a parse status flag and a frame index.
 */
package com.tencent.QQVideo.GifView;

public interface GifAction {
    /**解析完毕(parse over)*/
    public void parseOk(boolean parseStatus,int frameIndex);
}
