/*
 * Holds one picture's face points, size and bytes as given, and gives them out as the text
 * descriptor and the raw bytes.
 */
package com.tencent.QQVideo.faceverify;

/**
 * One face picture for a face-login request: its two face points, its size and its JPEG bytes.
 * The request names each picture by "xleft,yleft,xright,yright,width,height,length" (its cp value)
 * and appends the bytes of all pictures in the same order, so the service can split them.
 */
public class ImageInfo {
	private final int xleft, yleft, xright, yright, width, height, dataLength;
	private final byte[] data;

	public ImageInfo(int xleft, int yleft, int xright, int yright, int width, int height,
			int dataLength, byte[] data) {
		this.xleft = xleft;
		this.yleft = yleft;
		this.xright = xright;
		this.yright = yright;
		this.width = width;
		this.height = height;
		this.dataLength = dataLength;
		this.data = data;
	}

	/**
	 * dataLength is written as given, e.g. points (40,60) and (90,60) in a 200x240 picture of 5123
	 * bytes give "40,60,90,60,200,240,5123".
	 */
	public String getEncodedFaceInfo() {
		return xleft + "," + yleft + "," + xright + "," + yright + "," + width + "," + height + ","
				+ dataLength;
	}

	public byte[] getEncodedImageData() {
		return data;
	}
}
