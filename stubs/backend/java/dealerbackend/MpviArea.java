/*
 * Stand-in for the dealer backend that can't be had: saving (SAVE / SAVE_AND_SUMMARY) and
 * retrieving (RETRIEVE_MPVI and its variants) a multi-point vehicle inspection.
 */
package dealerbackend;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The MPVIs saved at this backend. POST /mpvi/save stores the header fields of "mpvi", its ASR and
 * damage lists and its form under the form's id (a first save gets a new mpviId, and a new visit
 * when serviceVisitId is empty), updates the visit (mpvitId, status, mpviFormIds, tag, licence,
 * RO, customer contact) and answers 71001 with both ids; the mpvi's bac must be the user's dealer.
 * POST /mpvi/retrieve answers {"mpvi": ...} without statusCode.
 * <p>
 * A saved form is matched to the form definition of the seed by section and point names without
 * surrounding whitespace, and a retrieved form lists every section and point of the definition
 * under the definition's own keys (the app reads them as its form resources write them, tabs
 * included), empty where nothing was saved. Completing (completeMpvi "true") sets completedFlag
 * "Y" and status "C"; a completed MPVI is not saved again.
 */
final class MpviArea {

	/** Answered for a save that was stored. */
	static final String CODE_SAVED = "71001";
	/** Answered for a save that cannot be stored: no mpvi, an unknown MPVI, visit or form, no VIN. */
	static final String CODE_NOT_SAVED = "71010";
	/** Answered for a save of a completed MPVI. */
	static final String CODE_COMPLETED = "71005";
	/** Answered for a retrieve of an MPVI this dealer does not have. */
	static final String CODE_NOT_FOUND = "71012";

	/** Status of a saved MPVI, and of a completed one. */
	static final String STATUS_IN_PROGRESS = "I";
	static final String STATUS_COMPLETED = "C";

	/** Header fields of "mpvi" that are stored as sent and answered under the same key. */
	private static final String[] HEADER = { "tagNo", "mpviNotes", "licenseNo", "vehicleType", "visibleDamage",
			"custDeclinedDamage", "setDamageHistoryFlag", "acceptAll", "declineAllReason", "totalNonGMItems",
			"totalTime", "totalPrice" };

	/** Keys every ASR item is answered with ("" when a save left them out). */
	private static final String[] ASR_KEYS = { "opCode", "itemDescription", "laborTime", "laborPrice", "laborAmount",
			"partsAmount", "declinedReason", "itemAccepted", "gmOpcode", "gmOpcodeFront", "gmOpcodeRear", "partsStatus",
			"partsTimeAvailable", "id", "notes" };

	private static final DateTimeFormatter ISO = DateTimeFormatter.ISO_LOCAL_DATE;

	/** One saved MPVI. */
	private static final class Mpvi {
		String id;
		String bac;
		String userBac;
		String serviceVisitId;
		String vin;
		LocalDate date;
		String status = STATUS_IN_PROGRESS;
		String completedFlag = "";
		JsonObject header = new JsonObject();
		JsonArray asrList = new JsonArray();
		JsonArray damageList = new JsonArray();
		/** formId → section key → point key → {inspectionValue, subInspectionValue, inspectionCode}. */
		Map<String, JsonObject> forms = new LinkedHashMap<>();
		String lastFormId = "";
	}

	private final Store store;
	private final Map<String, Mpvi> mpvis = new LinkedHashMap<>();
	private long lastId = 700000;

	MpviArea(Store store) {
		this.store = store;
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.post("/mpvi/save", this::save);
		backend.post("/mpvi/retrieve", this::retrieve);
	}

	/** An mpviDate that is neither MM/dd/yyyy nor "" fails the call (HTTP 500). */
	private synchronized void save(Call call) throws IOException {
		JsonObject body = call.body();
		JsonObject mpvi = object(body, "mpvi");
		JsonObject visitIn = object(body, "servicevisit");
		String bac = Store.normalizeBac(call.user().bac());
		if (mpvi == null) {
			status(call, CODE_NOT_SAVED, "The request has no mpvi");
			return;
		}
		if (!Store.normalizeBac(Call.text(mpvi, "bac")).equals(bac)) {
			status(call, CODE_NOT_SAVED, "The mpvi is not of dealer " + bac);
			return;
		}
		String mpviId = Call.text(mpvi, "mpviId");
		Mpvi record = mpvis.get(mpviId);
		if (!mpviId.isEmpty() && (record == null || !record.bac.equals(bac))) {
			status(call, CODE_NOT_SAVED, "MPVI " + mpviId + " is not known");
			return;
		}
		if (record != null && "Y".equals(record.completedFlag)) {
			status(call, CODE_COMPLETED, "MPVI " + mpviId + " is completed");
			return;
		}
		LocalDate date = Call.text(mpvi, "mpviDate").isEmpty() ? LocalDate.now() : Store.parseDate(Call.text(mpvi, "mpviDate"));
		if (date == null)
			throw new IllegalStateException("mpviDate " + Call.text(mpvi, "mpviDate") + " cannot be read");
		JsonObject form = object(mpvi, "form");
		JsonObject definition = form == null ? null : definition(Call.text(form, "id"));
		if (form != null && definition == null) {
			status(call, CODE_NOT_SAVED, "Form " + Call.text(form, "id") + " is not known");
			return;
		}
		String visitId = Call.text(visitIn, "serviceVisitId");
		if (visitId.isEmpty() && record != null)
			visitId = record.serviceVisitId;
		if (visitId.isEmpty() && Call.text(visitIn, "vin").isEmpty()) {
			status(call, CODE_NOT_SAVED, "A new service visit needs a VIN");
			return;
		}
		String wanted = visitId;
		Visit known = store.visits().stream().filter(v -> v.bac().equals(bac) && v.serviceVisitId.equals(wanted)).findFirst()
				.orElse(null);
		if (!visitId.isEmpty() && known == null) {
			status(call, CODE_NOT_SAVED, "Service visit " + visitId + " is not known");
			return;
		}
		if (record == null && known != null && mpvis.containsKey(known.mpvitId))
			record = mpvis.get(known.mpvitId);
		if (record == null) {
			record = new Mpvi();
			record.id = String.valueOf(++lastId);
			record.bac = bac;
			record.userBac = call.user().bac();
			mpvis.put(record.id, record);
		}

		Mpvi saved = record;
		for (String key : HEADER)
			saved.header.addProperty(key, Call.text(mpvi, key));
		saved.date = date;
		saved.asrList = array(mpvi, "asrList");
		saved.damageList = array(mpvi, "damageList");
		if ("true".equalsIgnoreCase(Call.text(body, "completeMpvi"))) {
			saved.completedFlag = "Y";
			saved.status = STATUS_COMPLETED;
		}
		if (form != null) {
			saved.lastFormId = Call.text(form, "id");
			saved.forms.put(saved.lastFormId, merge(saved.forms.get(saved.lastFormId), form, definition));
		}
		Visit visit = store.changeOrAddVisit(bac, visitId, v -> {
			if (v.vin.isEmpty())
				newVisit(v, visitIn);
			v.mpvitId = saved.id;
			v.mpviStatus = saved.status;
			v.mpvitStatus = saved.status;
			if (!saved.lastFormId.isEmpty() && !v.mpviFormIds.contains(saved.lastFormId))
				v.mpviFormIds.add(saved.lastFormId);
			v.tagNumber = keep(v.tagNumber, Call.text(visitIn, "tagNumber"));
			v.licenseNo = keep(v.licenseNo, Call.text(visitIn, "licenseNo"));
			v.roNumber = keep(v.roNumber, Call.text(visitIn, "roNumber"));
			JsonObject customer = object(visitIn, "customer");
			v.homePhone1 = v.customer.homePhone1 = keep(v.homePhone1, Call.text(customer, "homePhone1"));
			v.emailAddress = v.customer.emailAddress = keep(v.emailAddress, Call.text(customer, "emailAddress"));
		});
		saved.serviceVisitId = visit.serviceVisitId;
		saved.vin = visit.vin;

		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", CODE_SAVED);
		answer.addProperty("message", "MPVI saved");
		answer.addProperty("mpviId", saved.id);
		answer.addProperty("serviceVisitId", saved.serviceVisitId);
		call.json(answer);
	}

	/** The fields of a visit that a first save creates, from the save's servicevisit and the VIN. */
	private void newVisit(Visit visit, JsonObject visitIn) {
		visit.vin = Call.text(visitIn, "vin");
		visit.customer.VIN = visit.vin;
		JsonObject customer = object(visitIn, "customer");
		visit.custLName = visit.customer.custLName = Call.text(customer, "lastName");
		visit.custFName = visit.customer.custFName = Call.text(customer, "firstName");
		visit.custFullName = (visit.custFName + " " + visit.custLName).trim();
		Store.Vehicle vehicle = store.vehicle(visit.vin);
		if (vehicle != null)
			visit.setVehicle(vehicle);
	}

	/** The MPVI with the form of the request's formId ("" → the last one saved, none → {}). */
	private synchronized void retrieve(Call call) throws IOException {
		JsonObject body = call.body();
		Mpvi record = mpvis.get(Call.text(body, "mpviId"));
		if (record == null || !record.bac.equals(Store.normalizeBac(call.user().bac()))) {
			status(call, CODE_NOT_FOUND, "MPVI not found");
			return;
		}
		String formId = Call.text(body, "formId").isEmpty() ? record.lastFormId : Call.text(body, "formId");
		JsonObject mpvi = record.header.deepCopy();
		mpvi.addProperty("mpviId", record.id);
		mpvi.addProperty("serviceVisitId", record.serviceVisitId);
		mpvi.addProperty("vin", record.vin);
		mpvi.addProperty("bac", record.userBac);
		mpvi.addProperty("mpviStatus", record.status);
		mpvi.addProperty("completedFlag", record.completedFlag);
		mpvi.addProperty("mpviDate", ISO.format(record.date));
		mpvi.addProperty("prevMpviVisitId", previousVisit(record));
		mpvi.add("formsUsed", Call.GSON.toJsonTree(new ArrayList<>(record.forms.keySet())));
		mpvi.add("asrList", asrList(record.asrList));
		mpvi.add("damageList", record.damageList.deepCopy());
		mpvi.add("form", record.forms.containsKey(formId) ? answerForm(formId, record.forms.get(formId)) : new JsonObject());
		JsonObject answer = new JsonObject();
		answer.add("mpvi", mpvi);
		call.json(answer);
	}

	/** The serviceVisitId of the MPVI saved before this one for the same VIN at the dealer, or "". */
	private String previousVisit(Mpvi record) {
		String previous = "";
		for (Mpvi other : mpvis.values()) {
			if (other == record)
				break;
			if (other.bac.equals(record.bac) && other.vin.equals(record.vin))
				previous = other.serviceVisitId;
		}
		return previous;
	}

	/**
	 * The dealer's MPVI as the e-mail, PDF and dashboard stand-ins read it, or null when the dealer
	 * (BAC without leading zeros) has none of this id: its header fields, ids, VIN, date
	 * (MM/dd/yyyy), status, ASR and damage lists, and "points": every point of its last saved form
	 * that has a value, as {section, name (the form's display name), inspectionValue,
	 * subInspectionValue}.
	 */
	synchronized JsonObject find(String mpviId, String bac) {
		Mpvi record = mpvis.get(mpviId);
		if (record == null || !record.bac.equals(bac))
			return null;
		JsonObject mpvi = record.header.deepCopy();
		mpvi.addProperty("mpviId", record.id);
		mpvi.addProperty("serviceVisitId", record.serviceVisitId);
		mpvi.addProperty("vin", record.vin);
		mpvi.addProperty("mpviDate", Store.DATE.format(record.date));
		mpvi.addProperty("mpviStatus", record.status);
		mpvi.add("asrList", asrList(record.asrList));
		mpvi.add("damageList", record.damageList.deepCopy());
		JsonArray points = new JsonArray();
		JsonObject sections = object(definition(record.lastFormId), "sections");
		for (Map.Entry<String, JsonElement> section : record.forms.getOrDefault(record.lastFormId, new JsonObject()).entrySet())
			for (Map.Entry<String, JsonElement> point : section.getValue().getAsJsonObject().entrySet()) {
				JsonObject values = point.getValue().getAsJsonObject();
				JsonObject defined = object(object(object(sections, section.getKey()), "inspectionPoints"), point.getKey());
				if (Call.text(values, "inspectionValue").isEmpty() && Call.text(values, "subInspectionValue").isEmpty())
					continue;
				JsonObject entry = values.deepCopy();
				entry.addProperty("section", section.getKey().trim());
				entry.addProperty("name", defined == null ? point.getKey().trim() : Call.text(defined, "displayName"));
				points.add(entry);
			}
		mpvi.add("points", points);
		return mpvi;
	}

	/** The id of the dealer's MPVI of this VIN that was created last, or "" when there is none. */
	synchronized String lastOf(String vin, String bac) {
		String last = "";
		for (Mpvi record : mpvis.values())
			if (record.bac.equals(bac) && record.vin.equals(vin))
				last = record.id;
		return last;
	}

	/** The seed's definition of a form id ({id, sections} with the definition's own keys), or null. */
	private JsonObject definition(String formId) {
		for (Map.Entry<String, JsonElement> locale : store.formInfo().entrySet()) {
			JsonObject forms = locale.getValue().getAsJsonObject();
			if (forms.has(formId))
				return forms.getAsJsonObject(formId);
		}
		return null;
	}

	/**
	 * The stored values of a form after a save: the earlier ones, replaced by the saved points. A
	 * saved section or point is stored under the definition's key with the same name (whitespace
	 * around either ignored), or under its own name when the definition has none.
	 */
	private static JsonObject merge(JsonObject stored, JsonObject form, JsonObject definition) {
		JsonObject values = stored == null ? new JsonObject() : stored;
		JsonObject sections = object(form, "sections");
		if (sections == null)
			return values;
		JsonObject defSections = object(definition, "sections");
		for (Map.Entry<String, JsonElement> section : sections.entrySet()) {
			String sectionKey = key(defSections, section.getKey());
			JsonObject defPoints = object(object(defSections, sectionKey), "inspectionPoints");
			JsonObject points = object(section.getValue().isJsonObject() ? section.getValue().getAsJsonObject() : null,
					"inspectionPoints");
			if (points == null)
				continue;
			if (!values.has(sectionKey))
				values.add(sectionKey, new JsonObject());
			for (Map.Entry<String, JsonElement> point : points.entrySet()) {
				JsonObject in = point.getValue().isJsonObject() ? point.getValue().getAsJsonObject() : new JsonObject();
				values.getAsJsonObject(sectionKey).add(key(defPoints, point.getKey()), point(Call.text(in, "inspectionValue"),
						Call.text(in, "subInspectionValue"), Call.text(in, "inspectionCode")));
			}
		}
		return values;
	}

	/** The key of an object whose trimmed text equals the trimmed name, else the name. */
	private static String key(JsonObject object, String name) {
		if (object != null)
			for (String key : object.keySet())
				if (key.trim().equals(name.trim()))
					return key;
		return name;
	}

	/** A retrieved form: every section and point of the definition, with the stored values or empty ones. */
	private JsonObject answerForm(String formId, JsonObject values) {
		JsonObject sections = new JsonObject();
		JsonObject definition = definition(formId);
		JsonObject defSections = definition == null ? new JsonObject() : object(definition, "sections");
		for (Map.Entry<String, JsonElement> section : defSections.entrySet()) {
			JsonObject points = new JsonObject();
			for (String point : object(section.getValue().getAsJsonObject(), "inspectionPoints").keySet())
				points.add(point, point("", "", ""));
			sections.add(section.getKey(), points);
		}
		for (Map.Entry<String, JsonElement> section : values.entrySet()) {
			if (!sections.has(section.getKey()))
				sections.add(section.getKey(), new JsonObject());
			for (Map.Entry<String, JsonElement> point : section.getValue().getAsJsonObject().entrySet())
				sections.getAsJsonObject(section.getKey()).add(point.getKey(), point.getValue().deepCopy());
		}
		JsonObject answerSections = new JsonObject();
		for (Map.Entry<String, JsonElement> section : sections.entrySet()) {
			JsonObject inspectionPoints = new JsonObject();
			inspectionPoints.add("inspectionPoints", section.getValue());
			answerSections.add(section.getKey(), inspectionPoints);
		}
		JsonObject form = new JsonObject();
		form.addProperty("id", formId);
		form.add("sections", answerSections);
		return form;
	}

	private static JsonObject point(String value, String subValue, String code) {
		JsonObject point = new JsonObject();
		point.addProperty("inspectionValue", value);
		point.addProperty("subInspectionValue", subValue);
		point.addProperty("inspectionCode", code);
		return point;
	}

	/** The ASR items with every key the app reads ("" for the missing ones). */
	private static JsonArray asrList(JsonArray saved) {
		JsonArray items = new JsonArray();
		for (JsonElement element : saved) {
			JsonObject in = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
			JsonObject item = in.deepCopy();
			for (String key : ASR_KEYS)
				item.addProperty(key, Call.text(in, key));
			items.add(item);
		}
		return items;
	}

	private static JsonObject object(JsonObject object, String key) {
		JsonElement value = object == null ? null : object.get(key);
		return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
	}

	private static JsonArray array(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value != null && value.isJsonArray() ? value.getAsJsonArray().deepCopy() : new JsonArray();
	}

	/** The new text, or the old one when the new one is empty. */
	private static String keep(String old, String text) {
		return text.isEmpty() ? old : text;
	}

	private static void status(Call call, String code, String message) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", code);
		answer.addProperty("message", message);
		call.json(answer);
	}

}
