/*
 * Builds the request object for saving an inspection by copying the visit's header values out of
 * SharedPreferences once, at construction. The constructor reads two preference files: the one
 * named by R.string.sharedPrefKey for visit, customer, vehicle and completion data, and the one
 * named by R.string.sharedPrefKeyLog for the app language. Stored last name, first name and
 * licence go through EncryptionUtil.decryptNew before being kept. Damage flags, vehicle type and
 * status go through handleNA, so a stored "NA" becomes an empty string. The object only exposes
 * getters, so it must be built after the preferences hold the current visit, and a later change to
 * the preferences is not reflected.
 */
package com.gm.mpvi.services.save.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.R;

/**
 * Holds one inspection's save payload; most item and tire fields are not touched by the
 * constructor and stay null, while the header fields below are filled from preferences.
 */
public class MPVISaveRequest {

	/**
	 * Parsed from a stored string; 0 when that string is missing or empty, for example a stored
	 * "45210" becomes 45210L.
	 */
	private long currentMileage ;
	private String remOilLifePercent;
	private String engineOil;
	private String brakeFluid;
	private String transmission;
	private String coolantRecoverReservoir;
	private String powerSteering;
	private String windsheildWasher ;
	private String frontLeftBrakeLinings;
	private String frontRightBrakeLinings;
	private String rearLeftBrakeLinings;
	private String rearRightBrakeLinings;
	private String lowestFrontLining ;
	private String lowestRearLining ;
	private String fuelSystemCheck ;
	private String engineCoolingCheck;
	private String engineTransmissioncheck;
	private String breakSystem ;
	private String shocksandstrutsCheck;
	private String beltsCheck;
	private String hosesCheck;
	private String engineAirFilterCheck;
	private String steeringComponentsCheck;
	private String cvDriveAxleCheck;
	private String exhaustcomponentsCheck;
	private String bodyComponentsLubrication;
	private String restraintSystemComponentCheck;
	private String chassiscomponentsCheck;
	private String evaporativecontrolsystemCheck;
	private String passengercompairfilterCheck;
	/**
	 * Explicitly null, which is the same value the other unassigned String fields already start
	 * with.
	 */
	private String driveaxleCheck = null;
	private String onStarActive;
	private String enrolledDMN;
	private String enrolledOVD;
	private String serviceHistCheck ;
	private String notAppOil;
	private String additionalChecks;
	private String notAppRemOilLife ;
	private String remOilLife;
	private String resetRemOilLife;
	private String rotationNeeded;
	private String alignmentNeeded;
	private String balanceNeeded;
	private String windshieldCondition;
	private String cracksPresent;
	private String chipsPresent;
	private String wiperLeft;
	private String wiperRight;
	private String wiperBlades;
	private String frontLeftTire;
	private String frontDriverPSI;
	private String rearDriverPSI;
	private String frontPassengerPSI;
	private String rearPassengerPSI;
	private String frontDriverPSIfinal;
	private String rearDriverPSIfinal;
	private String frontRightTire;
	private String frontPassengerPSIfinal;
	private String rearPassengerPSIfinal;
	private String frontLeftDamage;
	private String rearLeftDamage;
	private String frontRightDamage;
	private String rearRightDamage;
	private String rearWiper;
	private String batteryCondition;
	private String cablesConditions;
	private String exteriorLights;
	private String airConditioningPerf;
	private String rearLeftTire;
	private String rearRightTire;
	private String mpviNotes;
	private String serviceVisitId;
	private String mpviId;
	private String custDeclinedDamaged;
	private String lastName;
	private String firstName;
	private String email;
	private String homePhone1;
	private String roNumber;
	private String mpviDate;
	private String tagNo;
	private String licenceNo;
	private String visibleDamage;
	private String vehicleType;
	private String noVisibleDamage;
	private String vehicleDamageType;
	private String mpviStatus;
	/**
	 * version and serviceConsumerId are fixed literals written by the constructor and do not
	 * depend on any stored preference.
	 */
	private String version;
	private String serviceConsumerId;
	/**
	 * Comes from the language preference file rather than the visit file, with "en_US" when no
	 * language was stored.
	 */
	private String locale;
	private String checkBattery;
	private String checkTires;
	private String checkBreaks;
	private String checkFluids;
	private String vin;
	private String changeEngineOilFilter;
	/**
	 * True only when the visit preferences hold true under the completeWasClicked key; a missing
	 * key counts as false.
	 */
	private boolean completeMPVI;

	/**
	 * Fills the header fields from preferences; keys that are missing fall back to the defaults
	 * given in each getString call, mostly an empty string.
	 */
	public MPVISaveRequest(Context ctx) {
		SharedPreferences spf = ctx.getSharedPreferences(ctx.getString(R.string.sharedPrefKey),
				Context.MODE_PRIVATE);

		version = "5";
		serviceConsumerId = "MITMOv0.11";
		// The branch just copies the stored boolean into completeMPVI, so a missing key leaves it
		// false.
		if (spf.getBoolean(ctx.getString(R.string.completeWasClicked), false)) {
			completeMPVI = true;
		} else {
			completeMPVI = false;
		}
		// A second preference file is opened here, so the language lookup is independent of the
		// visit data read from spf.
		SharedPreferences appLangPref = ctx.getSharedPreferences(ctx.getString(R.string.sharedPrefKeyLog),
				Context.MODE_PRIVATE);
		locale = appLangPref.getString(ctx.getString(R.string.sharedAppLang), "en_US");
		// Identifiers, notes, date and tag are copied as stored, with no decryption and no "NA"
		// handling.
		serviceVisitId = spf.getString(ctx.getString(R.string.spfSrvVisId), "");
		mpviId = spf.getString(ctx.getString(R.string.spfMPVIId), "");
		mpviNotes = spf.getString(ctx.getString(R.string.spfmpviNotes), "");
		mpviDate = spf.getString(ctx.getString(R.string.spfDate), "");
		tagNo = spf.getString(ctx.getString(R.string.spfTag), "");
		// The stored licence value is passed to decryptNew; when the key is missing, decryptNew
		// receives an empty string.
		licenceNo = EncryptionUtil.decryptNew(spf.getString(ctx.getString(R.string.spfLicense), ""));
		// visibleDamage is filled from the value stored under the spfNoVisibleDamage key (default
		// "N"); the noVisibleDamage field itself is not assigned by this constructor.
		visibleDamage = handleNA(spf.getString(ctx.getString(R.string.spfNoVisibleDamage), "N"));
		vehicleType = handleNA(spf.getString(ctx.getString(R.string.spfVehicleType), ""));
		// Defaults to "N" when nothing was stored, and "NA" in any letter case becomes "".
		custDeclinedDamaged = handleNA(spf.getString(ctx.getString(R.string.spfCustDeclinedDamaged), "N"));

		vin = spf.getString(ctx.getString(R.string.spfVin), "");
		serviceHistCheck = spf.getString(ctx.getString(R.string.spfserviceHistCheck), "");
		// Last and first names are stored encrypted and decrypted here, while email and phone are
		// copied as stored.
		lastName = EncryptionUtil.decryptNew(spf.getString(ctx.getString(R.string.spfLastName), ""));
		firstName = EncryptionUtil.decryptNew(spf.getString(ctx.getString(R.string.spfFName), ""));
		email = spf.getString(ctx.getString(R.string.spfCustEmail), "");
		homePhone1 = spf.getString(ctx.getString(R.string.spfCustPhone1), "");
		// The empty check keeps Long.parseLong from seeing "" (missing key), which would throw; a
		// non-empty value that is not a whole number still throws NumberFormatException out of
		// this constructor. The value is read from preferences twice, once for the check and once
		// for parsing.
		if (spf.getString(ctx.getString(R.string.spfMiles), "").length() > 0) {
			currentMileage = Long.parseLong(spf.getString(ctx.getString(R.string.spfMiles), ""));
		} else {
			currentMileage = 0;
		}

		roNumber = spf.getString(ctx.getString(R.string.spfRepOrd), "");
		// Status passes through handleNA, so a stored "NA" is sent as an empty string.
		mpviStatus = handleNA(spf.getString(ctx.getString(R.string.spfMpviStatus), ""));
	}

	public long getCurrentMileage() {
		return currentMileage;
	}


	public String getServiceConsumerId() {
		return serviceConsumerId;
	}

	public String getVersion() {
		return version;
	}

	public String getVin() {
		return vin;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getEmail() {
		return email;
	}

	public String getHomePhone1() {
		return homePhone1;
	}

	public String getRoNumber() {
		return roNumber;
	}

	public String getTagNo() {
		return tagNo;
	}

	public String getLicenceNo() {
		return licenceNo;
	}

	public String getMpviDate() {
		return mpviDate;
	}

	public String getOnStarActive() {
		return onStarActive;
	}

	public String getEnrolledDMN() {
		return enrolledDMN;
	}

	public String getEnrolledOVD() {
		return enrolledOVD;
	}

	public String getRemOilLife() {
		return remOilLife;
	}

	public String getRemOilLifePercent() {
		return remOilLifePercent;
	}
	
	public String getAirConditioningPerf() {
		return airConditioningPerf;
	}

	public String getExteriorLights() {
		return exteriorLights;
	}

	public String getNotAppRemOilLife() {
		return notAppRemOilLife;
	}

	public String getResetRemOilLife() {
		return resetRemOilLife;
	}

	public String getRotationNeeded() {
		return rotationNeeded;
	}

	public String getAlignmentNeeded() {
		return alignmentNeeded;
	}

	public String getBalanceNeeded() {
		return balanceNeeded;
	}

	public String getWindshieldCondition() {
		return windshieldCondition;
	}

	public String getCracksPresent() {
		return cracksPresent;
	}

	public String getChipsPresent() {
		return chipsPresent;
	}

	public String getWiperLeft() {
		return wiperLeft;
	}

	public String getFrontLeftTire() {
		return frontLeftTire;
	}

	public String getFrontDriverPSI() {
		return frontDriverPSI;
	}

	public String getRearDriverPSI() {
		return rearDriverPSI;
	}

	public String getFrontPassengerPSI() {
		return frontPassengerPSI;
	}

	public String getRearPassengerPSI() {
		return rearPassengerPSI;
	}

	public String getFrontDriverPSIfinal() {
		return frontDriverPSIfinal;
	}

	public String getRearDriverPSIfinal() {
		return rearDriverPSIfinal;
	}

	public String getWiperRight() {
		return wiperRight;
	}

	public String getFrontRightTire() {
		return frontRightTire;
	}

	public String getFrontPassengerPSIfinal() {
		return frontPassengerPSIfinal;
	}

	public String getRearPassengerPSIfinal() {
		return rearPassengerPSIfinal;
	}

	public String getFrontLeftDamage() {
		return frontLeftDamage;
	}

	public String getRearLeftDamage() {
		return rearLeftDamage;
	}

	public String getFrontRightDamage() {
		return frontRightDamage;
	}

	public String getRearRightDamage() {
		return rearRightDamage;
	}

	public String getRearWiper() {
		return rearWiper;
	}

	public String getBatteryCondition() {
		return batteryCondition;
	}

	public String getCablesConditions() {
		return cablesConditions;
	}

	public String getRearLeftTire() {
		return rearLeftTire;
	}

	public String getRearRightTire() {
		return rearRightTire;
	}

	public String getMpviNotes() {
		return mpviNotes;
	}

	public String getServiceVisitId() {
		return serviceVisitId;
	}

	public String getMpviId() {
		return mpviId;
	}

	public String getServiceHistCheck() {
		return serviceHistCheck;
	}

	public String getEngineOil() {
		return engineOil;
	}

	public String getBrakeFluid() {
		return brakeFluid;
	}

	public String getTransmission() {
		return transmission;
	}

	public String getCoolantRecoverReservoir() {
		return coolantRecoverReservoir;
	}

	public String getPowerSteering() {
		return powerSteering;
	}

	public String getWindsheildWasher() {
		return windsheildWasher;
	}

	public String getFrontLeftBrakeLinings() {
		return frontLeftBrakeLinings;
	}

	public String getFrontRightBrakeLinings() {
		return frontRightBrakeLinings;
	}

	public String getRearLeftBrakeLinings() {
		return rearLeftBrakeLinings;
	}

	public String getRearRightBrakeLinings() {
		return rearRightBrakeLinings;
	}

	public String getLowestFrontLining() {
		return lowestFrontLining;
	}

	public String getLowestRearLining() {
		return lowestRearLining;
	}

	public String getBreakSystem() {
		return breakSystem;
	}

	public String getFuelSystemCheck() {
		return fuelSystemCheck;
	}

	public String getEngineCoolingCheck() {
		return engineCoolingCheck;
	}

	public String getEngineTransmissioncheck() {
		return engineTransmissioncheck;
	}

	public String getShocksandstrutsCheck() {
		return shocksandstrutsCheck;
	}

	public String getBeltsCheck() {
		return beltsCheck;
	}

	public String getHosesCheck() {
		return hosesCheck;
	}

	public String getEngineAirFilterCheck() {
		return engineAirFilterCheck;
	}

	public String getSteeringComponentsCheck() {
		return steeringComponentsCheck;
	}

	public String getCvDriveAxleCheck() {
		return cvDriveAxleCheck;
	}

	public String getExhaustcomponentsCheck() {
		return exhaustcomponentsCheck;
	}

	public String getBodyComponentsLubrication() {
		return bodyComponentsLubrication;
	}

	public String getRestraintSystemComponentCheck() {
		return restraintSystemComponentCheck;
	}

	public String getChassiscomponentsCheck() {
		return chassiscomponentsCheck;
	}

	public String getEvaporativecontrolsystemCheck() {
		return evaporativecontrolsystemCheck;
	}

	public String getPassengercompairfilterCheck() {
		return passengercompairfilterCheck;
	}

	public String getDriveaxleCheck() {
		return driveaxleCheck;
	}

	public String getCustDeclinedDamaged() {
		return custDeclinedDamaged;
	}

	public String getNoVisibleDamage() {
		return noVisibleDamage;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public String getVisibleDamage() {
		return visibleDamage;
	}

	public String getVehicleDamageType() {
		return vehicleDamageType;
	}

	/**
	 * Returns "" when the value equals "NA" ignoring case ("na", "Na" and "NA" all match) and
	 * returns every other value unchanged, so "N" stays "N" and "" stays "". A null argument
	 * throws NullPointerException at the equalsIgnoreCase call.
	 */
	public String handleNA(String value) {
		String newValue = value;
		if (value.equalsIgnoreCase("NA")) {
			newValue = "";
		}
		return newValue;
	}

}
