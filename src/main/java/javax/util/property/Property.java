/*
 * Runtime field marker; an empty key defaults to class plus field name, and an empty defaultValue
 * means required.
 */
package javax.util.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Property {
    String key() default "";

    String defaultValue() default "";
}
