/*
 * A singleton that holds the alarms database, which it receives by injection, so the whole
 * component shares one instance.
 */
package dssl.client.cloud;

import dssl.client.db.AlarmsDatabase;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The cloud's alarms as kept in the alarms database.
 */
@Singleton
public class AlarmsRepository {

    private final AlarmsDatabase database;

    @Inject
    public AlarmsRepository(AlarmsDatabase database) {
        this.database = database;
    }
}
