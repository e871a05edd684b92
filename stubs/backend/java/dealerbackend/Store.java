/*
 * Stand-in for the dealer backend that can't be had: the data it answers from, loaded from
 * dealerbackend/seed.json on the class path.
 */
package dealerbackend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The backend's data: seed users, dealers, vehicles, customers, the YMM catalogue with fuel type
 * texts, the MPVI form definitions and the service visits (dated relative to the day the store was
 * loaded). Lookups are by uid (any case), BAC (leading zeros stripped), VIN and customer id. Visits
 * are handed out as copies.
 */
public final class Store {

	/** Dates as the app writes them: MM/dd/yyyy. */
	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/uuuu", Locale.US);
	private static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("M/d/uuuu", Locale.US).withResolverStyle(ResolverStyle.STRICT);

	/** A user who can log in; tokenLanguage is the 3-letter language TOKEN answers (eng, frn, spa). */
	public record User(String uid, String password, String firstName, String lastName, String bac, String languageCd,
			String countryCd, String tokenLanguage, String country, List<String> userRoleCodes) {

		/** "First Last". */
		public String fullName() {
			return (firstName + " " + lastName).trim();
		}
	}

	/** A dealer; deploymentMode is what the deployment mode call answers ("DMS", "Standalone", "None"). */
	public record Dealer(String bac, String name, String country, String deploymentMode) {
	}

	/** A vehicle known by VIN. */
	public record Vehicle(String vin, String year, String make, String model, String fuelType, String syskey, String gmVehicleFlag) {
	}

	/** A customer. */
	public record Customer(String customerId, String firstName, String lastName, String emailAddress, String homePhone1) {
	}

	/** One entry of the YMM catalogue (fuelType is a store value of the fuel type texts). */
	public record Ymm(String year, String make, String model, String fuelType, String syskey) {
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Dealer> dealers = new LinkedHashMap<>();
	private final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
	private final Map<String, Customer> customers = new LinkedHashMap<>();
	private final List<Ymm> ymmList = new ArrayList<>();
	private final JsonObject fuelTypeDescriptions;
	private final JsonObject formInfo;
	private final List<Visit> visits = new ArrayList<>();
	private final Map<String, JsonObject> customerMenus = new LinkedHashMap<>();
	private final Map<String, JsonObject> appointments = new LinkedHashMap<>();
	private long lastId = 500000;

	/** Loads dealerbackend/seed.json from the class path, dating visits from today (default time zone). */
	public static Store load() throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			if (in == null)
				throw new IOException("dealerbackend/seed.json is not on the class path");
			return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(), LocalDate.now());
		}
	}

	Store(JsonObject seed, LocalDate today) {
		for (JsonElement e : seed.getAsJsonArray("users")) {
			User user = Call.GSON.fromJson(e, User.class);
			require(user.uid(), user.password(), user.lastName(), user.bac(), user.languageCd(), user.countryCd(), user.tokenLanguage(), user.country());
			require(user.userRoleCodes() != null, "userRoleCodes of " + user.uid());
			users.put(user.uid().toLowerCase(Locale.ROOT), new User(user.uid(), user.password(), user.firstName() == null ? "" : user.firstName(),
					user.lastName(), user.bac(), user.languageCd(), user.countryCd(), user.tokenLanguage(), user.country(), List.copyOf(user.userRoleCodes())));
		}
		for (JsonElement e : seed.getAsJsonArray("dealers")) {
			Dealer dealer = Call.GSON.fromJson(e, Dealer.class);
			require(dealer.bac(), dealer.country(), dealer.deploymentMode());
			dealers.put(normalizeBac(dealer.bac()), dealer);
		}
		for (JsonElement e : seed.getAsJsonArray("ymmList")) {
			Ymm ymm = Call.GSON.fromJson(e, Ymm.class);
			require(ymm.year(), ymm.make(), ymm.model(), ymm.fuelType(), ymm.syskey());
			ymmList.add(ymm);
		}
		fuelTypeDescriptions = seed.getAsJsonObject("fuelTypeDescriptions");
		for (Ymm ymm : ymmList)
			require(fuelTypeDescriptions.has(ymm.fuelType()), "fuel type text for " + ymm.fuelType());
		for (JsonElement e : seed.getAsJsonArray("vehicles")) {
			Vehicle vehicle = Call.GSON.fromJson(e, Vehicle.class);
			require(vehicle.vin(), vehicle.year(), vehicle.make(), vehicle.model(), vehicle.fuelType(), vehicle.syskey(), vehicle.gmVehicleFlag());
			require(vehicle.vin().length() == 17, "17-character VIN " + vehicle.vin());
			require(ymmList.contains(new Ymm(vehicle.year(), vehicle.make(), vehicle.model(), vehicle.fuelType(), vehicle.syskey())),
					"a YMM entry for " + vehicle.vin());
			vehicles.put(vehicle.vin(), vehicle);
		}
		for (JsonElement e : seed.getAsJsonArray("customers")) {
			Customer customer = Call.GSON.fromJson(e, Customer.class);
			require(customer.customerId(), customer.firstName(), customer.lastName(), customer.emailAddress(), customer.homePhone1());
			customers.put(customer.customerId(), customer);
		}
		formInfo = MpviForms.formInfo(seed.getAsJsonObject("valueLists"), seed.getAsJsonArray("mpviForms"));
		for (Map.Entry<String, JsonElement> perBac : seed.getAsJsonObject("serviceVisits").entrySet()) {
			require(dealer(perBac.getKey()) != null, "a dealer " + perBac.getKey());
			for (JsonElement e : perBac.getValue().getAsJsonArray())
				visits.add(seedVisit(normalizeBac(perBac.getKey()), e.getAsJsonObject().deepCopy(), today));
		}
	}

	/**
	 * A seed visit: its own fields plus "daysAgo" (date = today - daysAgo), "customerId", and the uids
	 * of "consultant" and "technician" ("" for none); the vehicle comes from the VIN.
	 */
	private Visit seedVisit(String bac, JsonObject seed, LocalDate today) {
		int daysAgo = seed.remove("daysAgo").getAsInt();
		String consultantUid = Call.text(seed, "consultant");
		String technicianUid = Call.text(seed, "technician");
		seed.remove("consultant");
		seed.remove("technician");
		Visit visit = Call.GSON.fromJson(seed, Visit.class);
		visit.bac = bac;
		require(visit.serviceVisitId.matches("\\d+"), "a numeric serviceVisitId");
		for (Visit other : visits)
			require(!other.serviceVisitId.equals(visit.serviceVisitId) && !other.custVisitId.equals(visit.custVisitId), "unique visit ids " + visit.serviceVisitId);
		visit.menuPresentedDate = DATE.format(today.minusDays(daysAgo));
		visit.serviceUpdatedDate = visit.menuPresentedDate;

		Vehicle vehicle = vehicles.get(visit.vin);
		require(vehicle != null, "a vehicle " + visit.vin);
		visit.setVehicle(vehicle);

		Customer customer = customers.get(visit.customerId);
		require(customer != null, "a customer " + visit.customerId);
		visit.custFName = customer.firstName();
		visit.custLName = customer.lastName();
		visit.custFullName = customer.firstName() + " " + customer.lastName();
		visit.emailAddress = customer.emailAddress();
		visit.homePhone1 = customer.homePhone1();
		visit.customer.customerId = customer.customerId();
		visit.customer.custFName = customer.firstName();
		visit.customer.custLName = customer.lastName();
		visit.customer.emailAddress = customer.emailAddress();
		visit.customer.homePhone1 = customer.homePhone1();
		visit.customer.VIN = visit.vin;

		User consultant = staff(consultantUid, bac);
		if (consultant != null) {
			visit.consultantFName = consultant.firstName();
			visit.consultantLName = consultant.lastName();
			visit.consultantFullName = consultant.fullName();
		}
		User technician = staff(technicianUid, bac);
		if (technician != null) {
			visit.technicianFName = technician.firstName();
			visit.technicianLName = technician.lastName();
			visit.technicianName = technician.fullName();
		}
		return visit;
	}

	private User staff(String uid, String bac) {
		if (uid.isEmpty())
			return null;
		User user = user(uid);
		require(user != null && normalizeBac(user.bac()).equals(bac), "a user " + uid + " of dealer " + bac);
		return user;
	}

	private static void require(String... values) {
		for (String value : values)
			require(value != null && !value.isEmpty(), "all required fields");
	}

	private static void require(boolean condition, String what) {
		if (!condition)
			throw new IllegalStateException("Seed (dealerbackend/seed.json) lacks " + what);
	}

	/** The user of a uid (any case), or null. */
	public User user(String uid) {
		return uid == null ? null : users.get(uid.toLowerCase(Locale.ROOT));
	}

	/** All users. */
	public Collection<User> users() {
		return Collections.unmodifiableCollection(users.values());
	}

	/** The user with this uid (any case) and password, or null. */
	User authenticate(String uid, String password) {
		User user = user(uid);
		if (user == null || password == null)
			return null;
		boolean same = MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8), user.password().getBytes(StandardCharsets.UTF_8));
		return same ? user : null;
	}

	/** The dealer of a BAC (leading zeros ignored), or null. */
	public Dealer dealer(String bac) {
		return bac == null ? null : dealers.get(normalizeBac(bac));
	}

	/** All dealers. */
	public Collection<Dealer> dealers() {
		return Collections.unmodifiableCollection(dealers.values());
	}

	/** The vehicle of a VIN, or null. */
	public Vehicle vehicle(String vin) {
		return vehicles.get(vin);
	}

	/** The customer of an id, or null. */
	public Customer customer(String customerId) {
		return customers.get(customerId);
	}

	/** The YMM catalogue. */
	public List<Ymm> ymmList() {
		return Collections.unmodifiableList(ymmList);
	}

	/** Fuel type store value to display text in the locale's language (falling back to English). */
	public Map<String, String> fuelTypeDescriptions(String locale) {
		Map<String, String> texts = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> entry : fuelTypeDescriptions.entrySet())
			texts.put(entry.getKey(), localized(entry.getValue(), language(locale)));
		return texts;
	}

	/** The MPVI forms per locale (RETRIEVE_MPVI_FORM's formInfo); a copy. */
	public JsonObject formInfo() {
		return formInfo.deepCopy();
	}

	/**
	 * Changes a visit of a dealer and returns a copy of it: the visit with this serviceVisitId, or a
	 * new one (next numeric id, dated today) when the id is empty. Null for an unknown id or a visit
	 * of another dealer.
	 */
	public synchronized Visit changeOrAddVisit(String bac, String serviceVisitId, Consumer<Visit> change) {
		Visit visit = null;
		if (serviceVisitId == null || serviceVisitId.isEmpty()) {
			long max = 0;
			for (Visit other : visits)
				max = Math.max(max, Long.parseLong(other.serviceVisitId));
			visit = new Visit();
			visit.serviceVisitId = String.valueOf(max + 1);
			visit.custVisitId = "CV" + visit.serviceVisitId;
			visit.bac = normalizeBac(bac);
			visit.menuPresentedDate = DATE.format(LocalDate.now());
			visits.add(visit);
		} else {
			for (Visit known : visits)
				if (known.serviceVisitId.equals(serviceVisitId) && known.bac.equals(normalizeBac(bac)))
					visit = known;
			if (visit == null)
				return null;
		}
		change.accept(visit);
		visit.serviceUpdatedDate = DATE.format(LocalDate.now());
		return visit.copy();
	}

	/** A new id for a stored record (customer menus, appointments): numeric text, unique in this store. */
	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** Stores a customer menu (SAVE_MAINT_MENU) under its customerMenuID, replacing an earlier one. */
	public synchronized void putCustomerMenu(JsonObject menu) {
		customerMenus.put(Call.text(menu, "customerMenuID"), menu.deepCopy());
	}

	/** A copy of the customer menu of an id, or null. */
	public synchronized JsonObject customerMenu(String customerMenuID) {
		JsonObject menu = customerMenus.get(customerMenuID);
		return menu == null ? null : menu.deepCopy();
	}

	/** Stores an appointment (in the appointment list's shape) under its "id", replacing an earlier one. */
	public synchronized void putAppointment(JsonObject appointment) {
		appointments.put(Call.text(appointment, "id"), appointment.deepCopy());
	}

	/** A copy of the appointment of an id, or null. */
	public synchronized JsonObject appointment(String id) {
		JsonObject appointment = appointments.get(id);
		return appointment == null ? null : appointment.deepCopy();
	}

	/** Copies of all visits. */
	public synchronized List<Visit> visits() {
		List<Visit> copies = new ArrayList<>();
		for (Visit visit : visits)
			copies.add(visit.copy());
		return copies;
	}

	/** Copies of the visits of a dealer presented from..to (inclusive) that pass the filter. */
	public synchronized List<Visit> visits(String bac, LocalDate from, LocalDate to, Predicate<Visit> filter) {
		List<Visit> found = new ArrayList<>();
		for (Visit visit : visits) {
			LocalDate date = parseDate(visit.menuPresentedDate);
			if (visit.bac.equals(normalizeBac(bac)) && date != null && !date.isBefore(from) && !date.isAfter(to) && filter.test(visit))
				found.add(visit.copy());
		}
		return found;
	}

	/**
	 * Changes the stored visit of a dealer with this serviceVisitId.
	 *
	 * @return false when the dealer has no such visit
	 */
	public synchronized boolean changeVisit(String bac, String serviceVisitId, Consumer<Visit> change) {
		for (Visit visit : visits) {
			if (visit.bac.equals(normalizeBac(bac)) && visit.serviceVisitId.equals(serviceVisitId)) {
				change.accept(visit);
				return true;
			}
		}
		return false;
	}

	/** A date written M/d/yyyy or MM/dd/yyyy, or null. */
	public static LocalDate parseDate(String text) {
		try {
			return text == null ? null : LocalDate.parse(text.trim(), DATE_IN);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** A BAC without leading zeros ("0113344" → "113344"; "0" stays "0"); null → "". */
	public static String normalizeBac(String bac) {
		return bac == null ? "" : bac.trim().replaceFirst("^0+(?!$)", "");
	}

	/** The language of a locale ("fr_CA" → "fr"); "en" when empty. */
	public static String language(String locale) {
		String language = locale == null ? "" : locale.split("[_-]")[0].trim().toLowerCase(Locale.ROOT);
		return language.isEmpty() ? "en" : language;
	}

	/** A seed text in a language: a plain string, or {"en": ..., "fr": ...} falling back to en. */
	static String localized(JsonElement text, String language) {
		if (text == null || text.isJsonNull())
			return "";
		if (text.isJsonPrimitive())
			return text.getAsString();
		JsonObject texts = text.getAsJsonObject();
		if (texts.has(language))
			return texts.get(language).getAsString();
		if (texts.has("en"))
			return texts.get("en").getAsString();
		return texts.entrySet().isEmpty() ? "" : texts.entrySet().iterator().next().getValue().getAsString();
	}
}
