/*
 * Push notification keys, each tied to a fixed lowercase string; some of these strings are dotted
 * names.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class PushNotifyKeys(val key: String) {
    /**
     * Key strings differ from constant names: FORCE_GPS is "forcegps" and UPDATE is "updateapk".
     */
    FORCE_GPS("forcegps"),
    NEW_MESSAGE ("messages"),
    UPDATE("updateapk"),
    DELIVERY ("delivery"),
    LOGS ("logs"),
    INTERVALS("force_intervals"),
    DELIVERY_TASK_LOCATION("delivery.task.location"), //przekazanie koordynatów taska
    PLAN_CHANGED("delivery.plan.changed"); //zsynchronizuj plan


}
