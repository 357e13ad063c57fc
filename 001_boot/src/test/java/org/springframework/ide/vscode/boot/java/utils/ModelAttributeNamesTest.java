/*
 * Parses a controller source whose parameters carry `@ModelAttribute` names written in several
 * ways, and records, for each parameter, the literal `findRedundantName` returns. The expectation
 * is that only a name equal to the default name is flagged: "foo" for `Foo` given as the single
 * value, as `value=` or as `name=`, and "inner" for `Outer.Inner`.
 */
package org.springframework.ide.vscode.boot.java.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.junit.jupiter.api.Test;
import org.springframework.ide.vscode.boot.CheckFilesExample;

class ModelAttributeNamesTest {

	/**
	 * Parameters that must not be flagged include a constructor parameter, both attributes given,
	 * a different name, subclasses of `ArrayList` or `CompletableFuture`, a parameterized type,
	 * `List` and a different annotation.
	 */
	private static final String SOURCE = """
			package demo;
			import java.util.ArrayList;
			import java.util.List;
			import java.util.concurrent.CompletableFuture;
			import org.springframework.web.bind.annotation.ModelAttribute;
			class Foo {}
			class Outer { static class Inner {} }
			class Box<T> {}
			class Bag extends ArrayList<String> {}
			class Later extends CompletableFuture<String> {}
			@interface Other { String value(); }
			class Controller {
				Controller(@ModelAttribute("foo") Foo constructorParameter) {}
				void handle(@ModelAttribute("foo") Foo single, @ModelAttribute(value = "foo") Foo value,
						@ModelAttribute(name = "foo") Foo name, @ModelAttribute("inner") Outer.Inner nested,
						@ModelAttribute(value = "foo", name = "foo") Foo both, @ModelAttribute("bar") Foo other,
						@ModelAttribute("bag") Bag collection, @ModelAttribute("later") Later completionStage,
						@ModelAttribute("box") Box<String> parameterized, @ModelAttribute("list") List<String> list,
						@Other("foo") Foo notModelAttribute) {}
			}
			""";

	@Test
	void findsOnlyNamesEqualToTheDefaultName() throws Exception {
		Map<String, String> found = new HashMap<>();
		CheckFilesExample.parse("Controller.java", SOURCE).accept(new ASTVisitor() {
			@Override
			public void endVisit(SingleVariableDeclaration parameter) {
				for (Object modifier : parameter.modifiers()) {
					// Every modifier of every parameter is tried; non-annotation modifiers give
					// null.
					StringLiteral name = modifier instanceof Annotation annotation ? ModelAttributeNames.findRedundantName(annotation) : null;
					if (name != null) {
						found.put(parameter.getName().getIdentifier(), name.getLiteralValue());
					}
				}
			}
		});
		// Keys are parameter names, so a second flag on the same parameter would overwrite the
		// first.
		assertEquals(Map.of("single", "foo", "value", "foo", "name", "foo", "nested", "inner"), found);
	}

}
