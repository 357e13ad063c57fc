package org.springframework.ide.vscode.commons.java;

/**
 * A Java project of the workspace.
 */
public interface IJavaProject {

}
