/*
 * Marks an Integer field whose stored number ListTableModel shows as the name of a constant of
 * enumClass, an enum implementing EnumInterface.
 */
package talledex.table.ant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DisplayEnum {

    Class enumClass();
}
