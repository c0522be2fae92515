// Stand-in for the Firebase Realtime Database (not served): receives the value of a query.
package com.google.firebase.database;

public interface ValueEventListener
{
	void onDataChange(DataSnapshot snapshot);

	void onCancelled(DatabaseError error);
}
