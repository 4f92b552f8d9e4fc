/*
 * A base ViewModel that is its own coroutine scope on the main dispatcher, backed by a single Job,
 * and exposes AuthState LiveData.
 */
package app.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.auth.viewmodel.AuthState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel<T> : ViewModel(), CoroutineScope {

    private val job = Job()

    val state = MutableLiveData<AuthState<*>>()

    /**
     * Uses LiveData's setValue, so callers must be on the main thread.
     */
    fun setState(value: AuthState<*>) {
        state.value = value
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Cancelling the Job stops every coroutine launched in this scope when the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        coroutineContext.cancel()
    }

}
