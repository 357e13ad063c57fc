package org.springframework.ide.vscode.commons.languageserver.reconcile;

/**
 * A problem found in a document, on the region from its offset over its length.
 */
public interface ReconcileProblem {

	ProblemType getType();

	String getMessage();

	int getOffset();

	int getLength();

}
