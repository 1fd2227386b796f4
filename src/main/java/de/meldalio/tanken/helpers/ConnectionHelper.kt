/*
 * Exposes network connectivity as LiveData built on the platform ConnectivityManager. Each call to
 * getNetworkConnectionAvailable makes a fresh ConnectionLiveData and swaps it in as the only
 * source of a shared mediator. The LiveData posts the current state when it gains its first active
 * observer. It then registers a default-network callback that posts true or false as networks
 * appear and disappear, and unregisters that callback when the last observer leaves.
 */
package de.meldalio.tanken.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class ConnectionHelper {

    companion object {
        private val connectionMediator = MediatorLiveData<Boolean>()
        private var networkConnected = false
        private var connectionSource: LiveData<Boolean>? = null

        fun getNetworkConnectionAvailable(context: Context): LiveData<Boolean> {
            val connectionLiveData = ConnectionLiveData(context.applicationContext)
            // Drops the previous call's source so the mediator is fed by at most one
            // ConnectionLiveData at a time.
            connectionSource?.let { connectionMediator.removeSource(it) }
            connectionSource = connectionLiveData
            connectionMediator.addSource(connectionLiveData) { value ->
                 networkConnected = value
            }
            return connectionLiveData
        }
    }

    private class ConnectionLiveData(val context: Context) : LiveData<Boolean>() {

        private var connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        private lateinit var connectivityManagerCallback: ConnectivityManager.NetworkCallback
        /**
         * Each read builds a new callback and stores it in the lateinit field, so onInactive
         * unregisters exactly the callback that the latest onActive registered; LiveData calls
         * onInactive only after onActive, so the field is set by then.
         */
        private val connectivityManagerCallbackObj: ConnectivityManager.NetworkCallback
            get() {
                connectivityManagerCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        postValue(true)
                    }

                    override fun onLost(network: Network) {
                        postValue(false)
                    }
                }
                return connectivityManagerCallback
            }

        override fun onActive() {
            super.onActive()
            // Seeds an initial value from the active network before any callback fires; postValue
            // hands it to the main thread, so observers see it asynchronously.
            updateConnection()
            connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallbackObj)
        }

        override fun onInactive() {
            super.onInactive()
            connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
        }

        private fun updateConnection() {
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            postValue(activeNetwork?.isConnected == true)
        }
    }
}
