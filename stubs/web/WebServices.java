package web;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the web services that the app reaches over HTTP: one small server on this
 * machine (127.0.0.1, port 80) for the verify-code images (VerifyCodeService, path /getimage)
 * and the face-login service (FaceLoginService, path /dev_face_login). The JVM settings in
 * pom.xml point the app at it: http.proxyHost/http.proxyPort for HttpURLConnection, and the
 * hosts file src/test/resources/hosts for the Apache HttpClient requests.
 */
public class WebServices {
	public static final VerifyCodeService verifyCodes = new VerifyCodeService();
	public static final FaceLoginService faceLogin = new FaceLoginService();
	private static HttpServer sServer;

	/**
	 * Starts the server once for the whole run. Test classes of different Robolectric configurations
	 * run in sandboxes that each load their own copy of this class, so the server is kept where
	 * every copy finds it (the JVM's system properties), and the copy that starts last hands it its
	 * own handlers.
	 */
	public static synchronized void start() {
		HttpServer server = (HttpServer) System.getProperties().get(HttpServer.class.getName());
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.start();
			System.getProperties().put(HttpServer.class.getName(), server);
		}
		if (sServer != server) {
			for (String path : new String[] { "/getimage", "/dev_face_login" }) {
				try {
					server.removeContext(path);
				} catch (IllegalArgumentException e) { // a new server has none yet
				}
			}
			server.createContext("/getimage", verifyCodes);
			server.createContext("/dev_face_login", faceLogin);
			sServer = server;
		}
	}
}
