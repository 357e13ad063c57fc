package org.springframework.ide.vscode.boot.metadata;

import org.springframework.ide.vscode.commons.java.IJavaProject;
import org.springframework.ide.vscode.commons.util.text.IDocument;

/**
 * Gives the property index of the project of a document, or of a project.
 */
public interface SpringPropertyIndexProvider {

	SpringPropertyIndex getIndex(IDocument doc);

	SpringPropertyIndex getIndex(IJavaProject project);

}
