package org.springframework.ide.vscode.commons.languageserver.reconcile;

/**
 * The kind of a {@link ReconcileProblem}.
 */
public interface ProblemType {

}
