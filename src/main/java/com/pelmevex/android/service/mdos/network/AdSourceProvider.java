/*
 * Type is the properties object that setAdSourceProperties accepts; the other three methods map an
 * id and target to strings.
 */
package com.pelmevex.android.service.mdos.network;

public interface AdSourceProvider<Type> {
	public String getLogicalUrl(String id, String target);
	public String getUrl(String id, String target);
	public String getAd(String id, String target);

	public void setAdSourceProperties(Type properties);
}
