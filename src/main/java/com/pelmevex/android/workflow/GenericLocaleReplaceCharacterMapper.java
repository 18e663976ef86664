/*
 * Rewrites text in two passes with a fixed locale: first every literal find/replace pair in the
 * order added, then every map operation on that result.
 */
package com.pelmevex.android.workflow;

import java.util.ArrayList;
import java.util.Locale;

public class GenericLocaleReplaceCharacterMapper implements CharacterMapper {
	final ArrayList<KeyValue> replaceChars = new ArrayList<KeyValue>();
	final ArrayList<MapOperation> operations = new ArrayList<MapOperation>();
	final Locale locale;
	public GenericLocaleReplaceCharacterMapper(Locale locale) {
		this.locale = locale;
	}

	public void add(String find, String replace) {
		replaceChars.add(new KeyValue(find, replace));
	}
	
	public void add(MapOperation operator) {
		operations.add(operator);
	}

	public String replace(String contentIn) {
		String content = contentIn;
		for(KeyValue replace : replaceChars) {
			// Each pair works on the output of earlier pairs, so adding ("a","b") then ("b","c")
			// turns "a" into "c".
			content = content.replace(replace.key, replace.value);
		}
		for(MapOperation operation : operations) {
			content = operation.invoke(content, locale);
		}
		return content;
	}
}
