package pro.dorlevia.ftl.euvic.core.services

import android.app.IntentService

/**
 * Base of the alarm-started services: each intent is handled in onHandleIntent on the service's
 * own worker thread, one at a time, and the service stops when the queue is empty.
 *
 * @param name Name of the worker thread
 * @param description Free text kept with the service; the subclasses pass "" and nothing reads it
 */
@Suppress("DEPRECATION")
abstract class ServiceBase(name: String, @Suppress("UNUSED_PARAMETER") description: String) : IntentService(name)
