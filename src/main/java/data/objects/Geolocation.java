/*
 * Plain holder for a single public country code string, empty until assigned.
 */
package data.objects;

public class Geolocation {

	public String countryCode;

	public Geolocation() {
	}
}
