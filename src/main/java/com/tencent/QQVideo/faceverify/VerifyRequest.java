/*
 * Builds and parses a face verification request with command code 4 for a given QQ number.
 * setContent stores the guid, the number and the face images, and initNameValuePairs serializes
 * them with the inherited v, source, time and veri_str values into byteOriSend. parseHttpEntity
 * returns the server's ret code. The payload is a NUL-terminated text header of name=value pairs,
 * followed by the encoded image data of each image and a final zero byte.
 */
package com.tencent.QQVideo.faceverify;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 人脸验证接口
 * 
 * 
 */
public class VerifyRequest extends BaseRequest {
	private String cmd = "4";

	private String guid = null;

	private String qq = null;

	private List<ImageInfo> imageList = null;

	/**
	 * 初始化请求接口。
	 * 
	 * @param guid
	 * 
	 * @param uin
	 * 
	 * @param imageList
	 */
	public void setContent(String guid, String uin, List<ImageInfo> imageList) {
		// Sent as the qq parameter; a null uin is appended as the text null.
		qq = uin;
		this.guid = guid;
		this.imageList = imageList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tencent.QQVideo.faceverify.BaseRequest#initNameValuePairs()
	 */
	@Override
	public int initNameValuePairs() {
		String NAME_VALUE_SEPARATOR = "=";
		String PARAMETER_SEPARATOR = "&";

		StringBuilder result = new StringBuilder();
		result.append("v").append(NAME_VALUE_SEPARATOR).append(v).append(
				PARAMETER_SEPARATOR);
		result.append("source").append(NAME_VALUE_SEPARATOR).append(source)
				.append(PARAMETER_SEPARATOR);
		result.append("time").append(NAME_VALUE_SEPARATOR).append(time).append(
				PARAMETER_SEPARATOR);
		result.append("veri_str").append(NAME_VALUE_SEPARATOR).append(veri_str)
				.append(PARAMETER_SEPARATOR);
		result.append("cmd").append(NAME_VALUE_SEPARATOR).append(cmd).append(
				PARAMETER_SEPARATOR);
		result.append("guid").append(NAME_VALUE_SEPARATOR).append(guid).append(
				PARAMETER_SEPARATOR);
		result.append("qq").append(NAME_VALUE_SEPARATOR).append(qq).append(
				PARAMETER_SEPARATOR);

		// A null image list returns -1 without touching byteOriSend, so setContent must be called
		// first.
		if (imageList != null) {
			int num = imageList.size();
			// The separator follows pic_num and the loop adds one only between entries, so with
			// two images the text ends ...&qq=...&pic_num=2&cp0=...&cp1=... and then a NUL.
			result.append("pic_num").append(NAME_VALUE_SEPARATOR).append(
					Integer.toString(num)).append(PARAMETER_SEPARATOR);
			for (int i = 0; i < num; i++) {
				// separate consecutive face-info parameters
				if (i > 0) {
					result.append(PARAMETER_SEPARATOR);
				}
				result.append("cp" + i).append(NAME_VALUE_SEPARATOR).append(
						imageList.get(i).getEncodedFaceInfo());
			}
			result.append('\0');

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// The header bytes in the platform default charset come first, then each image's
				// encoded data in list order; the single zero byte ends the whole payload.
				baos.write(result.toString().getBytes());
				for (int i = 0; i < num; i++) {
					baos.write(imageList.get(i).getEncodedImageData());
				}
				baos.write(0);
				baos.flush();
				byteOriSend = baos.toByteArray();
			} catch (IOException e) {
				Log.w("Debug", e);
			}
		} else {
			return -1;
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.tencent.QQVideo.faceverify.BaseRequest#parseHttpEntity(org.apache.
	 * http.HttpEntity)
	 */
	@Override
	public int parseHttpEntity(HttpEntity entity) {
		try {
			// Returns 1 for a null body and 2 if reading or parsing fails or ret is missing;
			// otherwise ret is returned unchanged. Unlike the identify reply, no result fields are
			// read from it.
			String result = EntityUtils.toString(entity);
			if (result == null) {
				return 1;
			} else {
				Log.d("Debug", result);
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");

				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}

}
