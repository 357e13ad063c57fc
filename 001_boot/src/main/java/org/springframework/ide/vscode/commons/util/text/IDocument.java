package org.springframework.ide.vscode.commons.util.text;

/**
 * A document open in the editor.
 */
public interface IDocument {

	String getUri();

}
