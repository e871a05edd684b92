/*
 * Stand-in for the dealer backend that can't be had: the service visit list (RETRIEVE_VISITS).
 */
package dealerbackend;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * POST /visits: the session dealer's visits presented within searchCriteria.startDate..endDate
 * (MM/dd/yyyy, inclusive), narrowed by an optional case-insensitive "contains" search on vin,
 * repairOrderNo, custLastName or tagNo. Answers {"servicevisit": [...]} without statusCode; a request
 * it cannot serve gets {"statusCode", "message"} instead. When no visit is found the answer is
 * {"statusCode": CODE_NO_VISITS, "message", "servicevisit": []}: the visit screens show their
 * no-visits text on a statusCode, and the login reads servicevisit.
 */
final class VisitsArea {

	/** Search key of searchCriteria → the visit field it searches. */
	private static final Map<String, Function<Visit, String>> SEARCH_KEYS = Map.of(
			"vin", visit -> visit.vin,
			"repairOrderNo", visit -> visit.roNumber,
			"custLastName", visit -> visit.custLName,
			"tagNo", visit -> visit.tagNumber);

	/** Answered for a request without usable searchCriteria. */
	static final String CODE_BAD_CRITERIA = "71101";
	/** Answered for a BAC that is not the session user's dealer. */
	static final String CODE_OTHER_DEALER = "71102";
	/** Answered (with an empty servicevisit) when no visit matches. */
	static final String CODE_NO_VISITS = "71103";

	private final Store store;

	VisitsArea(Store store) {
		this.store = store;
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.post("/visits", this::visits);
	}

	/** Answers all RETRIEVE_VISITS variants. */
	private void visits(Call call) throws IOException {
		JsonObject body = call.body();
		JsonElement element = body.get("searchCriteria");
		if (element == null || !element.isJsonObject()) {
			error(call, CODE_BAD_CRITERIA, "searchCriteria is missing");
			return;
		}
		JsonObject criteria = element.getAsJsonObject();
		LocalDate from = Store.parseDate(Call.text(criteria, "startDate"));
		LocalDate to = Store.parseDate(Call.text(criteria, "endDate"));
		if (from == null || to == null) {
			error(call, CODE_BAD_CRITERIA, "startDate and endDate must be MM/dd/yyyy");
			return;
		}

		String bac = Store.normalizeBac(Call.text(body, "BAC"));
		if (bac.isEmpty())
			bac = Store.normalizeBac(Call.text(body, "bac"));
		String userBac = Store.normalizeBac(call.user().bac());
		if (bac.isEmpty())
			bac = userBac;
		if (!bac.equals(userBac)) {
			error(call, CODE_OTHER_DEALER, "User " + call.user().uid() + " may not see the visits of dealer " + bac);
			return;
		}

		Predicate<Visit> filter = visit -> true;
		for (Map.Entry<String, Function<Visit, String>> key : SEARCH_KEYS.entrySet()) {
			String wanted = Call.text(criteria, key.getKey()).trim().toLowerCase(Locale.ROOT);
			if (!wanted.isEmpty())
				filter = filter.and(visit -> key.getValue().apply(visit).toLowerCase(Locale.ROOT).contains(wanted));
		}
		List<Visit> found = store.visits(bac, from, to, filter);
		JsonObject answer = new JsonObject();
		if (found.isEmpty()) {
			answer.addProperty("statusCode", CODE_NO_VISITS);
			answer.addProperty("message", "No service visits found");
		}
		answer.add("servicevisit", Call.GSON.toJsonTree(found));
		call.json(answer);
	}

	private static void error(Call call, String code, String message) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", code);
		answer.addProperty("message", message);
		call.json(answer);
	}
}
