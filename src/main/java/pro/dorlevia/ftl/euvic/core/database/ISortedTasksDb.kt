package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.SortedTasksModel

/**
 * Interface of sorted tasks dataBase
 */
interface ISortedTasksDb : IDbBase<SortedTasksModel>
