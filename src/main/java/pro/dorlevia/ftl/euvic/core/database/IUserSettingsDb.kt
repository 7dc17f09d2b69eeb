package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.UserModel

/**
 * Interface of user settings dataBase
 */
interface IUserSettingsDb : IDbBase<UserModel>
