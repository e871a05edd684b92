/*
 * Stand-in for the dealer backend that can't be had: one HTTP call as the endpoints see it.
 */
package dealerbackend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/**
 * One call: the request (path parameters, query, headers, cookies, JSON body), the session user once
 * {@link #authenticate authenticated}, and the ways to answer it.
 */
final class Call {

	/** Gson for answers: no HTML escaping, nulls left out (answers never rely on null keys). */
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** A request the server cannot read (answered with HTTP 400). */
	static final class BadRequest extends IOException {
		BadRequest(String message) {
			super(message);
		}
	}

	private final HttpExchange exchange;
	private final Map<String, String> pathParams;
	private JsonObject body;
	private Sessions.Session session;
	private Store.User user;
	private boolean answered;

	Call(HttpExchange exchange, Map<String, String> pathParams) {
		this.exchange = exchange;
		this.pathParams = pathParams;
	}

	/** A path parameter of the route pattern ("{name}"). */
	String pathParam(String name) {
		return pathParams.get(name);
	}

	/** A query parameter (decoded), or null. */
	String query(String name) {
		String raw = exchange.getRequestURI().getRawQuery();
		Map<String, String> values = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				values.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return values.get(name);
	}

	/** The first value of a request header, or null. */
	String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** A cookie of the Cookie header ("a=1;b=2" or "a=1; b=2"), or null. */
	String cookie(String name) {
		String header = header("Cookie");
		if (header == null)
			return null;
		for (String part : header.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equals(name))
				return part.substring(eq + 1).trim();
		}
		return null;
	}

	/** The JSON object body; a missing or blank body is an empty object. */
	JsonObject body() throws IOException {
		if (body == null) {
			String text;
			try (InputStream in = exchange.getRequestBody()) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			if (text.isBlank()) {
				body = new JsonObject();
			} else {
				try {
					JsonElement parsed = JsonParser.parseString(text);
					if (!parsed.isJsonObject())
						throw new BadRequest("The body is not a JSON object");
					body = parsed.getAsJsonObject();
				} catch (JsonParseException e) {
					throw new BadRequest("The body is not JSON");
				}
			}
		}
		return body;
	}

	/** A member of a JSON object as text: "" when absent or null, JSON text when not a primitive. */
	static String text(JsonObject object, String key) {
		JsonElement value = object == null ? null : object.get(key);
		if (value == null || value.isJsonNull())
			return "";
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/**
	 * Looks up the session of the Cookie header's accesstoken (and userkey, when sent).
	 *
	 * @return whether a live session of a known user was found
	 */
	boolean authenticate(Sessions sessions, Store store) {
		session = sessions.find(cookie("accesstoken"), cookie("userkey"));
		user = session == null ? null : store.user(session.uid());
		return user != null;
	}

	/** The session user (only on routes that need a session). */
	Store.User user() {
		return user;
	}

	/** Adds a Set-Cookie header to the answer. */
	void addCookie(String cookie) {
		exchange.getResponseHeaders().add("Set-Cookie", cookie);
	}

	/** Answers HTTP 200 with a JSON body. */
	void json(JsonElement answer) throws IOException {
		send(200, GSON.toJson(answer));
	}

	/** Answers HTTP 200 with a PDF document. */
	void pdf(byte[] document) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/pdf");
		answered = true;
		exchange.sendResponseHeaders(200, document.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(document);
		}
	}

	/** Answers an HTTP error status with {"statusCode": status, "message": message} (the app ignores that body). */
	void fail(int status, String message) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", String.valueOf(status));
		answer.addProperty("message", message);
		send(status, GSON.toJson(answer));
	}

	/** Whether an answer was sent. */
	boolean answered() {
		return answered;
	}

	private void send(int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		answered = true;
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
