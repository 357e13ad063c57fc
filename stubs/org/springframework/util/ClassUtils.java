// Stand-in for the ClassUtils of the Spring Framework: only what this project calls.
package org.springframework.util;

public abstract class ClassUtils {

	/**
	 * The class name without its package, with the '$' of a nested type turned into '.', so
	 * "com.example.Outer$Inner" gives "Outer.Inner".
	 */
	public static String getShortName(String className) {
		return className.substring(className.lastIndexOf('.') + 1).replace('$', '.');
	}

}
