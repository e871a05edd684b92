/*
 * Stand-in for the dealer backend that can't be had: the calls under /appointments/ (so far E3).
 */
package dealerbackend;

import java.io.IOException;

import com.google.gson.JsonObject;

/**
 * The appointments service (URL base /appointments/). So far only the dealer's deployment mode:
 * GET /appointments/bac/{bac}/deploymentmode?format=json → {"mode": ...}, HTTP 404 for an unknown
 * dealer. The appointment list and updates (E16-E20) will go here too.
 */
final class AppointmentsArea {

	private final Store store;

	AppointmentsArea(Store store) {
		this.store = store;
	}

	/** Registers the routes of this area. */
	void register(DealerBackend backend) {
		backend.get("/appointments/bac/{bac}/deploymentmode", this::deploymentMode);
	}

	/** E3: the deployment mode of the dealer of the path's BAC (leading zeros ignored). */
	private void deploymentMode(Call call) throws IOException {
		Store.Dealer dealer = store.dealer(call.pathParam("bac"));
		if (dealer == null) {
			call.fail(404, "Unknown dealer");
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("mode", dealer.deploymentMode());
		call.json(answer);
	}
}
