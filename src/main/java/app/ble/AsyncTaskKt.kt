/*
 * Wraps a block and its callbacks in an AsyncActionTask and starts it, by default on AsyncTask's
 * shared thread pool.
 */
package app.ble

import android.os.AsyncTask
import java.util.concurrent.Executor

fun <T> runOnExecutor(executor: Executor, block: () -> T?, onFail: (Throwable?) -> Unit, onComplete: (T?) -> Unit): AsyncTask<Void, Void, T> = createTask(block, onFail, onComplete).executeOnExecutor(executor)

/**
 * AsyncActionTask receives onComplete before onFail, the reverse of this function's parameter
 * order.
 */
fun <T> createTask(block: () -> T?, onFail: (Throwable?) -> Unit, onComplete: (T?) -> Unit): AsyncTask<Void, Void, T> = AsyncActionTask<T?>(block, onComplete, onFail) as AsyncTask<Void, Void, T>

fun <T> execute(block: () -> T?, onFail: (Throwable?) -> Unit, onComplete: (T?) -> Unit) = runOnExecutor(
        android.os.AsyncTask.THREAD_POOL_EXECUTOR, block, onFail, onComplete)
