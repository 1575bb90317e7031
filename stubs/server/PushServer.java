package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the push service's server, which can't be had here. On loopback it answers the
 * five paths of br.com.solvovia.puxxa.Service (GET, query parameters) for the account of its data
 * file ({"service", "token", "topics": [{"key", "name"}], "notifications": [{"id", "message",
 * "date"}]}); the subscribers, the topics they follow and the tracked events are kept in memory.
 * Start: PushServer &lt;port&gt; &lt;account file&gt;
 */
public class PushServer {

	private final HttpServer server;
	private final JsonObject account;
	/** subscriber id to the device's subscription; "topics" holds the keys it follows */
	private final Map<String, JsonObject> subscribers = new ConcurrentHashMap<String, JsonObject>();
	private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public PushServer(int port, File accountFile) throws IOException {
		account = JsonParser.parseString(new String(Files.readAllBytes(accountFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public Map<String, JsonObject> getSubscribers() {
		return subscribers;
	}

	public List<Map<String, String>> getEvents() {
		return events;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		System.out.println("push: " + path + " " + params);

		JsonObject answer;
		if (!account.get("service").getAsString().equals(params.get("service")) || !account.get("token").getAsString().equals(params.get("token"))) {
			answer = error("ERROR_AUTH", "Invalid service or token");
		} else if (path.equals("/api/subscribe")) {
			answer = subscribe(params);
		} else if (path.equals("/api/track")) {
			events.add(params);
			answer = success(new JsonObject());
		} else if (!subscribers.containsKey(String.valueOf(params.get("subscriber")))) {
			answer = error("ERROR_PARAMETER", "Parameter subscriber is missing or unknown");
		} else if (path.equals("/api/topics") || path.equals("/api/topics/update")) {
			JsonArray followed = subscribers.get(params.get("subscriber")).getAsJsonArray("topics");
			if (path.endsWith("/update")) {
				followed.remove(new JsonPrimitive(String.valueOf(params.get("key"))));
				if ("true".equals(params.get("subscribe"))) {
					followed.add(String.valueOf(params.get("key")));
				}
			}
			JsonArray topics = new JsonArray();
			for (JsonElement element : account.getAsJsonArray("topics")) {
				JsonObject topic = element.getAsJsonObject().deepCopy();
				topic.addProperty("subscribed", followed.contains(topic.get("key")));
				topics.add(topic);
			}
			answer = success(topics);
		} else if (path.equals("/api/notifications")) {
			int page = Integer.parseInt(params.getOrDefault("page", "1"));
			int limit = Integer.parseInt(params.getOrDefault("limit", "10"));
			JsonArray all = account.getAsJsonArray("notifications");
			JsonArray notifications = new JsonArray();
			for (int i = (page - 1) * limit; i >= 0 && i < Math.min(page * limit, all.size()); i++) {
				notifications.add(all.get(i));
			}
			answer = success(notifications);
		} else {
			answer = error("ERROR_SERVICE", "Unknown service " + path);
		}

		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * One subscriber id for each device (regid, odin1, openudid); a new call keeps its login.
	 */
	private JsonObject subscribe(Map<String, String> params) {
		if (params.get("regid") == null) {
			return error("ERROR_PARAMETER", "Parameter regid is missing");
		}
		String device = params.get("regid") + "|" + params.get("odin1") + "|" + params.get("openudid");
		JsonObject subscription = null;
		for (JsonObject known : subscribers.values()) {
			if (known.get("device").getAsString().equals(device)) {
				subscription = known;
			}
		}
		if (subscription == null) {
			subscription = new JsonObject();
			subscription.addProperty("subscriber", UUID.randomUUID().toString().replace("-", ""));
			subscription.addProperty("device", device);
			subscription.add("topics", new JsonArray());
			subscribers.put(subscription.get("subscriber").getAsString(), subscription);
		}
		for (String name : new String[] { "login", "account", "latitude", "longitude" }) {
			if (params.containsKey(name)) {
				subscription.addProperty(name, params.get(name));
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("subscriber", subscription.get("subscriber").getAsString());
		return success(data);
	}

	private static JsonObject success(JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "success");
		answer.add("data", data);
		return answer;
	}

	private static JsonObject error(String code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "error");
		answer.addProperty("code", code);
		answer.addProperty("message", message);
		return answer;
	}

	public static void main(String[] args) throws IOException {
		new PushServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Push server on http://127.0.0.1:" + args[0] + " for " + args[1]);
	}
}
