/*
 * Generic base for events that carry a list of DbObject items; subclasses fix the item and list
 * types and expose the stored list through their own named getter.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.model.data.DbObject;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;

import java.util.ArrayList;

public class DbObjectEvent<O extends DbObject, A extends ArrayList<O>>  extends Event {
    private A m_dbObjects;

    protected DbObjectEvent(DataTaskData data, A dbObjects)
    {
        super(data);
        m_dbObjects = dbObjects;
    }

    protected A getDbObjects() {
        return m_dbObjects;
    }
}
