/*
 * Example entity shown by the example's ListTableModel and SpanModel, and used by the tests.
 */
package talledex.table.example;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import talledex.table.ant.DisplayEnum;
import talledex.table.ant.DisplayName;

/**
 * JPA entity that the table models show through its DisplayName fields. The named query
 * Cliente.findAll returns every client ordered by id, so Example's get(0) picks the client with
 * the lowest id.
 */
@Entity
@NamedQuery(name = "Cliente.findAll", query = "select c from Cliente c order by c.id")
public class Cliente {

    /**
     * Generated by the persistence provider and null until the client is stored; ClienteSpanModel
     * reads a null id as a client not yet in the database. There is no setter for it.
     */
    @Id
    @GeneratedValue
    @DisplayName(displayName = "id")
    private Long id;
    @NotBlank(message = "El nombre es obligatorio")
    @DisplayName(displayName = "Nombre")
    private String nombre;
    /**
     * Only the constructor sets codigo, since it has no setter. Its column is marked edit = false,
     * and ClienteSpanModel also locks its cell.
     */
    @DisplayName(displayName = "Código", edit = false)
    private String codigo;
    /**
     * Bean Validation constraints: saldo must be present and at least 0, and nombre above must
     * hold non-blank text.
     */
    @NotNull(message = "El saldo es obligatorio")
    @Min(value = 0, message = "El saldo no puede ser negativo")
    @DisplayName(displayName = "Saldo")
    private Double saldo;
    @Temporal(TemporalType.DATE)
    @DisplayName(displayName = "Alta")
    private Date alta;
    /**
     * Holds the number of an Estado constant (1 ACTIVO, 2 INACTIVO). A number with no constant,
     * such as 9 in Example's seed or 7 in the test, maps to null in Estado.getData.
     */
    @DisplayEnum(enumClass = Estado.class)
    @DisplayName(displayName = "Estado")
    private Integer estado;

    /**
     * No-argument constructor, which JPA needs to build instances when it loads rows.
     */
    public Cliente() {
    }

    public Cliente(String nombre, String codigo, Double saldo, Date alta, Integer estado) {
        this.nombre = nombre;
        this.codigo = codigo;
        this.saldo = saldo;
        this.alta = alta;
        this.estado = estado;
    }

    public Long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCodigo() {
        return codigo;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public Date getAlta() {
        return alta;
    }

    public void setAlta(Date alta) {
        this.alta = alta;
    }

    public Integer getEstado() {
        return estado;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }

    /**
     * Returns only the name, so Example's printed lines and anything else that prints a client
     * show nombre, or null if no name is set.
     */
    @Override
    public String toString() {
        return nombre;
    }
}
