/*
 * Notification kinds to play, coded 0 to 3 by integer value.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class NotificationsToPlayEnum(val type: Int) {
    NOTIFICATION_TYPE (0),
    PLAY_NEW_MESSAGE (1),
    PLAY_NEW_DELIVERY (2),
    PLAY_ERROR (3)
}
