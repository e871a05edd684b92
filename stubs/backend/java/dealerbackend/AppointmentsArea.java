/*
 * Stand-in for the dealer backend that can't be had: the calls under /appointments/.
 */
package dealerbackend;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The appointments service (URL base /appointments/):
 * <ul>
 * <li>GET /appointments/bac/{bac}/deploymentmode?format=json → {"mode": ...}, HTTP 404 for an
 * unknown dealer;</li>
 * <li>GET /appointments/api/v4.0/{cc}/dealerships/{bac}/appointments?startDate=yyyy-MM-dd&amp;days=n
 * → {"visits": [...]}, the dealer's appointments dated startDate..startDate+days (from the
 * {@link AppointmentBook});</li>
 * <li>POST /appointments/api/v4.0/{cc}/dealerships/{bac}/appointments/{recordLocator}/status/{status}
 * (no body) → the appointment with its new status.</li>
 * </ul>
 * The dealer must be the session user's and of country {cc} (else HTTP 403 / 404); an unknown record
 * locator gets HTTP 404, unreadable dates or days HTTP 400.
 */
final class AppointmentsArea {

	private static final String DEALERSHIP = "/appointments/api/v4.0/{cc}/dealerships/{bac}/appointments";

	private final Store store;
	private final AppointmentBook book;

	AppointmentsArea(Store store) {
		this.store = store;
		this.book = AppointmentBook.of(store);
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.get("/appointments/bac/{bac}/deploymentmode", this::deploymentMode);
		backend.get(DEALERSHIP, this::appointments);
		backend.post(DEALERSHIP + "/{recordLocator}/status/{status}", this::status);
	}

	/** The appointments of the dealer from startDate for days more days. */
	private void appointments(Call call) throws IOException {
		String bac = dealership(call);
		if (bac == null)
			return;
		LocalDate from;
		int days;
		try {
			from = LocalDate.parse(String.valueOf(call.query("startDate")));
			days = Integer.parseInt(String.valueOf(call.query("days")));
		} catch (DateTimeParseException | NumberFormatException e) {
			throw new Call.BadRequest("startDate (yyyy-MM-dd) and days are required");
		}
		if (days < 0)
			throw new Call.BadRequest("days must not be negative");
		JsonArray visits = new JsonArray();
		for (JsonObject appointment : book.appointments(bac, from, from.plusDays(days)))
			visits.add(appointment);
		JsonObject answer = new JsonObject();
		answer.add("visits", visits);
		call.json(answer);
	}

	/** Sets the status of one appointment of the dealer. */
	private void status(Call call) throws IOException {
		String bac = dealership(call);
		if (bac == null)
			return;
		JsonObject appointment = book.setStatus(bac, call.pathParam("recordLocator"), call.pathParam("status").toUpperCase(Locale.ROOT));
		if (appointment == null) {
			call.fail(404, "Unknown appointment");
			return;
		}
		call.json(appointment);
	}

	/** The path's dealer (BAC without leading zeros) if it is the session user's in country {cc}; else answers and gives null. */
	private String dealership(Call call) throws IOException {
		Store.Dealer dealer = store.dealer(call.pathParam("bac"));
		if (dealer == null || !dealer.country().equalsIgnoreCase(call.pathParam("cc"))) {
			call.fail(404, "Unknown dealer");
			return null;
		}
		String bac = Store.normalizeBac(dealer.bac());
		if (!bac.equals(Store.normalizeBac(call.user().bac()))) {
			call.fail(403, "User " + call.user().uid() + " may not see the appointments of dealer " + bac);
			return null;
		}
		return bac;
	}

	/** The deployment mode of the dealer of the path's BAC (leading zeros ignored). */
	private void deploymentMode(Call call) throws IOException {
		Store.Dealer dealer = store.dealer(call.pathParam("bac"));
		if (dealer == null) {
			call.fail(404, "Unknown dealer");
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("mode", dealer.deploymentMode());
		call.json(answer);
	}
}
