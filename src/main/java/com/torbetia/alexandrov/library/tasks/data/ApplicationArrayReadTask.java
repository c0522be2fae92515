/*
 * Reads every stored application through ApplicationDbHelper and reports the result as an
 * ApplicationEvent, with no network access.
 */
package com.torbetia.alexandrov.library.tasks.data;

import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.events.ApplicationEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;
import com.torbetia.alexandrov.library.services.DataService;

public class ApplicationArrayReadTask extends DbObjectArrayReadTask<Application, ApplicationArray> {

    // ---------------------------
    //  PROTECTED MEMBERS
    // ---------------------------

    protected ApplicationDbHelper m_appDbHelper = new ApplicationDbHelper();

    // ---------------------------
    //  CONSTRUCTOR
    // ---------------------------

    public ApplicationArrayReadTask(final DataService service, final DataTaskData data)
    {
        super(service, data);
    }

    // ---------------------------
    //  PROTECTED METHODS
    // ---------------------------

    @Override
    protected Event createEvent() {
        // Wraps the task data and the array that getAll loaded.
        return new ApplicationEvent(m_data, m_array);
    }

    @Override
    protected ApplicationArray getAll() {
        // Returns the whole application table as an ApplicationArray.
        return m_appDbHelper.getAll();
    }
}
