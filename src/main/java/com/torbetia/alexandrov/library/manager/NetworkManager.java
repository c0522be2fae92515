/*
 * Reports connectivity changes to listeners that it holds only weakly, and checks whether a
 * network is connected. The first startListen registers one connectivity broadcast receiver on the
 * application context. Each broadcast reads the active network's detailed state, null when there
 * is none, passes it to every live listener and then prunes cleared references. When pruning
 * leaves no listener, after a broadcast or a stopListen, the receiver is unregistered, and the
 * next startListen registers a new one. Only instance creation is synchronized.
 */
package com.torbetia.alexandrov.library.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkManager
{
    public interface INetworkListener
    {
        public void onNetworkStateChanged(NetworkInfo.DetailedState detailedState);
    }
    private List<WeakReference<INetworkListener>> m_listeners = new ArrayList<WeakReference<INetworkListener>>();
    private BroadcastReceiver m_networkReceiver = null;
    private Context m_context = null;

    /**
     * The instance is held weakly, so once no caller keeps it the manager and its listener list
     * can be collected and getInstance builds a fresh one.
     */
    private static volatile WeakReference<NetworkManager> m_instance = new WeakReference<NetworkManager>(null);

    /**
     * Double-checked: the lock is taken only when the reference is empty, and the reference is
     * read again inside it.
     */
    public static NetworkManager getInstance()
    {
        NetworkManager instance = m_instance.get();

        if (instance == null)
        {
            synchronized (NetworkManager.class)
            {
                instance = m_instance.get();
                if (instance == null)
                {
                    instance = new NetworkManager();
                    m_instance = new WeakReference<NetworkManager>(instance);
                }
            }
        }
        return instance;
    }

    /**
     * False when there is no active network, when it is not connected, or when the lookup throws.
     */
    public boolean isNetworkConnected(Context context)
    {
        NetworkInfo info = null;
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return (info != null && info.isConnected());
    }

    /**
     * Adds the listener whether or not the receiver already existed; returns true whenever it
     * completes.
     */
    public boolean startListen(Context context, INetworkListener listener)
    {
        if (m_networkReceiver == null)
        {
            m_networkReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(final Context context, Intent intent)
                {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    final NetworkInfo.DetailedState detailedState = (networkInfo != null ? networkInfo.getDetailedState() : null);
                    enumerateListeners(context, new IListenerEnumerator()
                    {
                        @Override
                        public void enumerate(INetworkListener listener)
                        {
                            listener.onNetworkStateChanged(detailedState);
                        }
                    });
                }
            };

            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered with the application, so that no listener's context is held, and kept
            // for unregistering.
            m_context = context.getApplicationContext();
            m_context.registerReceiver(m_networkReceiver, filter);
        }
        addListener(listener);
        return (m_networkReceiver != null);
    }

    public void stopListen(INetworkListener listener)
    {
        for (WeakReference<INetworkListener> listenerRef : m_listeners)
        {
            if (listenerRef.get() == listener)
            {
                // The reference is cleared rather than removed; checkAliveListeners drops it.
                listenerRef.clear();
                break;
            }
        }
        // The receiver goes at once when this was the last listener.
        if (m_networkReceiver != null)
        {
            checkAliveListeners(m_context);
        }
    }

    /**
     * Compared by identity, so registering the same listener twice keeps one entry.
     */
    private void addListener(INetworkListener listener)
    {
        for (WeakReference<INetworkListener> listenerRef : m_listeners)
        {
            if (listenerRef.get() == listener)
            {
                return;
            }
        }
        m_listeners.add(new WeakReference<INetworkListener>(listener));
    }

    /**
     * Walks by index and steps back after each removal, e.g. in [A, cleared, B] removing index 1
     * moves B there and the loop checks index 1 again.
     */
    private void checkAliveListeners(Context context)
    {
        for (int cnt = 0; cnt < m_listeners.size(); ++cnt)
        {
            WeakReference<INetworkListener> listenerRef = m_listeners.get(cnt);
            if (listenerRef.get() == null)
            {
                m_listeners.remove(listenerRef);
                --cnt;
            }
        }
        // Runs after a broadcast and on stopListen.
        if (m_listeners.size() == 0 && m_networkReceiver != null)
        {
            context.unregisterReceiver(m_networkReceiver);
            m_networkReceiver = null;
        }
    }

    /**
     * Lets enumerateListeners apply one callback to each live listener.
     */
    interface IListenerEnumerator
    {
        void enumerate(INetworkListener listener);
    }

    protected void enumerateListeners(Context context, IListenerEnumerator enumerator)
    {
        // A copy is walked, as a listener may start or stop listening from its callback.
        for (WeakReference<INetworkListener> listenerRef : new ArrayList<>(m_listeners))
        {
            INetworkListener listener = listenerRef.get();
            if (listener != null)
            {
                enumerator.enumerate(listener);
            }
        }
        checkAliveListeners(context);
    }
}
