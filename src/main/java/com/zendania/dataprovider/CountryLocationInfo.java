/*
 * Gson target for the country and province lists. With no annotations, Gson maps by field name, so
 * the field names must match the JSON keys exactly. Country and Province are Serializable so they
 * can be put in intents or bundles.
 */
package com.zendania.dataprovider;

import java.io.Serializable;
import java.util.List;

/**
 * The countries and their provinces, read by Gson from the assets countryInfor.json and
 * englishcountry.json ({"countries":[{"countryname":..,"provinces":[{"provincename":..}]}]}).
 */
public class CountryLocationInfo {

	private List<Country> countries;

	public List<Country> getCountries() {
		return countries;
	}

	public static class Country implements Serializable {
		private static final long serialVersionUID = 1L;
		private String countryname;
		private List<Province> provinces;

		public String getCountryname() {
			return countryname;
		}

		/** May be null for a country without provinces. */
		public List<Province> getProvinces() {
			return provinces;
		}
	}

	public static class Province implements Serializable {
		private static final long serialVersionUID = 1L;
		private String provincename;

		public String getProvincename() {
			return provincename;
		}
	}
}
