/*
 * Stand-in for the dealer backend that can't be had: reference data, YMM and MPVI forms.
 */
package dealerbackend;

import java.io.IOException;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * Reference data the app caches after login: POST /ymm answers the YMM catalogue with fuel type
 * texts in the request's locale; POST /mpviform answers the MPVI form definitions of all locales
 * (statusCode 70006; the app picks its own locale).
 */
final class ReferenceDataArea {

	private final Store store;

	ReferenceDataArea(Store store) {
		this.store = store;
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.post("/ymm", this::ymm);
		backend.post("/mpviform", this::mpviForm);
	}

	/** {"ymmList": [{year, make, model, fuelType, syskey}], "fuelTypeDescriptions": {store: text}}. */
	private void ymm(Call call) throws IOException {
		String locale = Call.text(call.body(), "locale");
		if (locale.isEmpty())
			locale = call.user().languageCd();
		JsonObject texts = new JsonObject();
		for (Map.Entry<String, String> entry : store.fuelTypeDescriptions(locale).entrySet())
			texts.addProperty(entry.getKey(), entry.getValue());
		JsonObject answer = new JsonObject();
		answer.add("ymmList", Call.GSON.toJsonTree(store.ymmList()));
		answer.add("fuelTypeDescriptions", texts);
		call.json(answer);
	}

	/** {"statusCode": "70006", "message", "formInfo": {locale: {formId: {id, sections}}}}. */
	private void mpviForm(Call call) throws IOException {
		call.body();
		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", "70006");
		answer.addProperty("message", "MPVI forms retrieved");
		answer.add("formInfo", store.formInfo());
		call.json(answer);
	}
}
