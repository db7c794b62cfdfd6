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
	 * Starts the server, once for each Robolectric sandbox: a sandbox loads its own copy of these
	 * classes, so the server of an earlier sandbox (kept in the system properties, which all
	 * copies share) is stopped first to free the port.
	 */
	public static synchronized void start() {
		Object running = System.getProperties().get(WebServices.class.getName());
		if (sServer != null && running == sServer)
			return;
		if (running instanceof HttpServer)
			((HttpServer) running).stop(0);
		try {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		sServer.createContext("/getimage", verifyCodes);
		sServer.createContext("/dev_face_login", faceLogin);
		sServer.start();
		System.getProperties().put(WebServices.class.getName(), sServer);
	}
}
