/*
 * Stand-in for the dealer backend that can't be had: TOKEN and LOGIN.
 */
package dealerbackend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import com.google.gson.JsonObject;

/**
 * Logging in: POST /token checks the Basic credentials and opens a session (cookies accesstoken and
 * userkey); POST /login answers the session user's profile (statusCode 71008).
 */
final class LoginArea {

	private final Store store;
	private final Sessions sessions;

	LoginArea(Store store, Sessions sessions) {
		this.store = store;
		this.sessions = sessions;
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.route("POST", "/token", false, this::token);
		backend.post("/login", this::login);
	}

	/** Good credentials → cookies and {language, country}; else HTTP 403 (the app's "invalid user"). */
	private void token(Call call) throws IOException {
		String[] credentials = basicCredentials(call.header("Authorization"));
		Store.User user = credentials == null ? null : store.authenticate(credentials[0], credentials[1]);
		if (user == null) {
			call.fail(403, "Forbidden");
			return;
		}
		Sessions.Session session = sessions.open(user.uid());
		call.addCookie("accesstoken=" + session.accessToken() + "; Path=/");
		call.addCookie("userkey=" + session.userKey() + "; Path=/");
		JsonObject answer = new JsonObject();
		answer.addProperty("language", user.tokenLanguage());
		answer.addProperty("country", user.country());
		call.json(answer);
	}

	/** The session user's profile; the Username header must be the session's uid, else HTTP 403. */
	private void login(Call call) throws IOException {
		Store.User user = call.user();
		String username = call.header("Username");
		if (username == null || !username.trim().equalsIgnoreCase(user.uid())) {
			call.fail(403, "Forbidden");
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", "71008");
		answer.addProperty("message", "Login successful");
		answer.addProperty("languageCd", user.languageCd());
		answer.addProperty("countryCd", user.countryCd());
		answer.add("userRoleCodes", Call.GSON.toJsonTree(user.userRoleCodes()));
		answer.addProperty("bac", user.bac());
		answer.addProperty("lastName", user.lastName());
		call.json(answer);
	}

	/** uid and password of an "Authorization: Basic ..." header (whitespace in the base64 ignored), or null. */
	static String[] basicCredentials(String header) {
		if (header == null || !header.trim().toLowerCase(Locale.ROOT).startsWith("basic "))
			return null;
		try {
			byte[] decoded = Base64.getDecoder().decode(header.trim().substring(6).replaceAll("\\s", ""));
			String text = new String(decoded, StandardCharsets.UTF_8);
			int colon = text.indexOf(':');
			return colon < 0 ? null : new String[] { text.substring(0, colon), text.substring(colon + 1) };
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
