/*
 * A store of UserModel items under the name "userDb", with DbBase behaviour unchanged.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.UserModel

class UserSettingsDb : DbBase<UserModel>("userDb", object : TypeToken<ArrayList<UserModel>>() {}), IUserSettingsDb {


}
