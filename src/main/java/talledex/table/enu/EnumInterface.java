/*
 * Implemented by enums whose constants stand for stored numbers: getValue is the number of a
 * constant, getData(value) the constant whose number that is.
 */
package talledex.table.enu;

public interface EnumInterface {

    int getValue();

    Enum getData(int value);
}
