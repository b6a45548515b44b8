/*
 * Runs a background thread that binds a server socket on the given port and hands each accepted
 * connection to HttpConnectionsServer on a shared cached pool. The file list and activity that
 * each connection gets come from the companion, so they should be set before clients connect. The
 * class also builds the URLs clients can use by walking the device's network interfaces.
 * stopTransfer clears the loop flag and closes the socket, which ends the accept loop.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.utilities

import android.app.Activity
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.util.Enumeration
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel

/**
 * The socket, loop flag, activity, file list and pool live in the companion, so every instance
 * shares them. The constructor starts the accept thread only when no socket is held yet.
 */
class HttpServerUtils(var portNumber: Int) : Thread() {
    companion object {
        var senderModelList: ArrayList<DataSendModel>? = null
        val threadPool: ExecutorService = Executors.newCachedThreadPool()
        var serverSocket: ServerSocket? = null
        var webServerLoop: Boolean = true
        var activity: Activity? = null
    }

    init {
        if (serverSocket == null) {
            // A server stopped before has cleared the loop flag.
            webServerLoop = true
            start()
        }
    }

    fun setActivity(activity: Activity) {
        HttpServerUtils.activity = activity
    }

    fun setAllTransferFiles(senderModelList: ArrayList<DataSendModel>) {
        HttpServerUtils.senderModelList = senderModelList
    }

    /**
     * Throws a NullPointerException if setAllTransferFiles has not been called yet.
     */
    fun getAllTransferFiles(): ArrayList<DataSendModel> {
        return senderModelList!!
    }

    // Prefers the first non-loopback IPv4 address, then the last IPv6 one, then loopback.
    fun getUrlAddress(): String {
        var bestMatchV6: InetAddress? = null
        var bestMatchV4: InetAddress? = null
        try {
            val interfaceList: Enumeration<NetworkInterface> =
                    NetworkInterface.getNetworkInterfaces()
            while (interfaceList.hasMoreElements()) {
                val addressList: Enumeration<InetAddress> =
                        interfaceList.nextElement().getInetAddresses()
                while (addressList.hasMoreElements()) {
                    val address: InetAddress = addressList.nextElement()
                    if (address is Inet6Address) {
                        // Each later IPv6 address overwrites the earlier one, so the last one seen
                        // wins.
                        bestMatchV6 = address
                        continue
                    }
                    if (!address.isLoopbackAddress) {
                        return address.hostAddress
                    }
                    // Only loopback IPv4 addresses reach here, because a non-loopback one has
                    // already returned.
                    bestMatchV4 = address
                }
            }
            return bestMatchV6?.hostAddress ?: bestMatchV4?.hostAddress
                    ?: "0.0.0.0"
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return "0.0.0.0"
    }

    // IPv6 addresses are bracketed and stripped of their scope id.
    fun getLocalServerUrl(ipAddress: String): String {
        // Port 80 is the HTTP default, so it is left out and the address is used as given.
        if (portNumber == 80) return "http://$ipAddress/"
        else {
            val ipAllowed: String = if (ipAddress.indexOf(":") >= 0) {
                val ifaceNumber: Int = ipAddress.indexOf("%")
                val ipSub: String =
                        if (ifaceNumber > 0) ipAddress.substring(0, ifaceNumber) else ipAddress
                "[$ipSub]"
            } else ipAddress
            return "http://$ipAllowed:$portNumber/"
        }
    }

    @Synchronized
    fun stopTransfer() {
        // Closing the socket makes the blocked accept in run throw. The loop then sees this flag
        // is false and exits.
        webServerLoop = false
        serverSocket?.let { socket ->
            try {
                socket.close()
                // Clearing the socket lets the next constructed instance start a new server. If
                // close throws, the old reference stays and no new server starts.
                serverSocket = null
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    // Non-loopback IPv4 URLs are put at the front of the list.
    fun listOfUrlAddresses(): Array<CharSequence> {
        val localIPs: ArrayList<CharSequence> = ArrayList<CharSequence>()
        try {
            val interfaceList: Enumeration<NetworkInterface> =
                    NetworkInterface.getNetworkInterfaces()
            while (interfaceList.hasMoreElements()) {
                val addressList: Enumeration<InetAddress> =
                        interfaceList.nextElement().getInetAddresses()
                while (addressList.hasMoreElements()) {
                    val address: InetAddress = addressList.nextElement()
                    val hostAddress: String = address.hostAddress
                    val addressUrl: String = getLocalServerUrl(hostAddress)
                    // Inserting at index 0 puts later IPv4 URLs ahead of earlier ones, so their
                    // order is reversed.
                    if (address is Inet6Address || address.isLoopbackAddress) {
                        localIPs.add(addressUrl)
                    } else localIPs.add(0, addressUrl)
                }
            }
            if (localIPs.size == 0) {
                localIPs.add(getLocalServerUrl("0.0.0.0"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If enumeration fails partway, the URLs gathered so far are still returned.
        return localIPs.toTypedArray()
    }

    fun normalBinding(port: Int): Boolean {
        try {
            serverSocket = ServerSocket(port)
        } catch (ioe: Exception) {
            ioe.printStackTrace()
            return false
        }
        // The port is recorded only after a successful bind.
        portNumber = port
        return true
    }

    override fun run() {
        // If the bind fails, the thread ends and serverSocket stays null, so a later instance will
        // try again.
        if (!normalBinding(portNumber)) return
        while (webServerLoop) {
            try {
                val connectionSocket: Socket = serverSocket!!.accept()
                // If no activity has been set, the !! throws here. The catch below prints the
                // error, and the loop goes on accepting.
                val acceptTask = HttpConnectionsServer(
                        senderModelList, connectionSocket, activity!!
                )
                // Each connection is handled on the pool, so the loop returns to accept at once.
                threadPool.submit(acceptTask)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
