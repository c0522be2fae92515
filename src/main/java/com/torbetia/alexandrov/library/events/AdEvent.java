/*
 * Wraps a list of Ad objects together with the DataTaskData of the task that produced them, so
 * subscribers can read both.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;

import java.util.ArrayList;

public class AdEvent extends DbObjectEvent<Ad, ArrayList<Ad>>
{
    public AdEvent(DataTaskData data, ArrayList<Ad> ads)
    {
        super(data, ads);
    }

    public ArrayList<Ad> getAds()
    {
        return getDbObjects();
    }
}
