/*
 * A BookInfo kept in its own ORMLite table "fanfics_info", adding no fields of its own, with
 * Android Parcelable support and a copy typed as FanficsInfo.
 */
package com.torbetia.alexandrov.stalk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.data.BookInfo;

@DatabaseTable(tableName = "fanfics_info")
public class FanficsInfo extends BookInfo implements Parcelable
{
	/**
	 * Android needs this static CREATOR to rebuild instances from a Parcel; it delegates to the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<FanficsInfo> CREATOR = new Parcelable.Creator<FanficsInfo>()
	{
		@Override
		public FanficsInfo createFromParcel(Parcel in)
		{
			return new FanficsInfo(in);
		}

		@Override
		public FanficsInfo[] newArray(int size)
		{
			return new FanficsInfo[size];
		}
	};

	public FanficsInfo()
	{
	}

	protected FanficsInfo(@NonNull FanficsInfo fanficsInfo)
	{
		super(fanficsInfo);
	}

	/**
	 * Reads the fields in whatever order BookInfo defines for its Parcel form.
	 */
	private FanficsInfo(Parcel in)
	{
		super(in);
	}

	@Override
	public FanficsInfo getCopy()
	{
		return new FanficsInfo(this);
	}
} // FanficsInfo
