package org.springframework.ide.vscode.commons.languageserver.java;

import java.util.Optional;

import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.springframework.ide.vscode.commons.java.IJavaProject;

/**
 * Finds the project that a document belongs to.
 */
public interface JavaProjectFinder {

	Optional<IJavaProject> find(TextDocumentIdentifier doc);

}
