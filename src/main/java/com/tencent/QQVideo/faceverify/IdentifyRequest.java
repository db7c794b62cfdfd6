/*
 * Builds and parses a face identification request with command code 5. setContent stores a guid
 * and a list of face images. initNameValuePairs serializes them, together with the inherited v,
 * source, time and veri_str values, into the byte array byteOriSend. parseHttpEntity reads the
 * JSON reply into the result fields that the getters expose. setContent must run before
 * initNameValuePairs, and the getters hold meaningful values only after a reply with ret 0 has
 * been parsed.
 */
package com.tencent.QQVideo.faceverify;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人脸识别接口
 * 
 * 
 */
public class IdentifyRequest extends BaseRequest {
	private String cmd = "5";

	private String guid = null;

	private List<ImageInfo> imageList = null;
	
	/**
	 * Best match score multiplied by 1000 and truncated, so 0.8734 becomes 873; it stays 0 until a
	 * reply with ret 0 is parsed.
	 */
	private int resultScore;

	private String resultQQ = null;
	
	private String resultName = null;
	
	private String skey = null;

	/**
	 * 初始化请求接口。
	 * 
	 * @param guid
	 * 
	 * @param imageList
	 */
	public void setContent(String guid, List<ImageInfo> imageList) {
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

		// Without an image list nothing is serialized, byteOriSend keeps its previous value and -1
		// is returned; an empty list still produces a payload with pic_num=0.
		if (imageList != null) {
			int num = imageList.size();
			result.append("pic_num").append(NAME_VALUE_SEPARATOR).append(
					Integer.toString(num));
			// Each face-info parameter is preceded by a separator, so two images give
			// ...&guid=...&pic_num=2&cp0=...&cp1=... and a NUL then ends the text part.
			for (int i = 0; i < num; i++) {
				result.append(PARAMETER_SEPARATOR);
				result.append("cp" + i).append(NAME_VALUE_SEPARATOR).append(
						imageList.get(i).getEncodedFaceInfo());
			}
			result.append('\0');

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// The text header is encoded in the platform default charset, then the encoded
				// image data of every image is appended in list order, and a final zero byte
				// closes the payload.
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
			// Returns 1 for a null body and the server's ret code otherwise. It returns 2 when
			// reading or JSON parsing throws, including on a missing key or a value of an
			// unexpected type.
			String result = EntityUtils.toString(entity);
			if (result == null) {
				return 1;
			} else {
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				if (ret == 0) {
					// Only the first entry of qqs and of scores is kept; the fields change only
					// when ret is 0, so a failed reply leaves earlier values in place.
					JSONArray qqResult = json.getJSONArray("qqs");
					resultQQ = (String) qqResult.get(0);
					double scoreResult = (Double) json.getJSONArray("scores")
							.get(0) * 1000;
					skey = (String) json.get("skey");
					resultScore = (int) scoreResult;
				}
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2;
	}

	/**
	 * The Method Returns the result_QQ.
	 * 
	 * @return the result_QQ
	 */
	public String getResultQQ() {
		return resultQQ;
	}
	/**
	 * The Method Returns the result_Name.
	 * 
	 * @return the Name
	 */
	public String getResultName() {
		return resultName;
	}
	/**
	 * @return the resultScore
	 */
	public int getResultScore() {
		return resultScore;
	}

	/**
	 * @return the skey
	 */
	public String getSkey() {
		// A skey equal to the literal compared here is reported as null, so callers treat it as
		// absent.
		if(skey!=null&&skey.equals("testskey"))
			return null;
		return skey;
	}

}
