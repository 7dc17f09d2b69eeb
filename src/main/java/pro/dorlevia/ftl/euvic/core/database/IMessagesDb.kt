/*
 * Types the shared list store contract for MessageModel items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.MessageModel

interface IMessagesDb :IDbBase<MessageModel>
