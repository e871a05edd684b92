/*
 * Stand-in for the dealer backend that can't be had: the MPVI form definitions of the seed.
 */
package dealerbackend;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Expands the seed's "mpviForms" into the "formInfo" object of RETRIEVE_MPVI_FORM:
 * {@code {<locale>: {<formId>: {"id", "sections": {<SECTION>: {"inspectionPoints": {<POINT>:
 * {"displayName", "subInspectionValues": [{"store", "display"}], "inspectionCodes": [...]}}}}}}}}.
 * <p>
 * In the seed a form lists its locales once; a point names a value list of "valueLists" and a code
 * prefix: its inspection codes are prefix + the value's "code" ("" for values without one), one per
 * value in order, unless the point lists "codes" itself. Texts are a string or {"en": ..., "fr": ...}.
 */
final class MpviForms {

	private MpviForms() {
	}

	/** Builds formInfo, checking each point against the app's code rule. */
	static JsonObject formInfo(JsonObject valueLists, JsonArray forms) {
		JsonObject formInfo = new JsonObject();
		for (JsonElement element : forms) {
			JsonObject form = element.getAsJsonObject();
			String id = form.get("id").getAsString();
			for (JsonElement locale : form.getAsJsonArray("locales")) {
				String language = Store.language(locale.getAsString());
				JsonObject sections = new JsonObject();
				for (Map.Entry<String, JsonElement> section : form.getAsJsonObject("sections").entrySet()) {
					JsonObject points = new JsonObject();
					for (Map.Entry<String, JsonElement> point : section.getValue().getAsJsonObject().entrySet()) {
						String where = id + "/" + section.getKey() + "/" + point.getKey();
						points.add(point.getKey(), point(where, point.getValue().getAsJsonObject(), valueLists, language));
					}
					JsonObject sectionObject = new JsonObject();
					sectionObject.add("inspectionPoints", points);
					sections.add(section.getKey(), sectionObject);
				}
				JsonObject formObject = new JsonObject();
				formObject.addProperty("id", id);
				formObject.add("sections", sections);
				if (!formInfo.has(locale.getAsString()))
					formInfo.add(locale.getAsString(), new JsonObject());
				formInfo.getAsJsonObject(locale.getAsString()).add(id, formObject);
			}
		}
		return formInfo;
	}

	private static JsonObject point(String where, JsonObject seed, JsonObject valueLists, String language) {
		JsonArray values = new JsonArray();
		JsonArray codes = new JsonArray();
		String prefix = Call.text(seed, "code");
		if (seed.has("values")) {
			JsonArray list = valueLists.getAsJsonArray(seed.get("values").getAsString());
			if (list == null)
				throw new IllegalStateException("Seed: unknown value list in " + where);
			for (JsonElement element : list) {
				JsonObject value = element.getAsJsonObject();
				JsonObject sub = new JsonObject();
				sub.addProperty("store", Call.text(value, "store"));
				sub.addProperty("display", Store.localized(value.get("display"), language));
				values.add(sub);
				codes.add(value.has("code") ? prefix + Call.text(value, "code") : "");
			}
		}
		if (seed.has("codes"))
			codes = seed.getAsJsonArray("codes").deepCopy();
		// MPVIFormsByID.getInspectionCodeForValue reads codes[0] for Y/R and codes[i] for the i-th value.
		boolean firstIsZero = codes.size() > 0 && "0".equals(codes.get(0).getAsString());
		if (codes.size() == 0 || (!firstIsZero && codes.size() < values.size()))
			throw new IllegalStateException("Seed: " + where + " needs one inspection code per value");
		JsonObject point = new JsonObject();
		point.addProperty("displayName", Store.localized(seed.get("displayName"), language));
		point.add("subInspectionValues", values);
		point.add("inspectionCodes", codes);
		return point;
	}
}
