/*
 * parseHeaders reads the first value of each of three named headers from an Apache HttpResponse.
 * It overwrites all three fields on every call, so a second response that lacks a header clears
 * that field.
 */
package com.pelmevex.android.service.geography;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * The device's location as the manifest server reports it in its response headers; a header the
 * server leaves out stays null.
 */
public class Address {

	public String country;
	public String region;
	public String city;

	public void parseHeaders(HttpResponse response) {
		country = value(response, "MBX-Geo-Country");
		region = value(response, "MBX-Geo-Region");
		city = value(response, "MBX-Geo-City");
	}

	private static String value(HttpResponse response, String name) {
		Header header = response.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}
}
