/*
 * Stand-in for the dealer backend that can't be had: appointment submission and detail
 * of the appointments service.
 */
package dealerbackend;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Sending a menu to the dealer's DMS as an appointment, under
 * /appointments/api/v4.0/{country}/dealerships/{bac}/appointments:
 * POST ...?format=json (APPT_SUBMISSION) stores the appointment (a new one, or the dealer's
 * appointment of the body's "id") in the shape the appointment list answers,
 * links it to the service visit of scrwbId and answers {id, recordLocator, appointmentStatus}
 * without statusCode; GET .../{id}/details?format=json answers {"serviceLaneVisit": appointment}.
 * A body it cannot take is answered {"statusCode": "400", "message"}; another dealer's path gets
 * HTTP 403, an unknown dealer or appointment HTTP 404.
 */
final class AppointmentSubmissionArea {

	/** The status of a walk-in appointment submitted while its write-up is going on. */
	static final String STATUS_WALK_IN = "IN_PROGRESS";

	private final Store store;

	AppointmentSubmissionArea(Store store) {
		this.store = store;
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.post("/appointments/api/v4.0/{country}/dealerships/{bac}/appointments", this::submit);
		backend.get("/appointments/api/v4.0/{country}/dealerships/{bac}/appointments/{id}/details", this::detail);
	}

	/** The dealer's BAC of the path when it is the session user's dealer; otherwise answers and returns null. */
	private String dealer(Call call) throws IOException {
		Store.Dealer dealer = store.dealer(call.pathParam("bac"));
		if (dealer == null) {
			call.fail(404, "Unknown dealer");
			return null;
		}
		if (!Store.normalizeBac(dealer.bac()).equals(Store.normalizeBac(call.user().bac()))) {
			call.fail(403, "Not this user's dealer");
			return null;
		}
		return Store.normalizeBac(dealer.bac());
	}

	/** Stores the submitted appointment. */
	private void submit(Call call) throws IOException {
		String bac = dealer(call);
		if (bac == null)
			return;
		JsonObject body = call.body();
		JsonObject customer = object(body, "customer");
		JsonObject vehicle = object(body, "vehicle");
		JsonObject ymm = object(vehicle, "vehicle");
		String year = Call.text(ymm, "year");
		String make = Call.text(object(ymm, "make"), "make");
		String model = Call.text(object(ymm, "model"), "model");
		String start = Call.text(object(body, "appointmentTime"), "start");
		JsonArray lineItems = body.get("lineItems") instanceof JsonArray items ? items : new JsonArray();
		String problem = null;
		try {
			LocalDate.parse(Call.text(body, "appointmentDate"));
		} catch (DateTimeParseException e) {
			problem = "appointmentDate must be yyyy-MM-dd";
		}
		if (start.isEmpty())
			problem = "appointmentTime.start is required";
		if (Call.text(customer, "lastName").isEmpty() || Call.text(customer, "firstName").isEmpty())
			problem = "The customer's first and last name are required";
		if (!year.matches("\\d{4}") || make.isEmpty() || model.isEmpty())
			problem = "The vehicle's year, make and model are required";
		if (lineItems.isEmpty())
			problem = "At least one line item is required";
		String id = Call.text(body, "id");
		JsonObject earlier = id.isEmpty() ? null : store.appointment(id);
		if (!id.isEmpty() && (earlier == null || !Call.text(earlier, "bac").equals(bac)))
			problem = "The appointment " + id + " was not found";
		if (problem != null) {
			JsonObject answer = new JsonObject();
			answer.addProperty("statusCode", "400");
			answer.addProperty("message", problem);
			call.json(answer);
			return;
		}

		JsonObject appointment = earlier != null ? earlier : new JsonObject();
		if (earlier == null) {
			id = store.newId();
			JsonObject advisor = new JsonObject();
			advisor.addProperty("firstName", call.user().firstName());
			advisor.addProperty("lastName", call.user().lastName());
			appointment.addProperty("id", id);
			appointment.addProperty("recordLocator", id);
			appointment.addProperty("bac", bac);
			appointment.addProperty("appointmentStatus", STATUS_WALK_IN);
			appointment.add("advisor", advisor);
			appointment.addProperty("transportationOption", "");
			appointment.addProperty("serviceNotes", "");
		}
		JsonObject storedCustomer = customer.deepCopy();
		storedCustomer.addProperty("preferPhone", Boolean.parseBoolean(Call.text(customer, "preferPhone")));
		JsonObject storedVehicle = vehicle.deepCopy();
		storedVehicle.addProperty("year", Integer.parseInt(year));
		storedVehicle.addProperty("make", make);
		storedVehicle.addProperty("model", model);
		appointment.addProperty("appointmentDate", Call.text(body, "appointmentDate"));
		JsonObject time = new JsonObject();
		time.addProperty("start", start);
		appointment.add("appointmentTime", time);
		appointment.add("customer", storedCustomer);
		appointment.add("vehicle", storedVehicle);
		appointment.add("lineItems", lineItems.deepCopy());
		appointment.addProperty("name", Call.text(customer, "firstName") + " " + Call.text(customer, "lastName"));
		for (String key : new String[] { "countryCode", "customerLocale", "walkIn", "origin", "client", "scrwbId" })
			appointment.addProperty(key, Call.text(body, key));
		store.putAppointment(appointment);

		String appointmentId = id;
		if (!Call.text(body, "scrwbId").isEmpty())
			store.changeOrAddVisit(bac, Call.text(body, "scrwbId"), visit -> {
				visit.appointmentId = appointmentId;
				visit.sendToDMSFlag = "Y";
			});
		JsonObject answer = new JsonObject();
		answer.addProperty("id", id);
		answer.addProperty("recordLocator", id);
		answer.addProperty("appointmentStatus", Call.text(appointment, "appointmentStatus"));
		call.json(answer);
	}

	/** {"serviceLaneVisit": the dealer's appointment of the path}. */
	private void detail(Call call) throws IOException {
		String bac = dealer(call);
		if (bac == null)
			return;
		JsonObject appointment = store.appointment(call.pathParam("id"));
		if (appointment == null || !Call.text(appointment, "bac").equals(bac)) {
			call.fail(404, "Unknown appointment");
			return;
		}
		JsonObject answer = new JsonObject();
		answer.add("serviceLaneVisit", appointment);
		call.json(answer);
	}

	private static JsonObject object(JsonObject parent, String key) {
		JsonElement value = parent == null ? null : parent.get(key);
		return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
	}
}
