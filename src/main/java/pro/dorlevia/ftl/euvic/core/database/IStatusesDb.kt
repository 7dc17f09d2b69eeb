package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.StatusModel

/**
 * Interface of statuses dataBase
 */
interface IStatusesDb : IDbBase<StatusModel> {
    /**
     * function used to make statuses unlocked
     */
    fun unlockStatuses()
}
