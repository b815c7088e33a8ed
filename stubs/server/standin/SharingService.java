// Stand-in for the sharing service that the sharing SDK (com.torvevio.android.server) talks to,
// served by BackendServer under /v1/. The apps, their keys and networks come from the "sharing"
// part of stubs/server/protocolpedia-data.json. The app is pointed at it by the setting
// torvevio.hostname.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

@SuppressWarnings("unchecked")
public class SharingService {
	final BackendServer server;
	/** session key: the app and the networks it has authenticated, by name. */
	final Map<String, Map<String, Boolean>> sessions = new HashMap<String, Map<String, Boolean>>();
	/** Authenticated networks remembered per device, so a new session starts with them. */
	final Map<String, Map<String, Boolean>> devices = new HashMap<String, Map<String, Boolean>>();
	/** Every message published, in order. */
	public final List<JSONObject> published = new ArrayList<JSONObject>();

	SharingService(BackendServer server) {
		this.server = server;
	}

	boolean handle(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		if (path.equals("/v1/sessions") && exchange.getRequestMethod().equals("POST")) {
			JSONObject request = (JSONObject) JSONValue.parse(BackendServer.read(exchange.getRequestBody()));
			JSONObject app = app(String.valueOf(request.get("app_key")));
			if (app == null || !app.get("secret").equals(request.get("app_secret"))) {
				BackendServer.send(exchange, 401, "application/json", "{\"error\":\"unknown app key or secret\"}");
				return true;
			}
			String device = request.get("device_type") + "/" + request.get("device_sha1");
			Map<String, Boolean> networks = devices.computeIfAbsent(device, d -> new LinkedHashMap<String, Boolean>());
			JSONArray list = new JSONArray();
			for (Object name : (List<Object>) app.get("networks")) {
				networks.putIfAbsent((String) name, false);
				list.add(BackendServer.row(name, networks.get(name)));
			}
			String key = UUID.randomUUID().toString();
			sessions.put(key, networks);
			BackendServer.send(exchange, 201, "application/json", BackendServer.row("app_icon_url",
					"http://127.0.0.1:" + server.port() + app.get("icon"), "session_key", key, "networks", list).toJSONString());
		} else if (path.equals("/v1/sharing") && exchange.getRequestMethod().equals("POST")) {
			JSONObject message = (JSONObject) JSONValue.parse(BackendServer.read(exchange.getRequestBody()));
			Map<String, Boolean> networks = sessions.get(message.get("session_key"));
			List<Object> names = (List<Object>) message.get("network_names");
			if (networks == null || names == null || names.isEmpty() || message.get("user_message") == null) {
				BackendServer.send(exchange, 401, "application/json", "{\"error\":\"unknown session or empty message\"}");
				return true;
			}
			for (Object name : names)
				if (!Boolean.TRUE.equals(networks.get(name))) {
					BackendServer.send(exchange, 422, "application/json", "{\"error\":\"" + name + " is not authenticated\"}");
					return true;
				}
			published.add(message);
			System.out.println("published to " + names + ": " + message.toJSONString());
			BackendServer.send(exchange, 201, "application/json", BackendServer.row("id", published.size()).toJSONString());
		} else if (path.equals("/v1/permissions/new")) {
			Map<String, Boolean> networks = sessions.get(params.get("session_key"));
			String network = params.get("network_name");
			if (networks == null || !networks.containsKey(network)) {
				exchange.getResponseHeaders().set("Location", "torvevio://error");
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return true;
			}
			String grant = "/v1/permissions/grant?network_name=" + network + "&session_key=" + params.get("session_key");
			BackendServer.send(exchange, 200, "text/html", "<html><body><p>Let this app publish to " + network
					+ "?</p><a id=\"allow\" href=\"" + grant + "\">Allow</a> <a href=\"torvevio://error\">Deny</a></body></html>");
		} else if (path.equals("/v1/permissions/grant")) {
			Map<String, Boolean> networks = sessions.get(params.get("session_key"));
			boolean known = networks != null && networks.containsKey(params.get("network_name"));
			if (known)
				networks.put(params.get("network_name"), true);
			exchange.getResponseHeaders().set("Location", known ? "torvevio://success" : "torvevio://error");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		} else if (path.startsWith("/v1/permissions/") && exchange.getRequestMethod().equals("POST")
				&& "delete".equals(params.get("_method"))) {
			Map<String, Boolean> networks = sessions.get(params.get("session_key"));
			String network = path.substring("/v1/permissions/".length());
			if (networks == null || !networks.containsKey(network)) {
				BackendServer.send(exchange, 404, "application/json", "{\"error\":\"unknown session or network\"}");
				return true;
			}
			networks.put(network, false);
			BackendServer.send(exchange, 200, "application/json", "{}");
		} else if (path.startsWith("/images/")) {
			exchange.sendResponseHeaders(200, BackendServer.IMAGE.length);
			exchange.getResponseBody().write(BackendServer.IMAGE);
			exchange.close();
		} else {
			return false;
		}
		return true;
	}

	JSONObject app(String key) {
		for (Object app : (List<Object>) ((JSONObject) server.data.get("sharing")).get("apps"))
			if (((JSONObject) app).get("key").equals(key))
				return (JSONObject) app;
		return null;
	}
}
