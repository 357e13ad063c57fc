package org.springframework.ide.vscode.boot.java.utils;

import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Logic to detect model attribute names on method parameters that can be omitted.
 * <p>
 * In a {@link org.springframework.web.bind.annotation.ModelAttribute @ModelAttribute} annotation on a method parameter,
 * the model name defaults to the uncapitalized short name of the parameter's type, as long as the type is a plain
 * (non-parameterized, non-raw) class, interface, enum or record that is neither a collection nor a reactive type.
 * So, for a parameter of type {@code Foo} annotated with any of:
 *
 * <code><pre>
 * ModelAttribute(value = "foo")
 * ModelAttribute(name = "foo")
 * ModelAttribute("foo")
 * </pre></code>
 *
 * the name can be omitted, as it would be 'foo' in that case.
 */
public class ModelAttributeNames {

	private static final Set<String> COLLECTION_AND_REACTIVE_TYPES = Set.of(
		"java.util.Collection", // covers java.util.List, java.util.Set
		"java.util.concurrent.CompletionStage",
		"java.util.concurrent.Flow.Publisher",
		"org.reactivestreams.Publisher" // covers org.reactivestreams.Publisher, reactor.core.publisher.Mono, reactor.core.publisher.Flux
	);


	/**
	 * If the supplied annotation is a {@link org.springframework.web.bind.annotation.ModelAttribute @ModelAttribute} on a
	 * method parameter with a redundant name, the literal of that name is returned. Otherwise, {@code null} is returned.
	 */
	public static StringLiteral findRedundantName(Annotation annotation) {

		ITypeBinding annotationType = annotation.resolveTypeBinding();
		if (annotationType == null || annotationType.isRecovered() || !"org.springframework.web.bind.annotation.ModelAttribute".equals(annotationType.getQualifiedName())) {
			return null;
		}

		// Only parameters of ordinary methods qualify. Constructor parameters and annotations
		// placed elsewhere never yield a redundant name.
		if (annotation.getParent() instanceof SingleVariableDeclaration parameter && parameter.getParent() instanceof MethodDeclaration method
				&& !method.isConstructor()) {

			// A null default name never equals a literal, so types without a derivable default are
			// never reported.
			return findName(annotation) instanceof StringLiteral literal && literal.getLiteralValue().equals(getDefaultName(parameter.resolveBinding()))
					? literal : null;

		} else {
			return null;
		}
	}


	private static Expression findName(Annotation annotation) {

		Optional<Expression> value = ASTUtils.getAttribute(annotation, "value");
		Optional<Expression> name = ASTUtils.getAttribute(annotation, "name");

		// When both 'value' and 'name' are given, neither is treated as redundant. Otherwise
		// whichever one is present is compared.
		return value.isPresent() && name.isPresent() ? null : value.or(() -> name).orElse(null);
	}


	private static String getDefaultName(IVariableBinding parameter) {

		ITypeBinding type = parameter != null ? parameter.getType() : null;
		// Local and anonymous types have no binary name, so no default is derived for them.
		if (type != null && (type.isClass() || type.isInterface() || type.isEnum() || type.isRecord()) && !type.isParameterizedType()
				&& !type.isRawType() && type.getBinaryName() != null) {

			Iterator<ITypeBinding> itr = ASTUtils.getHierarchyTypesBreadthFirstIterator(type);
			while (itr.hasNext()) {

				ITypeBinding hierarchyType = itr.next();
				// Erasure lets a parameterized supertype such as Collection<String> match its raw
				// entry. A recovered type anywhere in the hierarchy makes the answer uncertain, so
				// nothing is reported.
				if (hierarchyType.isRecovered() || COLLECTION_AND_REACTIVE_TYPES.contains(hierarchyType.getErasure().getQualifiedName())) {
					return null;
				}
			}

			// For a nested type the binary name is like "com.example.Outer$Inner". getShortName
			// gives "Outer.Inner", and the part after the last dot, "Inner", becomes "inner".
			String shortName = ClassUtils.getShortName(type.getBinaryName());
			return StringUtils.uncapitalizeAsProperty(shortName.substring(shortName.lastIndexOf('.') + 1));

		}
		return null;
	}

}
