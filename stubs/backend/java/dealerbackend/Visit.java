/*
 * Stand-in for the dealer backend that can't be had: a service visit as the app reads it.
 */
package dealerbackend;

import java.util.ArrayList;
import java.util.List;

/**
 * A service visit (SERVICE_VISIT): the fields are the JSON keys the app's Gson mapping reads, all
 * text except {@link #mpviFormIds} and {@link #customer}, never null.
 */
public final class Visit {

	/** The customer block of a visit. */
	public static final class Customer {
		public String emailAddress = "";
		public String VIN = "";
		public String customerId = "";
		public String homePhone1 = "";
		public String custLName = "";
		public String custFName = "";
	}

	/** The dealer's BAC without leading zeros; not sent. */
	transient String bac = "";

	public String vin = "";
	public String ymm = "";
	public String vehicleYear = "";
	public String vehicleMake = "";
	public String vehicleModel = "";
	/** Numeric text (the app sorts by it as a number). */
	public String serviceVisitId = "";
	/** MM/dd/yyyy. */
	public String menuPresentedDate = "";
	public String roNumber = "";
	public String mpviStatus = "";
	public String mpvitStatus = "";
	public String mpvitId = "";
	public String menuID = "";
	public String menuStatus = "";
	public String menuStatusCd = "";
	/** Unique per visit (the app groups its list by it). */
	public String custVisitId = "";
	public String dmsFlag = "N";
	public String dashboardViewFlag = "N";
	public String consultantFName = "";
	public String consultantLName = "";
	public String consultantFullName = "";
	public String technicianName = "";
	public String technicianFName = "";
	public String technicianLName = "";
	public String custLName = "";
	public String custFName = "";
	public String custFullName = "";
	public String serviceUpdatedDate = "";
	public String declinedFlag = "N";
	public String cpcmFlag = "N";
	public String appointmentId = "";
	public String fuelType = "";
	public String sendToDMSFlag = "N";
	public String mileage = "";
	public String licenseNo = "";
	public String tagNumber = "";
	public String emailAddress = "";
	public String homePhone1 = "";
	public String customerId = "";
	public String gmVehicleFlag = "Y";
	public String unpricedFlag = "N";
	public String GWM_Flag = "N";
	public List<String> mpviFormIds = new ArrayList<>();
	public Customer customer = new Customer();

	/** The dealer's BAC (leading zeros stripped). */
	public String bac() {
		return bac;
	}

	/** Takes the year, make, model, fuel type and GM flag of the vehicle. */
	void setVehicle(Store.Vehicle vehicle) {
		vehicleYear = vehicle.year();
		vehicleMake = vehicle.make();
		vehicleModel = vehicle.model();
		ymm = vehicle.year() + " " + vehicle.make() + " " + vehicle.model();
		fuelType = vehicle.fuelType();
		gmVehicleFlag = vehicle.gmVehicleFlag();
	}

	/** A deep copy (so callers cannot change the stored visit). */
	public Visit copy() {
		Visit copy = Call.GSON.fromJson(Call.GSON.toJsonTree(this), Visit.class);
		copy.bac = bac;
		return copy;
	}
}
