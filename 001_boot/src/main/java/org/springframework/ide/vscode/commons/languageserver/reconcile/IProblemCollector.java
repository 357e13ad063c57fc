package org.springframework.ide.vscode.commons.languageserver.reconcile;

/**
 * Receives the problems of one reconcile, between {@link #beginCollecting()} and {@link #endCollecting()}.
 */
public interface IProblemCollector {

	void beginCollecting();

	void endCollecting();

	void accept(ReconcileProblem problem);

}
