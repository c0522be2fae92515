/*
 * Loads every ad stored in the local ad table through AdDbHelper and reports the list as an
 * AdEvent, with no network access.
 */
package com.torbetia.alexandrov.library.tasks.data;

import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.events.AdEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.services.DataService;

import java.util.ArrayList;

public class AdArrayReadTask extends DbObjectArrayReadTask<Ad, ArrayList<Ad>> {

    // ---------------------------
    //  PROTECTED MEMBERS
    // ---------------------------

    protected AdDbHelper m_adDbHelper = new AdDbHelper();

    // ---------------------------
    //  CONSTRUCTOR
    // ---------------------------

    public AdArrayReadTask(final DataService service, final DataTaskData data)
    {
        super(service, data);
    }

    // ---------------------------
    //  PROTECTED METHODS
    // ---------------------------

    @Override
    protected Event createEvent() {
        // The event pairs the task data with the array loaded by getAll.
        return new AdEvent(m_data, m_array);
    }

    @Override
    protected ArrayList<Ad> getAll() {
        // Returns the full ad table, unfiltered.
        return m_adDbHelper.getAll();
    }
}
