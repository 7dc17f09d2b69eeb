package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.WarrningModel

/**
 * Interface of warrning dataBase
 */
interface IWarrningDb : IDbBase<WarrningModel>
