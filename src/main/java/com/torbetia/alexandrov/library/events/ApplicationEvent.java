/*
 * Carries an ApplicationArray along with the DataTaskData of the task that loaded it;
 * getApplications returns the same array instance passed to the constructor.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;

public class ApplicationEvent extends DbObjectEvent<Application, ApplicationArray>
{
    public ApplicationEvent(DataTaskData data, ApplicationArray apps)
    {
        super(data, apps);
    }

    public ApplicationArray getApplications()
    {
        return getDbObjects();
    }
}
