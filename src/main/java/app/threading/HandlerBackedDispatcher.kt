/*
 * Resumes coroutines on a Handler's thread by posting each dispatched block to its message queue,
 * in posting order.
 */
package app.threading

import android.os.Handler
import kotlin.coroutines.CoroutineContext

/**
 * Dispatches each block to [handler], so it runs on the handler's looper.
 */
class HandlerBackedDispatcher(private val handler: Handler) : LooperDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }
}
