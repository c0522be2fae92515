package com.torbetia.alexandrov.library.content;

/**
 * enum for sort type
 */
public enum SortType
{
	/**
	 * Ids are stored in the preferences as ints, so changing one breaks stored sort settings.
	 */
	no(0), Date(1), Title(2), Author(3), Cycle(4), Downloading(5), Opening(6);

	private int m_id;

	/**
	 * Constructor
	 *
	 * @param id ID
	 */
	SortType(int id)
	{
		m_id = id;
	}

	/**
	 * Gets ID of the sort type
	 */
	public int toInt()
	{
		return m_id;
	}

	/**
	 * Gets a sort type by its ID
	 *
	 * @param id ID
	 */
	public static SortType fromInt(int id)
	{
		for (SortType sort : SortType.values())
		{
			if (sort.m_id == id)
				return sort;
		}

		// Unknown ids give null, so callers must handle a missing sort type.
		return null;
	}
}
