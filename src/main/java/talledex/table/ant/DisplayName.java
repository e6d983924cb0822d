/*
 * Marks a field as a table column. ListTableModel takes the column title from displayName, skips
 * the field when it is "id", and locks the column when edit is false.
 */
package talledex.table.ant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DisplayName {

    String displayName();

    boolean edit() default true;
}
