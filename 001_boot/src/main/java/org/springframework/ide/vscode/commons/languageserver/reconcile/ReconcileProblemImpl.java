/*
 * Immutable value for one reconcile problem: its type, message, offset and length are set once in
 * the constructor and each getter returns its field unchanged.
 */
package org.springframework.ide.vscode.commons.languageserver.reconcile;

public class ReconcileProblemImpl implements ReconcileProblem {

	private final ProblemType type;
	private final String message;
	private final int offset;
	private final int length;

	public ReconcileProblemImpl(ProblemType type, String message, int offset, int length) {
		this.type = type;
		this.message = message;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public ProblemType getType() {
		return type;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		return length;
	}

}
