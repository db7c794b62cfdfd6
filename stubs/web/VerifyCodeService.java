package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the web services stand-in (see WebServices): the verify-code image service. Each
 * /getimage fetch gets a new session, named in the "getqqsession" header, with a random code of
 * its own, drawn in the PNG image (codeFor also tells it). The engine stand-in checks a typed
 * code with check, which uses the session up.
 */
public class VerifyCodeService implements HttpHandler {
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private final SecureRandom mRandom = new SecureRandom();
	private final Map<String, String> mCodes = new HashMap<String, String>();
	private String mLastSession;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String session, code = "";
		for (int i = 0; i < 4; i++)
			code += LETTERS.charAt(mRandom.nextInt(LETTERS.length()));
		synchronized (this) {
			session = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
			mCodes.put(session, code);
			mLastSession = session;
		}
		BufferedImage image = new BufferedImage(130, 53, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF2F0E6));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
		g.setColor(new Color(0x1A2050));
		FontMetrics metrics = g.getFontMetrics();
		g.drawString(code, (image.getWidth() - metrics.stringWidth(code)) / 2,
				(image.getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.getResponseHeaders().set("getqqsession", session);
		exchange.sendResponseHeaders(200, png.size());
		try (OutputStream out = exchange.getResponseBody()) {
			png.writeTo(out);
		}
	}

	/** The code of a session, or null when there is no such session. */
	public synchronized String codeFor(String session) {
		return mCodes.get(session);
	}

	/** The session of the last image fetched, or null. */
	public synchronized String lastSession() {
		return mLastSession;
	}

	/** Whether the code is the session's (case aside); the session is used up either way. */
	public synchronized boolean check(String session, String code) {
		String right = session == null ? null : mCodes.remove(session);
		return right != null && right.equalsIgnoreCase(code);
	}
}
