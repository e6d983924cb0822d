/*
 * Holds one persistence unit's EntityManager, created on first use, and the folders a program
 * keeps its files and table layouts in.
 */
package talledex.table.utl;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class DataBaseManager {

    private final String persistenceUnit;
    private final String path;
    private final String templatePath;
    private EntityManagerFactory factory;
    private EntityManager entityManager;

    public DataBaseManager(String persistenceUnit, String path, String templatePath) {
        this.persistenceUnit = persistenceUnit;
        this.path = path;
        this.templatePath = templatePath;
    }

    public EntityManager getEntityManager() {
        if (entityManager == null) {
            factory = Persistence.createEntityManagerFactory(persistenceUnit);
            entityManager = factory.createEntityManager();
        }
        return entityManager;
    }

    public String getPath() {
        return path;
    }

    public String getTemplatePath() {
        return templatePath;
    }
}
