/*
 * Example ListTableModel of Cliente: once a date is chosen, only the clients registered that day.
 */
package talledex.table.example;

import talledex.table.mod.ListTableModel;
import talledex.table.utl.DataBaseManager;

public class ClienteModel extends ListTableModel {

    public ClienteModel(DataBaseManager dataBaseManager) {
        super(Cliente.class, dataBaseManager);
    }

    @Override
    public void cargarDatos() {
        if (date != null) {
            setQuery("select c from Cliente c where c.alta = :alta order by c.id");
            setParameterQuery("alta", date);
        }
        super.cargarDatos();
    }
}
