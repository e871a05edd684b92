/*
 * Stand-in for the dealer backend that can't be had: the service appointments it keeps, loaded from
 * dealerbackend/appointments.json on the class path.
 */
package dealerbackend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The appointments of every dealer as the app reads them (APPT), dated relative to the day the book
 * was loaded; customer, vehicle and advisor come from the {@link Store}. One book per store, so
 * that every area of a backend sees the same appointments. Handed out as copies.
 */
public final class AppointmentBook {

	private static final Map<Store, AppointmentBook> BOOKS = new WeakHashMap<>();

	/** One appointment: its dealer (BAC without leading zeros), date and the JSON the app reads. */
	private record Entry(String bac, LocalDate date, JsonObject json) {
	}

	private final List<Entry> entries = new ArrayList<>();

	/** The book of a store, loaded from the seed on first use (dated from today). */
	public static synchronized AppointmentBook of(Store store) {
		return BOOKS.computeIfAbsent(store, s -> {
			try (InputStream in = AppointmentBook.class.getResourceAsStream("appointments.json")) {
				if (in == null)
					throw new IOException("dealerbackend/appointments.json is not on the class path");
				JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				return new AppointmentBook(s, seed.getAsJsonObject("appointments"), LocalDate.now());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	private AppointmentBook(Store store, JsonObject seed, LocalDate today) {
		for (Map.Entry<String, JsonElement> perBac : seed.entrySet()) {
			String bac = Store.normalizeBac(perBac.getKey());
			require(store.dealer(bac) != null, "a dealer " + bac);
			for (JsonElement e : perBac.getValue().getAsJsonArray())
				entries.add(entry(store, bac, e.getAsJsonObject(), today));
		}
	}

	/**
	 * A seed appointment: recordLocator, daysAhead (date = today + daysAhead), time, status,
	 * customerId, vin, mileage, advisor (a uid of the dealer), transportationOption, serviceNotes and
	 * lineItems.
	 */
	private Entry entry(Store store, String bac, JsonObject seed, LocalDate today) {
		String locator = Call.text(seed, "recordLocator");
		require(!locator.isEmpty(), "a recordLocator");
		for (Entry other : entries)
			require(!Call.text(other.json(), "recordLocator").equals(locator), "unique record locators " + locator);
		LocalDate date = today.plusDays(seed.get("daysAhead").getAsInt());
		Store.Customer customer = store.customer(Call.text(seed, "customerId"));
		require(customer != null, "a customer of " + locator);
		Store.Vehicle vehicle = store.vehicle(Call.text(seed, "vin"));
		require(vehicle != null, "a vehicle of " + locator);
		Store.User advisor = store.user(Call.text(seed, "advisor"));
		require(advisor != null && Store.normalizeBac(advisor.bac()).equals(bac), "an advisor of dealer " + bac + " for " + locator);

		JsonObject json = new JsonObject();
		json.addProperty("recordLocator", locator);
		json.addProperty("appointmentDate", date.toString());
		JsonObject time = new JsonObject();
		time.addProperty("start", Call.text(seed, "time"));
		json.add("appointmentTime", time);
		json.addProperty("appointmentStatus", Call.text(seed, "status"));

		JsonObject person = new JsonObject();
		person.addProperty("firstName", customer.firstName());
		person.addProperty("lastName", customer.lastName());
		person.addProperty("preferPhone", true);
		JsonArray communications = new JsonArray();
		communications.add(communication("PHONE", customer.homePhone1()));
		communications.add(communication("EMAIL", customer.emailAddress()));
		person.add("communications", communications);
		json.add("customer", person);
		json.addProperty("name", customer.firstName() + " " + customer.lastName());

		JsonObject staff = new JsonObject();
		staff.addProperty("firstName", advisor.firstName());
		staff.addProperty("lastName", advisor.lastName());
		json.add("advisor", staff);
		json.addProperty("transportationOption", Call.text(seed, "transportationOption"));
		json.addProperty("serviceNotes", Call.text(seed, "serviceNotes"));
		json.add("lineItems", seed.getAsJsonArray("lineItems").deepCopy());

		// The list rows read vehicle.vehicle {year, make {make}, model {model}}; the filter reads
		// vehicle.year (a number), vehicle.make and vehicle.model.
		JsonObject car = new JsonObject();
		car.addProperty("mileage", Call.text(seed, "mileage"));
		car.addProperty("vin", vehicle.vin());
		JsonObject ymm = new JsonObject();
		ymm.addProperty("year", vehicle.year());
		JsonObject make = new JsonObject();
		make.addProperty("make", vehicle.make());
		ymm.add("make", make);
		JsonObject model = new JsonObject();
		model.addProperty("model", vehicle.model());
		ymm.add("model", model);
		car.add("vehicle", ymm);
		car.addProperty("year", Integer.parseInt(vehicle.year()));
		car.addProperty("make", vehicle.make());
		car.addProperty("model", vehicle.model());
		json.add("vehicle", car);
		return new Entry(bac, date, json);
	}

	private static JsonObject communication(String type, String value) {
		JsonObject item = new JsonObject();
		item.addProperty("type", type);
		item.addProperty("value", value);
		return item;
	}

	private static void require(boolean condition, String what) {
		if (!condition)
			throw new IllegalStateException("Seed (dealerbackend/appointments.json) lacks " + what);
	}

	/** Copies of a dealer's appointments dated from..to (inclusive), in seed order. */
	public synchronized List<JsonObject> appointments(String bac, LocalDate from, LocalDate to) {
		List<JsonObject> found = new ArrayList<>();
		for (Entry entry : entries)
			if (entry.bac().equals(Store.normalizeBac(bac)) && !entry.date().isBefore(from) && !entry.date().isAfter(to))
				found.add(entry.json().deepCopy());
		return found;
	}

	/** A copy of a dealer's appointment by record locator, or null. */
	public synchronized JsonObject appointment(String bac, String recordLocator) {
		Entry entry = find(bac, recordLocator);
		return entry == null ? null : entry.json().deepCopy();
	}

	/** Sets the status of a dealer's appointment; returns a copy of it, or null when there is none. */
	synchronized JsonObject setStatus(String bac, String recordLocator, String status) {
		Entry entry = find(bac, recordLocator);
		if (entry == null)
			return null;
		entry.json().addProperty("appointmentStatus", status);
		return entry.json().deepCopy();
	}

	private Entry find(String bac, String recordLocator) {
		for (Entry entry : entries)
			if (entry.bac().equals(Store.normalizeBac(bac)) && Call.text(entry.json(), "recordLocator").equals(recordLocator))
				return entry;
		return null;
	}
}
