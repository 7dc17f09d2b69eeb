/*
 * Mutable holder for one chat message: its text, sender and receiver ids, status, attachments and
 * timestamps.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.Calendar

import pro.dorlevia.ftl.euvic.core.models.enums.MessageStatusEnum

class MessageModel {
    var id = 0

    var message = ""

    var author = ""

    var senderId = 0

    var recivierId = 0

    /**
     * Defaults to the moment the object is created, as readedDate does, rather than to an unset
     * time.
     */
    var date = Calendar.getInstance()!!

    var readedDate = Calendar.getInstance()!!

    var readedDateLong = 0L

    var status = MessageStatusEnum.CREATED

    var imagesId = arrayListOf<String>()

    var blob = ""

    var selfMessage = false

    var filesData = arrayListOf<FileDataModel>()

    var sendDate = ""
}
