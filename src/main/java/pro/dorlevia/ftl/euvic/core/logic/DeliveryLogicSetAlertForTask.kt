package pro.dorlevia.ftl.euvic.core.logic

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.DeliveryShipment

/**
 * Reminds to contact the dispatcher two hours after the shipment start
 * (or two hours after the address date, if later); shows it at once when that time has passed.
 */
fun DeliveryLogic.setAlertForTask(shipment: DeliveryShipment, address: DeliveryAdress, plan: DeliveryPlan) {
    // The manual start time wins over the recorded one; with neither, no reminder is set.
    val startMiliSeconds: Long = (shipment.locationDataStartTimeManual ?: shipment.locationDataStartTime)
        ?: return

    // 1000 ms * 60 * 120 = 7,200,000 ms, two hours.
    val twoHours: Long = (1000 * 60 * 120)
    var operationTimeout = startMiliSeconds + twoHours
    if (address.date.isNotEmpty()) {
        // The address date must match "MM dd yyyy HH:mm:ss", e.g. "03 15 2020 08:00:00"; parsing
        // uses the device time zone.
        val formatter: DateFormat = SimpleDateFormat("MM dd yyyy HH:mm:ss")
        val timeAddress = formatter.parse(address.date)
        val calendar = Calendar.getInstance()
        calendar.time = timeAddress
        calendar.add(Calendar.HOUR_OF_DAY, 2)
        // The later of the two deadlines is kept.
        if (calendar.time.time > operationTimeout) {
            operationTimeout = calendar.time.time
        }
    }

    val endCalendar = DateHelper.utcCalendar()
    val endMiliSeconds = endCalendar.time.time

    // Example: deadline 10:00, now 09:30 gives 1,800,000 ms delay.
    val delay = operationTimeout - endMiliSeconds
    if (delay > 0) {
        // schedule the reminder on a timer kept per task
        val taskId = shipment.taskId
        // A non-daemon timer named after the task id; it is kept in timerTasks so
        // cancelTimerForTasks can stop it.
        val timer = Timer(shipment.taskId.toString(), false)
        val task = object : TimerTask() {
            override fun run() {
                showContactDispatcher(address, plan)
            }
        }
        timer.schedule(task, delay)
        timerTasks.add(Pair(taskId, timer))
    } else {
        // time already passed, show the reminder now
        showContactDispatcher(address, plan)
    }
}
