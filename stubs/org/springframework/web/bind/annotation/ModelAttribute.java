// Stand-in for the ModelAttribute annotation of Spring Web, so that Java code under analysis resolves it.
package org.springframework.web.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelAttribute {

	String value() default "";

	String name() default "";

}
