/*
 * Keeps StatusModel items in the "statusesDb" store and can clear every status's blocked flag,
 * then save and log.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.models.StatusModel

class StatusesDb : DbBase<StatusModel>("statusesDb", object : TypeToken<ArrayList<StatusModel>>() {}), IStatusesDb {
    /**
     * zwraca wszystkie statusy
     */
    override val items: ArrayList<StatusModel> get() {
        // Returns the live backing list itself, so changes made by callers reach the store.
        return _items
    }

    /**
     * odblokowuje statusy
     */
    override fun unlockStatuses() {
        // Null entries are skipped; each flag changes in place before the single save.
        _items.filterNotNull().forEach {
            it.blocked = false
        }
        saveDb()
        AppMain.instance.logger.info("re unlock statuses!")
    }


}
