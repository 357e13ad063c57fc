package org.springframework.ide.vscode.commons.util;

public class StringUtil {

	/**
	 * Turns each upper-case letter into '-' and its lower case, so "fooBar" gives "foo-bar".
	 */
	public static String camelCaseToHyphens(String value) {
		StringBuilder hyphenated = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (Character.isUpperCase(c)) {
				hyphenated.append('-').append(Character.toLowerCase(c));
			} else {
				hyphenated.append(c);
			}
		}
		return hyphenated.toString();
	}

}
