/*
 * Stand-in for the dealer backend that can't be had: the PDF documents of an MPVI, a maintenance
 * menu and a vehicle dashboard that the app views and prints (PrintPDFTask).
 */
package dealerbackend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * POST /print/mpvi ({MPVIId}), /print/menu ({customerMenuID}) and /print/dashboard ({vin,
 * currentMileage, lastName, roNumber, serviceVisitId}) answer a PDF (PDFBox) written from what the
 * backend holds: the MPVI's points, ASRs, damage and notes; the menu's items with the customer's
 * choices; the vehicle, the visit and the dashboard's alerts and warranties. An MPVI or menu that
 * the session's dealer does not have gets HTTP 404 (the app saves any answer as the PDF).
 */
final class PdfArea {

	/** PDFBox warns at every font that standard Helvetica is drawn with its bundled substitute: quieted. */
	private static final Logger FONT_LOG = Logger.getLogger(PDType1Font.class.getName());

	static {
		FONT_LOG.setLevel(Level.SEVERE);
	}

	private static final float MARGIN = 50;
	private static final float LEADING = 15;

	private final Store store;
	private final MpviArea mpvis;
	private final MenuCatalog catalog;
	private final JsonObject dashboards;

	PdfArea(Store store, MpviArea mpvis) throws IOException {
		this.store = store;
		this.mpvis = mpvis;
		this.catalog = MenuCatalog.load();
		try (InputStream in = PdfArea.class.getResourceAsStream("dashboards.json")) {
			if (in == null)
				throw new IOException("dealerbackend/dashboards.json is not on the class path");
			dashboards = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.post("/print/mpvi", this::mpvi);
		backend.post("/print/menu", this::menu);
		backend.post("/print/dashboard", this::dashboard);
	}

	private void mpvi(Call call) throws IOException {
		String id = Call.text(call.body(), "MPVIId");
		JsonObject mpvi = mpvis.find(id, Store.normalizeBac(call.user().bac()));
		if (mpvi == null) {
			call.fail(404, "MPVI " + id + " was not found");
			return;
		}
		List<String> lines = new ArrayList<>();
		lines.add("MPVI " + id + "   Date " + Call.text(mpvi, "mpviDate") + "   Status " + Call.text(mpvi, "mpviStatus"));
		lines.add("VIN " + Call.text(mpvi, "vin") + "   " + vehicle(Call.text(mpvi, "vin")));
		lines.add("Tag " + Call.text(mpvi, "tagNo") + "   Licence " + Call.text(mpvi, "licenseNo"));
		lines.add("");
		lines.add("Inspection results");
		for (JsonObject point : objects(mpvi.getAsJsonArray("points")))
			lines.add("  " + Call.text(point, "section") + " - " + Call.text(point, "name") + ": "
					+ colour(Call.text(point, "inspectionValue")) + " " + Call.text(point, "subInspectionValue"));
		lines.add("Recommended services");
		for (JsonObject asr : objects(mpvi.getAsJsonArray("asrList")))
			lines.add("  " + Call.text(asr, "itemDescription") + "  " + Call.text(asr, "opCode") + "  " + Call.text(asr, "laborTime")
					+ " h  $" + Call.text(asr, "laborPrice") + "  " + decision(Call.text(asr, "itemAccepted"), Call.text(asr, "declinedReason")));
		lines.add("Vehicle damage");
		for (JsonObject damage : objects(mpvi.getAsJsonArray("damageList")))
			lines.add("  " + Call.text(damage, "damageSecCode") + " " + Call.text(damage, "damageSecTitle") + ": "
					+ Call.text(damage, "damageTypes") + " " + Call.text(damage, "damageSecNotes"));
		lines.add("Notes: " + Call.text(mpvi, "mpviNotes"));
		call.pdf(document("Multi-Point Vehicle Inspection", lines));
	}

	private void menu(Call call) throws IOException {
		String id = Call.text(call.body(), "customerMenuID");
		JsonObject menu = store.customerMenu(id);
		if (menu == null || !Call.text(menu, "bac").equals(Store.normalizeBac(call.user().bac()))) {
			call.fail(404, "Menu " + id + " was not found");
			return;
		}
		List<String> lines = new ArrayList<>();
		lines.add("Menu " + id + "   Presented " + Call.text(menu, "menuPresentedDate") + "   Status " + Call.text(menu, "menuStatus"));
		lines.add("Customer " + Call.text(menu, "lastName") + "   RO " + Call.text(menu, "roNumber"));
		lines.add("VIN " + Call.text(menu, "vin") + "   " + (Call.text(menu, "year") + " " + Call.text(menu, "make") + " "
				+ Call.text(menu, "model")).trim() + "   Mileage " + Call.text(menu, "currentMileage"));
		lines.add("");
		lines.add("Services");
		for (JsonObject item : objects(menu.get("custAcceptMenuList"))) {
			JsonObject entry = catalog.entry(Call.text(item, "menuId"));
			String name = entry == null ? Call.text(item, "menuId") : Call.text(entry, "packageName");
			String accepted = Call.text(item, "isAccepted");
			lines.add("  " + name + "  " + Call.text(item, "menuOpCode") + "  $" + Call.text(item, "menuPrice") + "  "
					+ decision(accepted.equals("true") ? "Y" : accepted.equals("false") ? "N" : "", Call.text(item, "declinedReason")));
		}
		for (JsonObject item : objects(menu.get("additionaldrsServiceItemList")))
			lines.add("  " + Call.text(item, "itemDescription") + "  " + Call.text(item, "opCode") + "  $" + Call.text(item, "laborPrice")
					+ "  " + decision(Call.text(item, "itemAccepted"), Call.text(item, "declinedReason")));
		call.pdf(document("Maintenance Menu", lines));
	}

	private void dashboard(Call call) throws IOException {
		JsonObject body = call.body();
		String vin = Call.text(body, "vin").trim();
		JsonObject seed = dashboards.has(vin) ? dashboards.getAsJsonObject(vin) : new JsonObject();
		List<String> lines = new ArrayList<>();
		lines.add("VIN " + vin + "   " + vehicle(vin) + "   Mileage " + Call.text(body, "currentMileage"));
		lines.add("Customer " + Call.text(body, "lastName") + "   RO " + Call.text(body, "roNumber"));
		for (Visit visit : store.visits())
			if (visit.bac().equals(Store.normalizeBac(call.user().bac())) && visit.serviceVisitId.equals(Call.text(body, "serviceVisitId")))
				lines.add("Visit " + visit.serviceVisitId + "   Inspection " + visit.mpvitId + " " + visit.mpvitStatus + "   Menu "
						+ visit.menuID + " " + visit.menuStatus);
		lines.add("");
		lines.add("Alerts");
		for (JsonObject alert : objects(seed.get("actionAlert")))
			lines.add("  " + Call.text(alert, "displayAlertDate") + "  " + Call.text(alert, "description"));
		lines.add("Warranties");
		for (JsonObject warranty : objects(seed.get("warranty")))
			lines.add("  " + Call.text(warranty, "warrantyTypeDescription") + "  " + Call.text(warranty, "warrantyStatus") + "  "
					+ Call.text(warranty, "displayWarrantyExpirationDate"));
		call.pdf(document("Vehicle Dashboard", lines));
	}

	/** "year make model" of a known VIN, else "". */
	private String vehicle(String vin) {
		Store.Vehicle vehicle = store.vehicle(vin);
		return vehicle == null ? "" : vehicle.year() + " " + vehicle.make() + " " + vehicle.model();
	}

	private static String colour(String value) {
		return Map.of("G", "Green", "Y", "Yellow", "R", "Red").getOrDefault(value, value);
	}

	/** An item's decision: "Y" accepted, "N" declined with its reason, else not decided. */
	private static String decision(String accepted, String reason) {
		return accepted.equalsIgnoreCase("Y") ? "Accepted" : accepted.equalsIgnoreCase("N") ? ("Declined " + reason).trim() : "Not decided";
	}

	/** A Letter-size document with the title and the lines in Helvetica, on as many pages as they need. */
	static byte[] document(String title, List<String> lines) throws IOException {
		PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
		PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			document.getDocumentInformation().setTitle(title);
			List<String> all = new ArrayList<>(lines);
			all.add(0, title);
			int perPage = (int) ((PDRectangle.LETTER.getHeight() - 2 * MARGIN) / LEADING);
			for (int first = 0; first < all.size(); first += perPage) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				document.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(document, page)) {
					text.beginText();
					text.setLeading(LEADING);
					text.newLineAtOffset(MARGIN, PDRectangle.LETTER.getHeight() - MARGIN);
					for (int i = first; i < Math.min(all.size(), first + perPage); i++) {
						text.setFont(i == 0 ? bold : font, i == 0 ? 16 : 10);
						text.showText(printable(all.get(i)));
						text.newLine();
					}
					text.endText();
				}
			}
			document.save(out);
			return out.toByteArray();
		}
	}

	/** The text with control characters as spaces and characters outside Latin-1 as "?" (Helvetica's WinAnsi encoding). */
	private static String printable(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray())
			out.append(Character.isISOControl(c) ? ' ' : c > 0xFF ? '?' : c);
		return out.toString();
	}

	private static List<JsonObject> objects(JsonElement list) {
		List<JsonObject> objects = new ArrayList<>();
		if (list instanceof JsonArray array)
			for (JsonElement element : array)
				if (element.isJsonObject())
					objects.add(element.getAsJsonObject());
		return objects;
	}
}
