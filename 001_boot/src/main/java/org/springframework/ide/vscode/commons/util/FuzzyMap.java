package org.springframework.ide.vscode.commons.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Entries by their key, which a function reads off each entry.
 */
public class FuzzyMap<E> {

	private final Function<E, String> keyOf;
	private final Map<String, E> entries = new HashMap<>();

	public FuzzyMap(Function<E, String> keyOf) {
		this.keyOf = keyOf;
	}

	public void add(E entry) {
		entries.put(keyOf.apply(entry), entry);
	}

	/**
	 * @return the entry with exactly this key, or {@code null}
	 */
	public E get(String key) {
		return entries.get(key);
	}

}
