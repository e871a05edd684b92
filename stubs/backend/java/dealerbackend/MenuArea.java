/*
 * Stand-in for the dealer backend that can't be had: the maintenance menu calls.
 */
package dealerbackend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The maintenance menu service, answering from the {@link MenuCatalog} and the {@link Store}:
 * POST /menu/maint (MAINT_MENU) decodes the vehicle from its VIN, syskey or year/make/model and
 * answers its plan's choices; POST /menu/present (PRESENT_MENU) builds the menu for the mileage and
 * choices; POST /menu/save (SAVE_MAINT_MENU) stores the customer's menu and records it on the
 * service visit (a new visit when the request names none); POST /menu/retrieve
 * (RETRIEVE_MAINT_MENU) rebuilds a saved menu from its ids with the customer's choices. Errors are
 * answered as {"statusCode", "message"} without the data keys.
 */
final class MenuArea {

	/** The vehicle is not known (MAINT_MENU); the app then asks for its year, make and model. */
	static final String CODE_UNKNOWN_VEHICLE = "25003";
	/** The menu was saved. */
	static final String CODE_SAVED = "25007";
	/** The mileage is not a whole number. */
	static final String CODE_BAD_MILEAGE = "25009";
	/** No plan serves the vehicle. */
	static final String CODE_NO_PLAN = "25010";
	/** The fuel type does not match the vehicle (MAINT_MENU); the app retries with "All". */
	static final String CODE_FUEL_TYPE = "25011";
	/** The request names a service visit that the dealer does not have. */
	static final String CODE_UNKNOWN_VISIT = "25012";
	/** The request names a customer menu that the dealer does not have. */
	static final String CODE_UNKNOWN_MENU = "25013";
	/** A saved item is not in the catalogue. */
	static final String CODE_UNKNOWN_ITEM = "25016";

	private static final String GENERIC_CAR = "44444";
	private static final String GENERIC_TRUCK = "55555";
	/** The syskey the app sends with a year/make/model it has stored instead of a syskey. */
	private static final String STORED_YMM = "3706";

	private final Store store;
	private final MenuCatalog catalog;

	MenuArea(Store store) throws IOException {
		this.store = store;
		this.catalog = MenuCatalog.load();
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.post("/menu/maint", this::maintMenu);
		backend.post("/menu/present", this::presentMenu);
		backend.post("/menu/save", this::saveMenu);
		backend.post("/menu/retrieve", this::retrieveMenu);
	}

	/** {vehicleYMMFTInfo, scheduleSelection, vehicleExceptionsList} of the decoded vehicle. */
	private void maintMenu(Call call) throws IOException {
		JsonObject body = call.body();
		String syskey = Call.text(body, "syskey");
		String fuelType = Call.text(body, "fuelType");
		Store.Ymm vehicle;
		if (syskey.equals(GENERIC_CAR) || syskey.equals(GENERIC_TRUCK)) {
			vehicle = new Store.Ymm(Call.text(body, "year"), Call.text(body, "make"), Call.text(body, "model"), "All", syskey);
		} else {
			List<Store.Ymm> candidates = new ArrayList<>();
			Store.Vehicle known = syskey.isEmpty() ? store.vehicle(Call.text(body, "vin")) : null;
			if (known != null)
				candidates.add(new Store.Ymm(known.year(), known.make(), known.model(), known.fuelType(), known.syskey()));
			for (Store.Ymm ymm : store.ymmList())
				if (syskey.equals(STORED_YMM) ? ymm.year().equals(Call.text(body, "year")) && ymm.make().equalsIgnoreCase(Call.text(body, "make"))
						&& ymm.model().equalsIgnoreCase(Call.text(body, "model")) : ymm.syskey().equals(syskey))
					candidates.add(ymm);
			if (candidates.isEmpty()) {
				error(call, CODE_UNKNOWN_VEHICLE, "The vehicle was not found: enter its year, make and model");
				return;
			}
			vehicle = null;
			for (Store.Ymm candidate : candidates)
				if (vehicle == null && (fuelType.isEmpty() || fuelType.equalsIgnoreCase("All") || fuelType.equalsIgnoreCase(candidate.fuelType())))
					vehicle = candidate;
			if (vehicle == null) {
				error(call, CODE_FUEL_TYPE, "The fuel type " + fuelType + " does not match the vehicle (" + candidates.get(0).fuelType() + ")");
				return;
			}
		}
		MenuCatalog.Plan plan = catalog.plan(vehicle.syskey());
		if (plan == null) {
			error(call, CODE_NO_PLAN, "There is no maintenance schedule for this vehicle");
			return;
		}
		JsonObject info = new JsonObject();
		info.addProperty("year", vehicle.year());
		info.addProperty("make", vehicle.make());
		info.addProperty("model", vehicle.model());
		info.addProperty("syskey", vehicle.syskey());
		info.addProperty("fuelType", vehicle.fuelType());
		JsonObject answer = new JsonObject();
		answer.add("vehicleYMMFTInfo", info);
		answer.add("scheduleSelection", catalog.scheduleSelection(plan, Call.text(body, "locale")));
		answer.add("vehicleExceptionsList", plan.exceptions().deepCopy());
		call.json(answer);
	}

	/** The menu for the vehicle's plan, mileage and choices, with customerVisit and dealerCharges. */
	private void presentMenu(Call call) throws IOException {
		JsonObject body = call.body();
		MenuCatalog.Plan plan = catalog.plan(Call.text(body, "syskey"));
		if (plan == null) {
			error(call, CODE_NO_PLAN, "There is no maintenance schedule for this vehicle");
			return;
		}
		Long mileage = mileage(Call.text(body, "mileage"));
		if (mileage == null) {
			error(call, CODE_BAD_MILEAGE, "The mileage must be a whole number");
			return;
		}
		Set<String> exceptions = new LinkedHashSet<>();
		if (body.get("vehExceptionList") instanceof JsonArray list)
			for (JsonElement id : list)
				exceptions.add(id.getAsString());
		MenuCatalog.Choices choices = new MenuCatalog.Choices(catalog.english(Call.text(body, "lastMaintType")),
				catalog.english(Call.text(body, "scheduleType")), Call.text(body, "monthsSinceLastMaint"), exceptions, mileage);
		JsonObject answer = catalog.presentMenus(plan, choices);
		JsonObject visit = new JsonObject();
		for (String key : new String[] { "vin", "year", "make", "model", "fuelType", "syskey" })
			visit.addProperty(key, Call.text(body, key));
		visit.addProperty("currentMileage", Call.text(body, "mileage"));
		answer.add("customerVisit", visit);
		answer.add("dealerCharges", catalog.dealerCharges(call.user().bac()));
		call.json(answer);
	}

	/** Stores the menu (new, or over the dealer's menu of customerMenuID) and updates its visit. */
	private void saveMenu(Call call) throws IOException {
		JsonObject body = call.body();
		String bac = Store.normalizeBac(call.user().bac());
		String customerMenuID = Call.text(body, "customerMenuID");
		if (!customerMenuID.isEmpty() && !ofDealer(store.customerMenu(customerMenuID), bac)) {
			error(call, CODE_UNKNOWN_MENU, "The menu " + customerMenuID + " was not found");
			return;
		}
		int accepted = 0, declined = 0;
		for (JsonObject item : objects(body, "custAcceptMenuList")) {
			if (catalog.entry(Call.text(item, "menuId")) == null) {
				error(call, CODE_UNKNOWN_ITEM, "The menu item " + Call.text(item, "menuId") + " is not offered");
				return;
			}
			accepted += "true".equals(Call.text(item, "isAccepted")) ? 1 : 0;
			declined += "false".equals(Call.text(item, "isAccepted")) ? 1 : 0;
		}
		for (JsonObject item : objects(body, "additionaldrsServiceItemList")) {
			accepted += "Y".equals(Call.text(item, "itemAccepted")) ? 1 : 0;
			declined += "N".equals(Call.text(item, "itemAccepted")) ? 1 : 0;
		}
		String[] status = accepted > 0 ? new String[] { "Accepted", "A" } : declined > 0 ? new String[] { "Declined", "D" } : new String[] { "Presented", "P" };
		String[] vehicle = vehicleKey(body);
		String id = customerMenuID.isEmpty() ? store.newId() : customerMenuID;
		String vin = Call.text(body, "vin");
		String lastName = Call.text(body, "lastName");
		Visit earlier = null;
		for (Visit visit : store.visits())
			if (visit.bac().equals(bac) && visit.vin.equals(vin) && visit.custLName.equalsIgnoreCase(lastName))
				earlier = visit;
		Visit customerOf = earlier;
		boolean anyDeclined = declined > 0;
		Visit visit = store.changeOrAddVisit(bac, Call.text(body, "serviceVisitId"), v -> {
			if (v.vin.isEmpty()) {
				v.vin = vin;
				v.custLName = lastName;
				v.custFullName = lastName;
				if (customerOf != null) {
					v.customerId = customerOf.customerId;
					v.custFName = customerOf.custFName;
					v.custFullName = customerOf.custFullName;
					v.emailAddress = customerOf.emailAddress;
					v.homePhone1 = customerOf.homePhone1;
					v.customer = customerOf.customer;
				}
				v.consultantFName = call.user().firstName();
				v.consultantLName = call.user().lastName();
				v.consultantFullName = call.user().fullName();
			}
			if (!Call.text(body, "roNumber").isEmpty())
				v.roNumber = Call.text(body, "roNumber");
			v.menuID = id;
			v.menuStatus = status[0];
			v.menuStatusCd = status[1];
			v.declinedFlag = anyDeclined ? "Y" : "N";
			v.mileage = Call.text(body, "currentMileage");
			v.vehicleYear = Call.text(body, "year");
			v.vehicleMake = Call.text(body, "make");
			v.vehicleModel = Call.text(body, "model");
			v.ymm = (v.vehicleYear + " " + v.vehicleMake + " " + v.vehicleModel).trim();
			v.fuelType = Call.text(body, "fuelType");
			v.gmVehicleFlag = vehicle[1];
		});
		if (visit == null) {
			error(call, CODE_UNKNOWN_VISIT, "The service visit " + Call.text(body, "serviceVisitId") + " was not found");
			return;
		}
		JsonObject menu = body.deepCopy();
		menu.remove("serviceConsumerId");
		menu.remove("version");
		menu.addProperty("customerMenuID", id);
		menu.addProperty("serviceVisitId", visit.serviceVisitId);
		menu.addProperty("bac", bac);
		menu.addProperty("menuStatus", status[0]);
		menu.addProperty("sysKey", vehicle[0]);
		menu.addProperty("gmVehicleFlag", vehicle[1]);
		if (Store.parseDate(Call.text(body, "menuPresentedDate")) == null)
			menu.addProperty("menuPresentedDate", visit.menuPresentedDate);
		store.putCustomerMenu(menu);

		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", CODE_SAVED);
		answer.addProperty("message", "The menu was saved");
		answer.addProperty("serviceVisitId", visit.serviceVisitId);
		answer.addProperty("customerMenuID", id);
		call.json(answer);
	}

	/** The saved menu rebuilt from the catalogue, with customerVisit, choices and vehExceptionList. */
	private void retrieveMenu(Call call) throws IOException {
		JsonObject body = call.body();
		String bac = Store.normalizeBac(call.user().bac());
		JsonObject menu = store.customerMenu(Call.text(body, "customerMenuID"));
		if (!ofDealer(menu, bac)) {
			error(call, CODE_UNKNOWN_MENU, "The menu " + Call.text(body, "customerMenuID") + " was not found");
			return;
		}
		Visit visit = null;
		for (Visit known : store.visits())
			if (known.serviceVisitId.equals(Call.text(menu, "serviceVisitId")))
				visit = known;
		JsonObject customerVisit = new JsonObject();
		for (String key : new String[] { "lastMaintenance", "monthsSinceLastService", "menuStatus", "roNumber", "fuelType", "serviceVisitId",
				"menuPresentedDate", "vin", "customerMenuID", "currentMileage", "year", "make", "model", "sysKey", "gmVehicleFlag" })
			customerVisit.addProperty(key, Call.text(menu, key));
		customerVisit.addProperty("custLastName", Call.text(menu, "lastName"));
		customerVisit.addProperty("custFirstName", visit == null ? "" : visit.custFName);

		MenuCatalog.Plan plan = catalog.plan(Call.text(menu, "sysKey"));
		JsonArray details = new JsonArray();
		for (JsonObject saved : objects(menu, "custAcceptMenuList")) {
			JsonObject entry = catalog.entry(Call.text(saved, "menuId"));
			if (entry == null)
				continue;
			if (Call.text(saved, "menuPrice").matches("\\d+(\\.\\d+)?"))
				entry.addProperty("menuPrice", Call.text(saved, "menuPrice"));
			choice(entry, saved, Call.text(saved, "isAccepted"));
			details.add(entry);
			if (plan == null)
				plan = catalog.planOfMenu(Call.text(saved, "menuId"));
		}
		JsonArray additional = new JsonArray();
		for (JsonObject saved : objects(menu, "additionaldrsServiceItemList")) {
			JsonObject entry = plan == null ? null : catalog.additionalEntry(plan, Call.text(saved, "opCode"));
			if (entry == null)
				entry = saved.deepCopy();
			entry.addProperty("laborPrice", Call.text(saved, "laborPrice"));
			entry.addProperty("itemAccepted", Call.text(saved, "itemAccepted"));
			String itemAccepted = Call.text(saved, "itemAccepted");
			choice(entry, saved, itemAccepted.equals("Y") ? "true" : itemAccepted.equals("N") ? "false" : "");
			additional.add(entry);
		}
		JsonArray exceptions = new JsonArray();
		for (JsonElement id : menu.has("exceptionIdList") ? menu.getAsJsonArray("exceptionIdList") : new JsonArray()) {
			JsonObject exception = new JsonObject();
			exception.addProperty("exceptionId", id.getAsString());
			exceptions.add(exception);
		}
		JsonObject answer = new JsonObject();
		answer.add("customerVisit", customerVisit);
		if (Call.text(menu, "miscellaneousFees").isEmpty()) {
			answer.add("dealerCharges", catalog.dealerCharges(bac));
		} else {
			JsonObject charges = new JsonObject();
			charges.addProperty("miscellaneousFeesCap", Call.text(menu, "miscellaneousFeesCap"));
			charges.addProperty("miscellaneousFees", Call.text(menu, "miscellaneousFees"));
			answer.add("dealerCharges", charges);
		}
		answer.add("presentMenuDetailList", details);
		answer.add("drsAlacarteServiceItemList", plan == null ? new JsonArray() : catalog.alacarte(plan));
		answer.add("additionaldrsServiceItemList", additional);
		answer.add("vehExceptionList", exceptions);
		call.json(answer);
	}

	/** Puts the customer's choice on a rebuilt entry: accepted as a JSON boolean ("" leaves it out) and the declined reason. */
	private static void choice(JsonObject entry, JsonObject saved, String isAccepted) {
		if (isAccepted.equals("true") || isAccepted.equals("false"))
			entry.addProperty("accepted", Boolean.parseBoolean(isAccepted));
		entry.addProperty("declinedReason", Call.text(saved, "declinedReason"));
	}

	/**
	 * The syskey and GM flag of a saved menu's vehicle: of its VIN, else of its year/make/model in
	 * the YMM catalogue, else (a typed non-GM vehicle) of the plan of its first item.
	 */
	private String[] vehicleKey(JsonObject body) {
		Store.Vehicle known = store.vehicle(Call.text(body, "vin"));
		if (known != null)
			return new String[] { known.syskey(), known.gmVehicleFlag() };
		for (Store.Ymm ymm : store.ymmList())
			if (ymm.year().equals(Call.text(body, "year")) && ymm.make().equalsIgnoreCase(Call.text(body, "make"))
					&& ymm.model().equalsIgnoreCase(Call.text(body, "model"))
					&& (ymm.fuelType().equalsIgnoreCase(Call.text(body, "fuelType")) || Call.text(body, "fuelType").equalsIgnoreCase("All")))
				return new String[] { ymm.syskey(), "Y" };
		for (JsonObject item : objects(body, "custAcceptMenuList")) {
			MenuCatalog.Plan plan = catalog.planOfMenu(Call.text(item, "menuId"));
			if (plan != null)
				return new String[] { plan.syskeys().get(0), "N" };
		}
		return new String[] { "", "N" };
	}

	private static boolean ofDealer(JsonObject record, String bac) {
		return record != null && Call.text(record, "bac").equals(bac);
	}

	/** A mileage as the app sends it ("44000", "44,000"), or null when it is not a whole number. */
	private static Long mileage(String text) {
		String digits = text.replaceAll("[,\\s]", "");
		return digits.matches("\\d{1,9}") ? Long.valueOf(digits) : null;
	}

	private static List<JsonObject> objects(JsonObject body, String key) {
		List<JsonObject> list = new ArrayList<>();
		if (body.get(key) instanceof JsonArray array)
			for (JsonElement e : array)
				if (e.isJsonObject())
					list.add(e.getAsJsonObject());
		return list;
	}

	private static void error(Call call, String code, String message) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", code);
		answer.addProperty("message", message);
		call.json(answer);
	}
}
