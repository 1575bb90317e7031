package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the feed server, which can't be had here. On loopback it answers
 * /api/app/&lt;appId&gt;/settings with the file apps/&lt;appId&gt;.json of its data folder (404
 * for an unknown id) and serves every other file of that folder as it is, but for an RSS file
 * asked with a search term (parameter s), which answers only the items whose title or text holds
 * the term.
 * Start: FeedServer &lt;port&gt; &lt;data folder&gt;
 */
public class FeedServer {

	private static final Pattern SETTINGS = Pattern.compile("/api/app/([^/]+)/settings");

	private final HttpServer server;
	private final File root;

	public FeedServer(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		System.out.println("feed: " + path + (query != null ? "?" + query : ""));
		Matcher settings = SETTINGS.matcher(path);
		File file = new File(root, settings.matches() ? "apps/" + settings.group(1) + ".json" : path);
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (!file.isFile()) {
				status = 404;
				body = "Not found".getBytes();
			} else if (path.endsWith(".xml")) {
				type = "application/rss+xml; charset=utf-8";
				body = query != null && query.startsWith("s=") && query.length() > 2 ? search(file, query.substring(2)) : Files.readAllBytes(file.toPath());
			} else {
				type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : type;
				body = Files.readAllBytes(file.toPath());
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes();
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The feed without the items whose title, description and content:encoded lack the term.
	 */
	private static byte[] search(File feed, String term) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(feed);
		NodeList items = doc.getElementsByTagName("item");
		for (int i = items.getLength() - 1; i >= 0; i--) {
			Element item = (Element) items.item(i);
			StringBuilder text = new StringBuilder();
			for (String tag : new String[] { "title", "description", "content:encoded" }) {
				NodeList nodes = item.getElementsByTagName(tag);
				for (int n = 0; n < nodes.getLength(); n++) {
					text.append(nodes.item(n).getTextContent()).append('\n');
				}
			}
			if (!text.toString().toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))) {
				item.getParentNode().removeChild(item);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		new FeedServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Feed server on http://127.0.0.1:" + args[0] + " serving " + args[1]);
	}
}
