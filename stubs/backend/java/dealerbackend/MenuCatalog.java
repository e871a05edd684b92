/*
 * Stand-in for the dealer backend that can't be had: the maintenance menu catalogue, loaded from
 * dealerbackend/menus.json on the class path.
 */
package dealerbackend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The menu catalogue: plans per vehicle (syskey), each with its schedule selection lists,
 * vehicle exceptions, menus and additional items, and the rules that build a presented menu
 * (MENU_RESPONSE) from them for a mileage and the customer's choices. Menu ids
 * are unique in the catalogue; a schedule menu's id carries its milestone ("TRUCKGAS-SM@45000"),
 * so a saved menu can be rebuilt from its ids alone.
 */
final class MenuCatalog {

	/** A plan: the vehicles it serves and what it offers them. */
	record Plan(String id, List<String> syskeys, long intervalMiles, List<String> scheduleTypes, List<String> lastMaintTypes,
			String defaultScheduleType, JsonArray exceptions, List<JsonObject> menus, List<JsonObject> additionalItems) {
	}

	/** What the customer chose on the maintenance options screen (English keys), and the mileage. */
	record Choices(String lastMaintType, String scheduleType, String monthsSinceLastMaint, Set<String> exceptions, long mileage) {
	}

	private final JsonObject scheduleTypeDesc;
	private final JsonArray monthsSinceLastService;
	private final String defaultMonthsSinceLastService;
	private final JsonObject dealerCharges;
	private final List<Plan> plans = new ArrayList<>();
	private final Map<String, Plan> planOfMenu = new LinkedHashMap<>();

	/** Loads dealerbackend/menus.json from the class path. */
	static MenuCatalog load() throws IOException {
		try (InputStream in = MenuCatalog.class.getResourceAsStream("menus.json")) {
			if (in == null)
				throw new IOException("dealerbackend/menus.json is not on the class path");
			return new MenuCatalog(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
		}
	}

	private MenuCatalog(JsonObject seed) {
		scheduleTypeDesc = seed.getAsJsonObject("scheduleTypeDesc");
		monthsSinceLastService = seed.getAsJsonArray("monthsSinceLastService");
		defaultMonthsSinceLastService = Call.text(seed, "defaultMonthsSinceLastService");
		dealerCharges = seed.getAsJsonObject("dealerCharges");
		for (JsonElement e : seed.getAsJsonArray("plans")) {
			JsonObject p = e.getAsJsonObject();
			Plan plan = new Plan(Call.text(p, "id"), strings(p.get("syskeys")), p.get("intervalMiles").getAsLong(),
					strings(p.get("scheduleTypes")), strings(p.get("lastMaintTypes")), Call.text(p, "defaultScheduleType"),
					p.getAsJsonArray("exceptions"), objects(p.get("menus")), objects(p.get("additionalItems")));
			for (String type : plan.scheduleTypes())
				require(scheduleTypeDesc.has(type), "a text for schedule type " + type);
			for (String type : plan.lastMaintTypes())
				require(scheduleTypeDesc.has(type), "a text for maintenance type " + type);
			for (JsonObject menu : plan.menus())
				require(planOfMenu.put(Call.text(menu, "id"), plan) == null, "unique menu ids");
			plans.add(plan);
		}
	}

	private static List<String> strings(JsonElement array) {
		List<String> list = new ArrayList<>();
		if (array != null)
			for (JsonElement e : array.getAsJsonArray())
				list.add(e.getAsString());
		return list;
	}

	private static List<JsonObject> objects(JsonElement array) {
		List<JsonObject> list = new ArrayList<>();
		if (array != null)
			for (JsonElement e : array.getAsJsonArray())
				list.add(e.getAsJsonObject());
		return list;
	}

	private static void require(boolean condition, String what) {
		if (!condition)
			throw new IllegalStateException("Seed (dealerbackend/menus.json) lacks " + what);
	}

	/** The plan serving a syskey, or null. */
	Plan plan(String syskey) {
		for (Plan plan : plans)
			if (plan.syskeys().contains(syskey))
				return plan;
		return null;
	}

	/** The plan holding a menu id (with or without its "@milestone"), or null. */
	Plan planOfMenu(String menuId) {
		return planOfMenu.get(menuId.split("@")[0]);
	}

	/** The English key of a schedule or maintenance type shown in any language; the text itself if none. */
	String english(String label) {
		for (Map.Entry<String, JsonElement> type : scheduleTypeDesc.entrySet())
			for (String language : new String[] { "en", "fr", "es" })
				if (Store.localized(type.getValue(), language).equalsIgnoreCase(label.trim()))
					return type.getKey();
		return label;
	}

	/** The dealer's fees ({miscellaneousFeesCap, miscellaneousFees}), or "" for a dealer without any. */
	JsonElement dealerCharges(String bac) {
		JsonObject charges = dealerCharges.getAsJsonObject(Store.normalizeBac(bac));
		return charges == null ? new JsonPrimitive("") : charges.deepCopy();
	}

	/**
	 * MAINT_MENU's scheduleSelection for a plan: its schedule types (English keys) or maintenance
	 * types (in the locale's language, as the app shows and sends them back), the texts of these
	 * types, the defaults and the months-since list.
	 */
	JsonObject scheduleSelection(Plan plan, String locale) {
		String language = Store.language(locale);
		JsonObject texts = new JsonObject();
		JsonArray lastMaint = new JsonArray();
		for (String type : plan.scheduleTypes())
			texts.addProperty(type, Store.localized(scheduleTypeDesc.get(type), language));
		for (String type : plan.lastMaintTypes()) {
			texts.addProperty(type, Store.localized(scheduleTypeDesc.get(type), language));
			lastMaint.add(Store.localized(scheduleTypeDesc.get(type), language));
		}
		JsonObject selection = new JsonObject();
		selection.add("scheduleType", Call.GSON.toJsonTree(plan.scheduleTypes()));
		selection.add("scheduleTypeDesc", texts);
		selection.addProperty("defaultScheduleType", plan.defaultScheduleType());
		selection.add("lastMaintType", lastMaint);
		selection.add("monthsSinceLastServiceList", monthsSinceLastService.deepCopy());
		selection.addProperty("defaultMonthsSinceLastService", defaultMonthsSinceLastService);
		return selection;
	}

	/**
	 * The menus a plan offers for these choices: presentMenuDetailList (schedule menus at the
	 * milestone, conditional menus whose conditions hold, CPCM groups), drsAlacarteServiceItemList
	 * (every DRS menu of the plan) and additionaldrsServiceItemList.
	 */
	JsonObject presentMenus(Plan plan, Choices choices) {
		long milestone = Math.max(1, (choices.mileage() + plan.intervalMiles() - 1) / plan.intervalMiles()) * plan.intervalMiles();
		JsonArray details = new JsonArray();
		for (JsonObject menu : plan.menus()) {
			if (menu.has("optional") || !applies(menu, choices))
				continue;
			JsonObject entry = entry(menu, milestone);
			if (entry != null)
				details.add(entry);
		}
		JsonArray additional = new JsonArray();
		for (JsonObject item : plan.additionalItems())
			if (applies(item, choices))
				additional.add(additionalEntry(item));
		JsonObject menus = new JsonObject();
		menus.add("presentMenuDetailList", details);
		menus.add("drsAlacarteServiceItemList", alacarte(plan));
		menus.add("additionaldrsServiceItemList", additional);
		return menus;
	}

	/** Whether a menu's or item's "when" conditions and "fromMiles" hold for the choices. */
	private static boolean applies(JsonObject offer, Choices choices) {
		if (offer.has("fromMiles") && choices.mileage() < offer.get("fromMiles").getAsLong())
			return false;
		JsonObject when = offer.getAsJsonObject("when");
		if (when == null)
			return true;
		return (!when.has("lastMaintType") || strings(when.get("lastMaintType")).contains(choices.lastMaintType()))
				&& (!when.has("scheduleType") || strings(when.get("scheduleType")).contains(choices.scheduleType()))
				&& (!when.has("monthsSinceLastMaint") || strings(when.get("monthsSinceLastMaint")).contains(choices.monthsSinceLastMaint()))
				&& (!when.has("exception") || choices.exceptions().contains(Call.text(when, "exception")));
	}

	/**
	 * A presentMenuDetailList entry of a catalogue menu id ("id" or "id@milestone"), or null when
	 * the id is unknown or a schedule has nothing due at the milestone.
	 */
	JsonObject entry(String menuId) {
		Plan plan = planOfMenu(menuId);
		if (plan == null)
			return null;
		String[] parts = menuId.split("@");
		for (JsonObject menu : plan.menus())
			if (Call.text(menu, "id").equals(parts[0]))
				try {
					return entry(menu, parts.length > 1 ? Long.parseLong(parts[1]) : 0);
				} catch (NumberFormatException e) {
					return null;
				}
		return null;
	}

	private static JsonObject entry(JsonObject menu, long milestone) {
		JsonObject entry = new JsonObject();
		String subType = Call.text(menu, "menuSubType");
		List<String> items = strings(menu.get("items"));
		String id = Call.text(menu, "id");
		String opCode = Call.text(menu, "menuOpCode");
		String price = Call.text(menu, "menuPrice");
		if (menu.has("schedule")) {
			BigDecimal sum = BigDecimal.ZERO;
			long largest = 0;
			for (JsonObject group : objects(menu.get("schedule"))) {
				long every = group.get("everyMiles").getAsLong();
				if (milestone <= 0 || milestone % every != 0)
					continue;
				items.addAll(strings(group.get("items")));
				sum = sum.add(new BigDecimal(Call.text(group, "menuPrice")));
				if (every > largest) {
					largest = every;
					opCode = Call.text(group, "menuOpCode");
				}
			}
			if (largest == 0)
				return null;
			id += "@" + milestone;
			price = sum.toPlainString();
			subType = subType.replace("{miles}", String.format(Locale.US, "%,d", milestone));
		}
		JsonArray config = new JsonArray();
		for (String item : items) {
			JsonObject line = new JsonObject();
			line.addProperty("serviceItemDesc", item);
			config.add(line);
		}
		entry.addProperty("menuId", id);
		entry.addProperty("menuType", Call.text(menu, "menuType"));
		entry.addProperty("menuSubType", subType);
		entry.addProperty("menuPrice", price);
		entry.addProperty("menuOpCode", opCode);
		entry.addProperty("cpcmEnabled", menu.has("cpcmEnabled") ? Call.text(menu, "cpcmEnabled") : "false");
		entry.addProperty("packageName", menu.has("packageName") ? Call.text(menu, "packageName") : subType);
		entry.addProperty("packageDesc", menu.has("packageDesc") ? Call.text(menu, "packageDesc") : String.join(", ", items));
		entry.add("serviceItemConfigList", config);
		return entry;
	}

	private static JsonObject alacarteEntry(JsonObject menu) {
		JsonObject entry = new JsonObject();
		entry.addProperty("menuId", Call.text(menu, "id"));
		entry.addProperty("packageName", Call.text(menu, "packageName"));
		entry.addProperty("menuLaborOpCode", Call.text(menu, "menuOpCode"));
		entry.addProperty("packageDesc", Call.text(menu, "packageDesc"));
		entry.addProperty("menuPrice", Call.text(menu, "menuPrice"));
		return entry;
	}

	/** An additionaldrsServiceItemList entry of a plan's item with this op code, or null. */
	JsonObject additionalEntry(Plan plan, String opCode) {
		for (JsonObject item : plan.additionalItems())
			if (Call.text(item, "opCode").equals(opCode))
				return additionalEntry(item);
		return null;
	}

	private static JsonObject additionalEntry(JsonObject item) {
		JsonObject entry = new JsonObject();
		for (String key : new String[] { "itemDescription", "opCode", "laborTime", "laborPrice" })
			entry.addProperty(key, Call.text(item, key));
		entry.addProperty("itemAccepted", "");
		return entry;
	}

	/** The DRS a la carte list of a plan (every DRS menu, offered or not). */
	JsonArray alacarte(Plan plan) {
		JsonArray alacarte = new JsonArray();
		for (JsonObject menu : plan.menus())
			if ("DRS".equals(Call.text(menu, "menuType")))
				alacarte.add(alacarteEntry(menu));
		return alacarte;
	}
}
