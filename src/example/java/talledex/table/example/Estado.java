/*
 * Example enum: the status a Cliente stores as a number.
 */
package talledex.table.example;

import talledex.table.enu.EnumInterface;

/**
 * Each constant carries the number stored in Cliente.estado: ACTIVO is 1, INACTIVO is 2.
 */
public enum Estado implements EnumInterface {
    ACTIVO(1), INACTIVO(2);

    private final int value;

    Estado(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Scans every constant and ignores the receiver, so any constant can answer. A number with no
     * constant, such as 9, gives null.
     */
    @Override
    public Enum getData(int value) {
        for (Estado estado : values()) {
            if (estado.value == value) {
                return estado;
            }
        }
        return null;
    }
}
