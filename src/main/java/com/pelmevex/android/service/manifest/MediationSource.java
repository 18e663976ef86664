/*
 * Holds only the type string that marks an ad source as mediation.
 */
package com.pelmevex.android.service.manifest;

/**
 * The mediation ad source type; AdStateFactory gives it a VastAdState.
 */
public class MediationSource {
	public static final String TYPE = "mediation";
}
