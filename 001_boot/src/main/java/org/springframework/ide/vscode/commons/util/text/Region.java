/*
 * Immutable pair of offset and length; the constructor stores both exactly as given, with no range
 * checks.
 */
package org.springframework.ide.vscode.commons.util.text;

public class Region implements IRegion {

	private final int offset;
	private final int length;

	public Region(int offset, int length) {
		this.offset = offset;
		this.length = length;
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
