/*
 * The setting that points the VK SDK at the VK API stand-in (vkstub.VkApiStandIn). Named by
 * -Djava.protocol.handler.pkgs=vkstub, the JDK takes this handler for every https URL; it opens
 * api.vk.com at http://127.0.0.1:<vkstub.port>, the port that the stand-in puts in that system
 * property. No other https host can be reached from here.
 */
package vkstub.https;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public class Handler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		String port = System.getProperty("vkstub.port");
		if (port == null || !url.getHost().equals("api.vk.com")) {
			throw new UnknownHostException(url.getHost());
		}
		return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection(Proxy.NO_PROXY);
	}
}
