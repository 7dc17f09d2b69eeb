package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import pro.dorlevia.ftl.euvic.core.models.MessageModel

/**
 * Class used to save Messages dataBase model
 */
class MessagesDbMockUp : DbBase<MessageModel>("messageDbMockUp", object : TypeToken<ArrayList<MessageModel>>() {}), IMessagesDb
