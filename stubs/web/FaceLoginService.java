package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Part of the web services stand-in (see WebServices): the face-login service. A request is the
 * bytes 0x15 0x16, then the body encrypted with the protocol's AES key (faceverify.EncodeByte's);
 * the body is KEY=value parameters separated by '&', a '\0', then the pictures one after another,
 * each named by a cp parameter "xleft,yleft,xright,yright,width,height,length". It keeps the
 * pictures added for each number: cmd 1 adds, 2 deletes, 4 verifies a picture against the
 * number's, 5 identifies the number whose pictures match best. Face recognition is not rebuilt: the
 * face is taken as the box of pixels that differ from the picture's corner colour (as the face
 * detector stand-in takes it), and two faces match when their grey levels, both scaled to 32x32,
 * differ by less than THRESHOLD on average. Answers are JSON, with ret 0 for success.
 */
public class FaceLoginService implements HttpHandler {
	/** Largest mean grey-level difference (0..1) of two matching pictures. */
	public static final double THRESHOLD = 0.1;
	static final int ERR_FORMAT = -101, ERR_NO_PICTURE = -102, ERR_UNKNOWN_CMD = -103,
			ERR_NOT_FOUND = -201, ERR_NO_MATCH = -301;
	private static final int SIDE = 32;

	private final Map<String, List<double[]>> mFaces = new LinkedHashMap<String, List<double[]>>();
	private final List<Map<String, String>> mRequests = new ArrayList<Map<String, String>>();

	/** Forgets every face and request, as a new service would. */
	public synchronized void reset() {
		mFaces.clear();
		mRequests.clear();
	}

	/** How many pictures the service keeps for the number. */
	public synchronized int faces(String qq) {
		List<double[]> list = mFaces.get(qq);
		return list == null ? 0 : list.size();
	}

	/** The parameters of each request handled, oldest first. */
	public synchronized List<Map<String, String>> requests() {
		return new ArrayList<Map<String, String>>(mRequests);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String answer;
		try {
			answer = answer(body);
		} catch (GeneralSecurityException | IOException | RuntimeException e) {
			answer = "{\"ret\":" + ERR_FORMAT + "}";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized String answer(byte[] body) throws GeneralSecurityException, IOException {
		if (body.length < 2 || body[0] != 0x15 || body[1] != 0x16)
			return "{\"ret\":" + ERR_FORMAT + "}";
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"));
		byte[] plain = cipher.doFinal(body, 2, body.length - 2);

		int end = 0;
		while (end < plain.length && plain[end] != 0)
			end++;
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(plain, 0, end, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		mRequests.add(params);
		List<double[]> pictures = new ArrayList<double[]>();
		int at = end + 1;
		int num = params.containsKey("pic_num") ? Integer.parseInt(params.get("pic_num")) : 0;
		for (int i = 0; i < num; i++) {
			String[] cp = params.get("cp" + i).split(",");
			int length = Integer.parseInt(cp[6]);
			pictures.add(grey(Arrays.copyOfRange(plain, at, at + length)));
			at += length;
		}

		String qq = params.get("qq");
		switch (params.get("cmd")) {
		case "1":
			if (qq == null || pictures.isEmpty())
				return ret(ERR_NO_PICTURE);
			if (!mFaces.containsKey(qq))
				mFaces.put(qq, new ArrayList<double[]>());
			mFaces.get(qq).addAll(pictures);
			return ret(0);
		case "2":
			return ret(mFaces.remove(qq) == null ? ERR_NOT_FOUND : 0);
		case "4":
			if (pictures.isEmpty())
				return ret(ERR_NO_PICTURE);
			if (!mFaces.containsKey(qq))
				return ret(ERR_NOT_FOUND);
			return ret(distance(mFaces.get(qq), pictures.get(0)) < THRESHOLD ? 0 : ERR_NO_MATCH);
		case "5":
			if (pictures.isEmpty())
				return ret(ERR_NO_PICTURE);
			String best = null;
			double bestDistance = THRESHOLD;
			for (Map.Entry<String, List<double[]>> e : mFaces.entrySet()) {
				double d = distance(e.getValue(), pictures.get(0));
				if (d < bestDistance) {
					best = e.getKey();
					bestDistance = d;
				}
			}
			if (best == null)
				return ret(ERR_NO_MATCH);
			return String.format(Locale.ROOT, "{\"ret\":0,\"qqs\":[\"%s\"],\"scores\":[%.4f],\"skey\":\"%s\"}",
					best, 1 - bestDistance, Integer.toHexString((best + params.get("time")).hashCode()));
		default:
			return ret(ERR_UNKNOWN_CMD);
		}
	}

	private static String ret(int ret) {
		return "{\"ret\":" + ret + "}";
	}

	private static byte[] key() {
		try {
			Field f = Class.forName("com.tencent.QQVideo.faceverify.EncodeByte").getDeclaredField("AES_KEY");
			f.setAccessible(true);
			return (byte[]) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The grey levels (0..1) of the picture's face, scaled to SIDE x SIDE. */
	private static double[] grey(byte[] jpeg) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		if (image == null)
			throw new IOException("not a picture");
		int w = image.getWidth(), h = image.getHeight();
		double corner = grey(image.getRGB(0, 0));
		int left = w, right = -1, top = h, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (Math.abs(grey(image.getRGB(x, y)) - corner) > 0.2) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0)
			throw new IOException("no face");
		double[] face = new double[SIDE * SIDE];
		for (int y = 0; y < SIDE; y++) {
			for (int x = 0; x < SIDE; x++)
				face[y * SIDE + x] = grey(image.getRGB(left + x * (right - left + 1) / SIDE, top + y * (bottom - top + 1) / SIDE));
		}
		return face;
	}

	private static double grey(int rgb) {
		return ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 255000.0;
	}

	/** The smallest mean difference between the picture and any of the kept ones. */
	private static double distance(List<double[]> kept, double[] picture) {
		double best = Double.MAX_VALUE;
		for (double[] k : kept) {
			double sum = 0;
			for (int i = 0; i < k.length; i++)
				sum += Math.abs(k[i] - picture[i]);
			best = Math.min(best, sum / k.length);
		}
		return best;
	}
}
