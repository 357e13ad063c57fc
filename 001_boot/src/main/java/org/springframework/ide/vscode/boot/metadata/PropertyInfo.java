package org.springframework.ide.vscode.boot.metadata;

/**
 * One configuration property, known by its id.
 */
public class PropertyInfo {

	private final String id;

	public PropertyInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
