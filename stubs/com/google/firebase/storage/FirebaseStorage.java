// Stand-in for Firebase Storage (not served): the files it serves lie in the folder
// <firebase.stub.dir>/storage (see com.google.firebase.Stub).
package com.google.firebase.storage;

public class FirebaseStorage
{
	private static final FirebaseStorage s_instance = new FirebaseStorage();

	public static FirebaseStorage getInstance()
	{
		return s_instance;
	}

	/** The files are local: a copy is never retried, so the limit has nothing to bound. */
	public void setMaxDownloadRetryTimeMillis(long maxTransferRetryMillis)
	{
	}

	public StorageReference getReference()
	{
		return new StorageReference("");
	}
}
