package org.springframework.ide.vscode.commons.util.text;

/**
 * A range of text: its start offset and its length.
 */
public interface IRegion {

	int getOffset();

	int getLength();

}
