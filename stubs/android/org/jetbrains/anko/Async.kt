// Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko, not served): background thread, then main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Runs [task] on a new background thread. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Thread {
    val context = AnkoAsyncContext(WeakReference(this))
    return Thread { context.task() }.apply { start() }
}

/** Posts [f] to the main looper with the caller as `it`; false when the caller is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    Handler(Looper.getMainLooper()).post { f(ref) }
    return true
}
