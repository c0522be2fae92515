// Stand-in for Google Play services' task listener (not served): called with a task's failure.
package com.google.android.gms.tasks;

public interface OnFailureListener
{
	void onFailure(Exception exception);
}
