package app.threading

import kotlinx.coroutines.CoroutineDispatcher

/**
 * A coroutine dispatcher that runs its blocks on one looper.
 */
abstract class LooperDispatcher : CoroutineDispatcher()
