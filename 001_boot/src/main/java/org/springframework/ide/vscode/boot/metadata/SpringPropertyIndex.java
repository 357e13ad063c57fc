package org.springframework.ide.vscode.boot.metadata;

import org.springframework.ide.vscode.commons.util.FuzzyMap;

/**
 * The configuration properties that a project's metadata declares.
 */
public class SpringPropertyIndex {

	private final FuzzyMap<PropertyInfo> properties;

	public SpringPropertyIndex(FuzzyMap<PropertyInfo> properties) {
		this.properties = properties;
	}

	public FuzzyMap<PropertyInfo> getProperties() {
		return properties;
	}

	/**
	 * Finds the property named {@code name}, else the one named by the longest part of {@code name} that ends just
	 * before one of its '.' or '[' (so "logging.level.com.acme" finds "logging.level" and "my.list[0]" finds
	 * "my.list").
	 *
	 * @return the property found, or {@code null}
	 */
	public static PropertyInfo findLongestValidProperty(FuzzyMap<PropertyInfo> index, String name) {
		PropertyInfo found = index.get(name);
		for (int end = name.length() - 1; found == null && end > 0; end--) {
			if (name.charAt(end) == '.' || name.charAt(end) == '[') {
				found = index.get(name.substring(0, end));
			}
		}
		return found;
	}

}
