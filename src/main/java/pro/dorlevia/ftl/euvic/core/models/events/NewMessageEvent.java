/*
 * Declares an event type with no fields and no behaviour.
 */
package pro.dorlevia.ftl.euvic.core.models.events;

public class NewMessageEvent {

}
