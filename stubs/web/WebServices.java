package web;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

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

	/**
	 * Starts the server once for the whole run. Test classes of different Robolectric configurations
	 * run in sandboxes that each load their own copy of this class, so the server is kept where
	 * every copy finds it (the JVM's system properties), and each start hands it the calling
	 * copy's handlers.
	 */
	public static synchronized void start() {
		Map<Object, Object> jvm = System.getProperties();
		HttpServer server = (HttpServer) jvm.get(HttpServer.class.getName());
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.start();
			jvm.put(HttpServer.class.getName(), server);
		}
		if (jvm.get(HttpHandler.class.getName()) != faceLogin) {
			for (String path : new String[] { "/getimage", "/dev_face_login" }) {
				try {
					server.removeContext(path);
				} catch (IllegalArgumentException e) { // a new server has none yet
				}
			}
			server.createContext("/getimage", verifyCodes);
			server.createContext("/dev_face_login", faceLogin);
			jvm.put(HttpHandler.class.getName(), faceLogin);
		}
	}
}
