/*
 * Cancels, purges and drops every timerTasks entry whose task ID is listed; matches are collected
 * first and removed after the loops finish.
 */
package pro.dorlevia.ftl.euvic.core.logic

import java.util.Timer

fun DeliveryLogic.cancelTimerForTasks(tasks: List<Long>) {
    val toRemove: MutableList<Pair<Long, Timer>> = mutableListOf()
    tasks.forEach { taskId ->
        timerTasks.filter { it.first == taskId }
            .forEach { timer ->
                toRemove.add(timer)
                timer.second.cancel()
                timer.second.purge()
            }
    }
    timerTasks.removeAll(toRemove)
}
