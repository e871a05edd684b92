/*
 * Stand-in for the dealer backend that can't be had: the sessions opened by TOKEN, kept in memory.
 */
package dealerbackend;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions by access token. TOKEN opens one (a random access token and user key, sent as cookies);
 * every other call must bring the access token back. Sessions outlive the app's own one-day login.
 */
final class Sessions {

	/** How long a session lives after TOKEN. */
	static final Duration LIFETIME = Duration.ofHours(48);

	/** One session: the cookies handed out, the user and when it was opened. */
	record Session(String accessToken, String userKey, String uid, Instant opened) {
	}

	private final Map<String, Session> byToken = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** Opens a session for a user. */
	Session open(String uid) {
		Session session = new Session(randomHex(), randomHex(), uid, Instant.now());
		byToken.put(session.accessToken(), session);
		return session;
	}

	/**
	 * The live session of an access token, or null.
	 *
	 * @param userKey the userkey cookie; when given it must be the session's
	 */
	Session find(String accessToken, String userKey) {
		Session session = accessToken == null ? null : byToken.get(accessToken);
		if (session == null)
			return null;
		if (session.opened().plus(LIFETIME).isBefore(Instant.now())) {
			byToken.remove(accessToken);
			return null;
		}
		if (userKey != null && !MessageDigest.isEqual(userKey.getBytes(StandardCharsets.UTF_8), session.userKey().getBytes(StandardCharsets.UTF_8)))
			return null;
		return session;
	}

	private String randomHex() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}
}
