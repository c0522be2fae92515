/*
 * Base event holding the DataTaskData of a task; task type and result are read through that object
 * on each call rather than copied at construction.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.tasks.data.DataTaskData;

public class Event {
    private DataTaskData m_data;

    public Event(DataTaskData data)
    {
        m_data = data;
    }

    public DataTaskData.TaskType getTaskType()
    {
        return m_data.getTaskType();
    }

    public DataTaskData.TaskResult getTaskResult()
    {
        return m_data.getTaskResult();
    }
}
