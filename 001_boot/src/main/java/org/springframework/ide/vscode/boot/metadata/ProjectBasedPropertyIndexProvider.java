package org.springframework.ide.vscode.boot.metadata;

import org.springframework.ide.vscode.commons.java.IJavaProject;
import org.springframework.ide.vscode.commons.util.FuzzyMap;

/**
 * Gives the ad-hoc properties of a project: those that it defines without metadata.
 */
public interface ProjectBasedPropertyIndexProvider {

	FuzzyMap<PropertyInfo> getIndex(IJavaProject project);

}
