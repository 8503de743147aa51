/*
 * System network callbacks fan out to the connection listeners. Reachability runs as one periodic
 * task per host. Registering starts a task for each known host, and while registered each new host
 * starts one at once. Unregistering stops and forgets all tasks, so a later register starts them
 * afresh. Each result is stored for isIPConnected and sent to that host's listeners.
 */
package com.velsatec.aviation.camera.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import com.velsatec.aviation.camera.BuildConfig
import com.velsatec.aviation.camera.utils.doActionPeriodically
import com.velsatec.aviation.camera.utils.stopTask
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the device network (available / lost) and, while the network callback is registered,
 * checks periodically whether each host given to [addIPAccessibilityListener] is reachable.
 */
class NetworkManager(private val connectivityManager: ConnectivityManager) {

    interface NetworkConnectionListener {
        fun onConnectionAvailable()
        fun onConnectionUnavailable()
    }

    interface IPAccessibilityListener {
        fun onIPAccessible(IPAddress: String, numberOfAttempts: Int, maxAttempts: Int?)
        fun onIPInaccessible(IPAddress: String, numberOfAttempts: Int, maxAttempts: Int?)
    }

    private val mNetworkConnectionListeners = CopyOnWriteArrayList<NetworkConnectionListener>()
    /**
     * Listeners grouped by host; several listeners of one host share a single ping task.
     */
    private val mIPAccessibilityListeners = ConcurrentHashMap<String, CopyOnWriteArrayList<IPAccessibilityListener>>()
    private val mIPConnected = ConcurrentHashMap<String, Boolean>()
    /**
     * At most one task per host; the presence of a key is what stops startPing from starting a
     * second task.
     */
    private val mPingTasks = ConcurrentHashMap<String, Thread>()
    /**
     * Decides whether a new host starts pinging at once, and lets a second unregister return
     * early.
     */
    private var isRegistered = false

    private val mNetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            mNetworkConnectionListeners.forEach { it.onConnectionAvailable() }
        }

        override fun onLost(network: Network) {
            mNetworkConnectionListeners.forEach { it.onConnectionUnavailable() }
        }
    }

    fun addNetworkConnectionListener(listener: NetworkConnectionListener) {
        mNetworkConnectionListeners.add(listener)
    }

    fun addIPAccessibilityListener(host: String, listener: IPAccessibilityListener) {
        mIPAccessibilityListeners.getOrPut(host) { CopyOnWriteArrayList() }.add(listener)
        if (isRegistered) startPing(host)
    }

    fun registerNetworkCallback() {
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        connectivityManager.registerNetworkCallback(request, mNetworkCallback)
        isRegistered = true
        mIPAccessibilityListeners.keys.forEach { startPing(it) }
    }

    fun unregisterNetworkCallback() {
        if (!isRegistered) return
        isRegistered = false
        connectivityManager.unregisterNetworkCallback(mNetworkCallback)
        mPingTasks.values.forEach { stopTask(it) }
        mPingTasks.clear()
    }

    /**
     * Running tasks are not stopped here; they keep checking and storing results in mIPConnected
     * but find no listener to call.
     */
    fun removeAllListeners() {
        mNetworkConnectionListeners.clear()
        mIPAccessibilityListeners.clear()
    }

    /** The result of the last reachability check of [host]. */
    fun isIPConnected(host: String): Boolean = mIPConnected[host] ?: false

    private fun startPing(host: String) {
        if (mPingTasks.containsKey(host)) return
        // The counter lives in the closure, so it counts the checks of one task and restarts at
        // zero when a new task starts after an unregister.
        var numberOfAttempts = 0
        mPingTasks[host] = doActionPeriodically({
            numberOfAttempts++
            val accessible = try {
                // isReachable waits up to PING_TIMEOUT milliseconds; a failed name lookup or any
                // other exception counts as unreachable.
                InetAddress.getByName(host).isReachable(PING_TIMEOUT)
            } catch (e: Exception) {
                Log.w(TAG, "Ping $host: ${e.message}")
                false
            }
            mIPConnected[host] = accessible
            mIPAccessibilityListeners[host]?.forEach {
                // Every check notifies, not only a change: on a third failed check, each listener
                // gets onIPInaccessible(host, 3, null).
                if (accessible) it.onIPAccessible(host, numberOfAttempts, null)
                else it.onIPInaccessible(host, numberOfAttempts, null)
            }
        }, BuildConfig.INTERVAL_RELAUNCH_CAMERA_PING)
    }

    companion object {
        private val TAG = NetworkManager::class.java.name
        private const val PING_TIMEOUT = 2000
    }
}
