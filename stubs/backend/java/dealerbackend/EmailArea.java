/*
 * Stand-in for the dealer backend that can't be had: e-mailing an MPVI report or a maintenance
 * menu to the customer (EMAIL). Instead of sending mail it keeps each mail in an outbox.
 */
package dealerbackend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * POST /email/mpvi ({MPVIId, ToAddress, PersonalizedMessage, preferredEmailLocale}) and POST
 * /email/menu ({customerMenuID, toAddress, personalizedMessage, preferredEmailLocale}) put a
 * {@link Mail} in the outbox when the session's dealer has that MPVI or menu, and answer 70304 or
 * 25014; an unknown id gets the code the retrieve of that id answers (71012, 25013) and nothing
 * is sent.
 */
public final class EmailArea {

	/** Answered when the MPVI report was sent. */
	static final String CODE_MPVI_SENT = "70304";
	/** Answered when the menu was sent. */
	static final String CODE_MENU_SENT = "25014";

	/**
	 * One mail sent.
	 *
	 * @param kind "mpvi" or "menu"
	 * @param id the MPVIId or customerMenuID
	 * @param to the address
	 * @param message the personalized message
	 * @param locale the preferred e-mail locale (e.g. "en_US", "fr_CA")
	 * @param sender the uid of the session user
	 */
	public record Mail(String kind, String id, String to, String message, String locale, String sender) {
	}

	private final Store store;
	private final MpviArea mpvis;
	private final List<Mail> outbox = Collections.synchronizedList(new ArrayList<>());

	EmailArea(Store store, MpviArea mpvis) {
		this.store = store;
		this.mpvis = mpvis;
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.post("/email/mpvi", this::emailMpvi);
		backend.post("/email/menu", this::emailMenu);
	}

	/** The mails sent so far, oldest first (a copy). */
	List<Mail> outbox() {
		synchronized (outbox) {
			return List.copyOf(outbox);
		}
	}

	private void emailMpvi(Call call) throws IOException {
		JsonObject body = call.body();
		String id = Call.text(body, "MPVIId");
		if (mpvis.find(id, Store.normalizeBac(call.user().bac())) == null) {
			answer(call, MpviArea.CODE_NOT_FOUND, "MPVI " + id + " was not found");
			return;
		}
		outbox.add(new Mail("mpvi", id, Call.text(body, "ToAddress"), Call.text(body, "PersonalizedMessage"),
				Call.text(body, "preferredEmailLocale"), call.user().uid()));
		answer(call, CODE_MPVI_SENT, "The inspection report was sent to " + Call.text(body, "ToAddress"));
	}

	private void emailMenu(Call call) throws IOException {
		JsonObject body = call.body();
		String id = Call.text(body, "customerMenuID");
		JsonObject menu = store.customerMenu(id);
		if (menu == null || !Call.text(menu, "bac").equals(Store.normalizeBac(call.user().bac()))) {
			answer(call, MenuArea.CODE_UNKNOWN_MENU, "The menu " + id + " was not found");
			return;
		}
		outbox.add(new Mail("menu", id, Call.text(body, "toAddress"), Call.text(body, "personalizedMessage"),
				Call.text(body, "preferredEmailLocale"), call.user().uid()));
		answer(call, CODE_MENU_SENT, "The menu was sent to " + Call.text(body, "toAddress"));
	}

	private static void answer(Call call, String code, String message) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", code);
		answer.addProperty("message", message);
		call.json(answer);
	}
}
