package org.springframework.ide.vscode.boot.java.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;

/**
 * Helpers for the JDT DOM.
 */
public class ASTUtils {

	/**
	 * The value given for the attribute {@code name} of the annotation, empty for a marker annotation or an attribute
	 * not given.
	 */
	public static Optional<Expression> getAttribute(Annotation annotation, String name) {
		if (annotation instanceof SingleMemberAnnotation single) {
			return "value".equals(name) ? Optional.of(single.getValue()) : Optional.empty();
		}
		if (annotation instanceof NormalAnnotation normal) {
			for (Object value : normal.values()) {
				MemberValuePair pair = (MemberValuePair) value;
				if (pair.getName().getIdentifier().equals(name)) {
					return Optional.of(pair.getValue());
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * The type itself, then its superclass and interfaces, level by level up to the top of the hierarchy, each type
	 * once.
	 */
	public static Iterator<ITypeBinding> getHierarchyTypesBreadthFirstIterator(ITypeBinding type) {
		List<ITypeBinding> types = new ArrayList<>(List.of(type));
		Set<String> keys = new HashSet<>(Set.of(type.getKey()));
		for (int i = 0; i < types.size(); i++) {
			ITypeBinding current = types.get(i);
			List<ITypeBinding> supertypes = new ArrayList<>(List.of(current.getInterfaces()));
			if (current.getSuperclass() != null) {
				supertypes.add(0, current.getSuperclass());
			}
			for (ITypeBinding supertype : supertypes) {
				if (keys.add(supertype.getKey())) {
					types.add(supertype);
				}
			}
		}
		return types.iterator();
	}

}
