// Stand-in for the Firebase Realtime Database (not served): a query or write that failed.
package com.google.firebase.database;

public class DatabaseError
{
	private final String m_message;

	DatabaseError(String message)
	{
		m_message = message;
	}

	@Override
	public String toString()
	{
		return "DatabaseError: " + m_message;
	}
}
