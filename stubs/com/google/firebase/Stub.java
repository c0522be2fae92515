// Part of the Firebase stand-in (stubs/): where its files are, and how its listeners are called.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class Stub
{
	/** A file of the stand-in's folder: system property firebase.stub.dir, default stubs/firebase. */
	public static File file(String name)
	{
		return new File(System.getProperty("firebase.stub.dir", "stubs/firebase"), name);
	}

	/**
	 * Calls a listener later on the main thread, as Firebase does. A caller on another thread
	 * wait()s for its listener after asking, so the call is posted once that thread is waiting.
	 */
	public static void post(final Runnable listenerCall)
	{
		final Handler main = new Handler(Looper.getMainLooper());
		final Thread caller = Thread.currentThread();
		if (caller == Looper.getMainLooper().getThread())
		{
			main.post(listenerCall);
			return;
		}
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					for (int i = 0; i < 200 && caller.getState() == State.RUNNABLE; i++)
						Thread.sleep(10);
				}
				catch (InterruptedException ignored) { }
				main.post(listenerCall);
			}
		}.start();
	}
}
