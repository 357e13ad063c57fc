// Stand-in for the StringUtils of the Spring Framework: only what this project calls.
package org.springframework.util;

public abstract class StringUtils {

	/**
	 * Lower-cases the first character as for a JavaBeans property name: "Foo" gives "foo", but a name whose first two
	 * characters are both upper case ("URLHolder") stays as it is.
	 */
	public static String uncapitalizeAsProperty(String str) {
		if (str.isEmpty() || str.length() > 1 && Character.isUpperCase(str.charAt(0)) && Character.isUpperCase(str.charAt(1))) {
			return str;
		}
		return Character.toLowerCase(str.charAt(0)) + str.substring(1);
	}

}
