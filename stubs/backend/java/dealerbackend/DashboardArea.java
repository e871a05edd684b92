/*
 * Stand-in for the dealer backend that can't be had: the vehicle dashboard (VIEW_DASHBOARD).
 */
package dealerbackend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * POST /dashboard: the dashboard of the request's VIN from the sections that
 * dealerbackend/dashboards.json holds for it (lists it lacks are empty), the owner's name and
 * contact from the store's customers (else the request's names), the vehicle from the store, and
 * recentMenuMPVI from the stored inspections and menus. The request's visit of the session's dealer
 * is marked as having had its dashboard viewed (dashboardViewFlag "Y"). A request without a VIN
 * gets {"statusCode", "message"}.
 */
final class DashboardArea {

	/** The list sections of the dashboard. */
	private static final String[] LISTS = { "actionAlert", "warranty", "serviceContract", "transHistory", "fieldActions",
			"serviceItems", "vinhistory" };

	/** Answered for a request without a VIN. */
	static final String CODE_NO_VIN = "72101";

	private final Store store;
	private final MpviArea mpvis;
	private final JsonObject dashboards;

	DashboardArea(Store store, MpviArea mpvis) throws IOException {
		this.store = store;
		this.mpvis = mpvis;
		try (InputStream in = DashboardArea.class.getResourceAsStream("dashboards.json")) {
			if (in == null)
				throw new IOException("dealerbackend/dashboards.json is not on the class path");
			dashboards = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.post("/dashboard", this::dashboard);
	}

	private void dashboard(Call call) throws IOException {
		JsonObject body = call.body();
		String vin = Call.text(body, "vin").trim();
		if (vin.isEmpty()) {
			JsonObject answer = new JsonObject();
			answer.addProperty("statusCode", CODE_NO_VIN);
			answer.addProperty("message", "vin is missing");
			call.json(answer);
			return;
		}
		JsonObject seed = dashboards.has(vin) ? dashboards.getAsJsonObject(vin) : new JsonObject();
		JsonObject answer = new JsonObject();
		for (String list : LISTS)
			answer.add(list, seed.has(list) ? seed.get(list).deepCopy() : new JsonArray());
		answer.add("onstarInfo", seed.has("onstarInfo") ? seed.get("onstarInfo").deepCopy()
				: copy(null, "onStarStatus", "enrolledInOVD", "enrolledInDMN", "xmRadioStatus", "xmRadioID"));
		answer.add("customerInfo", customerInfo(seed.getAsJsonObject("customer"), body));
		JsonArray vehicleInfo = new JsonArray();
		vehicleInfo.add(vehicleInfo(vin, seed.getAsJsonObject("vehicle")));
		answer.add("vehicleInfo", vehicleInfo);
		answer.add("recentMenuMPVI", recentMenuMPVI(vin, Store.normalizeBac(call.user().bac())));
		String serviceVisitId = Call.text(body, "serviceVisitId");
		answer.addProperty("serviceVisitId", serviceVisitId);

		store.changeVisit(call.user().bac(), serviceVisitId, visit -> visit.dashboardViewFlag = "Y");
		call.json(answer);
	}

	/** The owner: the seed's customer (address) with the store's names and contact, else the request's names. */
	private JsonObject customerInfo(JsonObject seed, JsonObject request) {
		JsonObject info = copy(seed, "firstName", "lastName", "customerFrom", "addLine1", "addLine2", "city", "state", "zip",
				"homePhone1", "emailAddress");
		Store.Customer customer = seed == null ? null : store.customer(Call.text(seed, "customerId"));
		if (customer != null) {
			info.addProperty("firstName", customer.firstName());
			info.addProperty("lastName", customer.lastName());
			info.addProperty("homePhone1", customer.homePhone1());
			info.addProperty("emailAddress", customer.emailAddress());
		} else {
			info.addProperty("firstName", Call.text(request, "firstName"));
			info.addProperty("lastName", Call.text(request, "lastName"));
		}
		return info;
	}

	/** The vehicle: the seed's build data, else the store's year, make and model. */
	private JsonObject vehicleInfo(String vin, JsonObject seed) {
		JsonObject info = copy(seed, "merchandisingModel", "deliveryTypeDescription", "displayVehicleDeliveryDate");
		Store.Vehicle vehicle = store.vehicle(vin);
		if (info.get("merchandisingModel").getAsString().isEmpty() && vehicle != null)
			info.addProperty("merchandisingModel", vehicle.year() + " " + vehicle.make() + " " + vehicle.model());
		info.addProperty("vin", vin);
		return info;
	}

	/**
	 * The last inspection and menu of the VIN: the dealer's MPVI of the VIN saved last (its id and
	 * date, "" when there is none). The result lists are left empty.
	 */
	private JsonObject recentMenuMPVI(String vin, String bac) {
		JsonObject last = mpvis.find(mpvis.lastOf(vin, bac), bac);
		JsonObject recent = new JsonObject();
		recent.addProperty("currentMPVIId", Call.text(last, "mpviId"));
		recent.addProperty("lastMPVIDate", Call.text(last, "mpviDate"));
		recent.add("recentMPVIList", new JsonArray());
		recent.add("recentMenuList", new JsonArray());
		return recent;
	}

	/** The keys with their texts in the source ("" when it lacks them or is null). */
	private static JsonObject copy(JsonObject source, String... keys) {
		JsonObject object = new JsonObject();
		for (String key : keys)
			object.addProperty(key, Call.text(source, key));
		return object;
	}
}
