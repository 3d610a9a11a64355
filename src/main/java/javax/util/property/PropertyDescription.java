/*
 * Field annotation read by PropertyDescriptionHelper to build bundle keys such as key.label. An
 * empty key means the field name, and baseNameClass Class.class means the declaring class.
 */
package javax.util.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface PropertyDescription {

    String key() default "";

    String descriptionKey() default "description";

    String shortDescriptionKey() default "shortDescription";

    String labelKey() default "label";

    Class<?> baseNameClass() default Class.class;
}
