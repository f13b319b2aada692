/*
 * Immutable pair of a name and a zone, both set once in the constructor. Neither is checked, so a
 * null or unknown zone reaches whoever reads it.
 */
package com.zendevo.foscamnvr.model;

/**
 * A country or region offered for registration: its name in the language the list was fetched
 * in, and the cloud zone ("cn" or "com", as EFosCloudZone.getValue()) its accounts live in.
 */
public class RegisterCountry {
	private String countryName;
	private String zone;

	public RegisterCountry(String countryName, String zone) {
		this.countryName = countryName;
		this.zone = zone;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getZone() {
		return zone;
	}
}
