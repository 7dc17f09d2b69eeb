package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import pro.dorlevia.ftl.euvic.core.models.MessageModel

/**
 * Class used to save Messages
 */
class MessageDb : DbBase<MessageModel>("messageDb", object : TypeToken<ArrayList<MessageModel>>() {}), IMessagesDb
