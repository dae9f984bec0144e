/*
 * Builds Android Handlers for a Looper, either plain or asynchronous, and wraps an asynchronous
 * Handler for the main looper in a shared mainDispatcher.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object MainDispatcherHolder {

    /**
     * Null when creating the handler or its wrapper throws, because runCatching swallows the
     * failure, so callers must cope with a missing dispatcher.
     */
    val mainDispatcher: LooperDispatcher? =
        runCatching {
            HandlerBackedDispatcher(
                createHandler(Looper.getMainLooper(), true)
            )
        }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    fun createHandler(
        looper: Looper,
        async: Boolean,
    ): Handler {
        if (!async) {
            return Handler(looper)
        }
        // From API 28, the static createAsync factory is looked up and invoked reflectively with a
        // null receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            @Suppress("DiscouragedPrivateApi")
            return (Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler)
        }
        val ctor: Constructor<Handler>? = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            null
        }

        // On older releases the hidden (Looper, Callback, boolean) constructor is used when
        // present; otherwise this falls back to an ordinary synchronous Handler.
        return ctor?.newInstance(looper, null, true) ?: Handler(looper)
    }
}
