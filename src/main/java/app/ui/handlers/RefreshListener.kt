/*
 * Declares a refresh callback with a settable refreshing flag and a read-only enabled flag.
 */
package app.ui.handlers

interface RefreshListener {
    var isRefreshing : Boolean
    val isEnabled : Boolean

    fun onRefresh()
}
