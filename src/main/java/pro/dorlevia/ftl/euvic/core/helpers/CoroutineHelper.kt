/*
 * Launches fire-and-forget coroutines in GlobalScope on the IO, Main or Default dispatcher. Each
 * dispatcher is paired with an exception handler that logs uncaught failures through the app
 * logger instead of letting them crash the process. Each context is built on first use and cached
 * in a nullable field. The returned Job is the only handle for cancelling or joining, because
 * GlobalScope ties the coroutine to no lifecycle.
 */
package pro.dorlevia.ftl.euvic.core.helpers

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pro.dorlevia.ftl.euvic.AppMain

object CoroutineHelper {
    private var ioContext: CoroutineContext? = null
    private fun getIoContext(): CoroutineContext {
        if (ioContext==null)
            ioContext = createIoContext()

        return ioContext ?: createIoContext()
    }

    private fun createIoContext(): CoroutineContext {
        // The handler is keyed by CoroutineExceptionHandler, so adding it to IO installs it as the
        // context's uncaught-exception handler for coroutines started with launch.
        return IO + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler{
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                AppMain.instance.logger.exception("Err in coroutine | IO CONTEXT", exception)
            }
        }
    }

    fun byIO(block: suspend CoroutineScope.() -> Unit): Job {
        return GlobalScope.launch(getIoContext(), block = block)
    }

    private  var mainContext: CoroutineContext? = null
    private fun getMainContext(): CoroutineContext {
        if (mainContext==null)
            mainContext = createMainContext()

        return mainContext ?: createMainContext()
    }
    private fun createMainContext(): CoroutineContext {
        return Main + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler{
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                AppMain.instance.logger.exception("Err in coroutine | MAIN CONTEXT", exception)
            }
        }
    }
    /**
     * The block runs on the main thread, so it may touch views, but long blocking work inside it
     * would stall the UI.
     */
    fun byMain(block: suspend CoroutineScope.() -> Unit): Job {
        return GlobalScope.launch(getMainContext(), block = block)
    }

    private var defaultContext: CoroutineContext? = null
    private fun getDefaultContext(): CoroutineContext {
        if (defaultContext==null)
            defaultContext = createDefaultContext()

        return defaultContext ?: createDefaultContext()
    }

    private fun createDefaultContext(): CoroutineContext {
        return Default + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler{
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                AppMain.instance.logger.exception("Err in coroutine | DEFAULT CONTEXT", exception)
            }
        }
    }

    /**
     * The Default dispatcher suits CPU-bound work; failures are logged under the DEFAULT CONTEXT
     * tag.
     */
    fun byDefault(block: suspend CoroutineScope.() -> Unit): Job {
        return GlobalScope.launch(getDefaultContext(), block = block)
    }
}
