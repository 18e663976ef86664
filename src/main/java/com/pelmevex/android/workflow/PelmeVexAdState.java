/*
 * Per-ad state that maps asset ids to local file URLs for substitution, alongside an asset counter
 * and the replaced HTML held by the parent state.
 */
package com.pelmevex.android.workflow;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PelmeVexAdState extends AdState {
	/**
	 * A Hashtable rejects null keys and values, so a null id or path makes put throw.
	 */
	private final Map<String, String> substitutions = new Hashtable<String, String>();
	public final AtomicInteger totalAssets = new AtomicInteger(0);
	
	public PelmeVexAdState(AdLoadRequestEvent request) {
		super(request, "pelmevex");
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public Map<String, String> getSubstitutions() {
		return substitutions;
	}

	
	public String getReplacedHtml() {
		return replacedHtml;
	}


	
	public void addSubstitution(String id, String localPath) {
		substitutions.put(id, "file://" + localPath);
	}

}
