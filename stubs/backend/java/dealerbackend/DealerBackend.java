/*
 * Stand-in for the dealer backend that can't be had: a small, real HTTP server answering the app's
 * JSON calls (protocol derived from the app's code) from the seed data in dealerbackend/seed.json.
 * Test code only; it uses the JDK's HttpServer and Gson.
 */
package dealerbackend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The dealer backend stand-in: an HTTP server on 127.0.0.1 with a route table filled by one class
 * per area of the protocol (login, appointments, reference data, visits). Sessions live in memory;
 * everything else is answered from the {@link Store} loaded from the seed at start.
 * <p>
 * To add an endpoint, register it in an area's {@code register} method with {@link #post} or
 * {@link #get}; to add an area, construct it in the constructor below.
 */
public final class DealerBackend {

	/** The port used by {@link #main} when none is given. */
	public static final int DEFAULT_PORT = 18080;

	private static final Logger LOG = Logger.getLogger(DealerBackend.class.getName());

	/** Answers one call of a route. */
	interface Endpoint {
		void handle(Call call) throws IOException;
	}

	/** One route: method, path pattern split in segments ("{name}" matches any one segment). */
	private record Route(String method, String[] segments, boolean session, Endpoint endpoint) {

		/** The path parameters if the path matches the pattern, else null. */
		Map<String, String> match(String[] path) {
			if (path.length != segments.length)
				return null;
			Map<String, String> params = new LinkedHashMap<>();
			for (int i = 0; i < path.length; i++) {
				String s = segments[i];
				if (s.startsWith("{") && s.endsWith("}"))
					params.put(s.substring(1, s.length() - 1), path[i]);
				else if (!s.equals(path[i]))
					return null;
			}
			return params;
		}
	}

	private final Store store;
	private final EmailArea email;
	private final Sessions sessions = new Sessions();
	private final List<Route> routes = new ArrayList<>();
	private final HttpServer server;
	private final ExecutorService executor;

	private DealerBackend(int port) throws IOException {
		store = Store.load();
		MpviArea mpvis = new MpviArea(store);
		mpvis.register(this);
		new LoginArea(store, sessions).register(this);
		new AppointmentsArea(store).register(this);
		new AppointmentSubmissionArea(store).register(this);
		new MenuArea(store).register(this);
		new ReferenceDataArea(store).register(this);
		new VisitsArea(store).register(this);
		new DashboardArea(store, mpvis).register(this);
		email = new EmailArea(store, mpvis);
		email.register(this);
		new PdfArea(store, mpvis).register(this);

		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "dealer-backend");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::dispatch);
		server.start();
	}

	/**
	 * Loads the seed and starts serving on 127.0.0.1.
	 *
	 * @param port the port, or 0 for any free one (see {@link #port()})
	 */
	public static DealerBackend start(int port) throws IOException {
		return new DealerBackend(port);
	}

	/** Stops serving; calls in progress are cut off. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The port the server listens on. */
	public int port() {
		return server.getAddress().getPort();
	}

	/** The URL of a path on this server as the app's URL list writes it: http://localhost:port/path. */
	public String url(String path) {
		return "http://localhost:" + port() + path;
	}

	/** The data this server answers from. */
	public Store store() {
		return store;
	}

	/** The e-mails sent through this server, oldest first: a copy, the server does not send mail. */
	public List<EmailArea.Mail> outbox() {
		return email.outbox();
	}

	/** Adds a POST route that needs a session (an unknown session gets HTTP 403). */
	void post(String pattern, Endpoint endpoint) {
		route("POST", pattern, true, endpoint);
	}

	/** Adds a GET route that needs a session (an unknown session gets HTTP 401). */
	void get(String pattern, Endpoint endpoint) {
		route("GET", pattern, true, endpoint);
	}

	/** Adds a route; path parameters are written "{name}" and read with {@link Call#pathParam}. */
	void route(String method, String pattern, boolean session, Endpoint endpoint) {
		routes.add(new Route(method, segments(pattern), session, endpoint));
	}

	private static String[] segments(String path) {
		String trimmed = path.replaceAll("^/+|/+$", "");
		return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
	}

	private void dispatch(HttpExchange exchange) {
		Call call = null;
		try {
			String method = exchange.getRequestMethod();
			String[] path = segments(exchange.getRequestURI().getPath());
			Set<String> allowed = new LinkedHashSet<>();
			for (Route route : routes) {
				Map<String, String> params = route.match(path);
				if (params == null)
					continue;
				if (!route.method().equals(method)) {
					allowed.add(route.method());
					continue;
				}
				call = new Call(exchange, params);
				if (route.session() && !call.authenticate(sessions, store)) {
					call.fail("GET".equals(method) ? 401 : 403, "Session not valid");
					return;
				}
				route.endpoint().handle(call);
				return;
			}
			call = new Call(exchange, Map.of());
			if (allowed.isEmpty()) {
				call.fail(404, "Not Found");
			} else {
				exchange.getResponseHeaders().set("Allow", String.join(", ", allowed));
				call.fail(405, "Method Not Allowed");
			}
		} catch (Call.BadRequest e) {
			answerError(call, 400, e.getMessage());
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Dealer backend failed on " + exchange.getRequestURI(), e);
			answerError(call, 500, "Internal Server Error");
		} finally {
			exchange.close();
		}
	}

	private static void answerError(Call call, int status, String message) {
		if (call == null || call.answered())
			return;
		try {
			call.fail(status, message);
		} catch (IOException e) {
			LOG.log(Level.FINE, "Could not answer", e);
		}
	}

	/**
	 * Runs the stand-in by hand: {@code DealerBackend [port]} (default {@value #DEFAULT_PORT}); it
	 * serves until the process is stopped.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		DealerBackend backend = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		System.out.println("Dealer backend stand-in listening on http://127.0.0.1:" + backend.port());
	}
}
