/*
 * Downloads warnings for the session user, stores each new one as a WarrningModel in warrningDb,
 * and answers date queries against that store. downloadWarnings fetches through AppMain.api and
 * hands the list to processWarrnings, which parses each item's extraContent JSON into
 * WarrningDetails and adds only ids not yet stored. getDailyMessages reads back from the same
 * warrningDb. sessionLogic.user must be set before a download. The single instance is created
 * lazily through Holder, since the constructor is private.
 */
package pro.dorlevia.ftl.euvic.core.logic

import com.google.gson.Gson
import java.util.Calendar
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.requestModels.WarrningRequest
import pro.dorlevia.ftl.euvic.core.api.responseModels.WarrningItem
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.models.WarrningDetails
import pro.dorlevia.ftl.euvic.core.models.WarrningModel
import pro.dorlevia.ftl.euvic.core.models.enums.WarningStatus

open class WarrningsLogic private constructor() : LogicBase() {

    /**
     * Any Throwable from the request or from processing is logged and swallowed, and a null
     * response is skipped.
     */
    public open fun downloadWarnings() {
        try {
            val api = AppMain.api
            val req = WarrningRequest()
            req.userId = sessionLogic.user.userId

            val response = api.getWarnings(req)

            response?.let {
                this.processWarrnings(response.warnings)
            }
        } catch (ex: Throwable) {
            AppMain.instance.logger.exception("[ERROR] in downloadWarnings", ex)
        }
    }

    /**
     * Keeps stored items whose date, parsed by stringEuToCalendar, gives the same
     * getDayAndMonthString value as the given date.
     */
    open fun getDailyMessages(date: Calendar): List<WarrningModel> {
        val filtered = AppMain.instance.warrningDb.items.filter {
           // Items with an empty date are dropped here, so the parser is never called on them.
           !it.date.equals("")
                   && DateHelper.getDayAndMonthString(DateHelper.stringEuToCalendar(it.date)) == DateHelper.getDayAndMonthString(date)
        }
        return filtered
    }

    private fun processWarrnings(warnings: ArrayList<WarrningItem>) {
        for (warrning in warnings) {
            var worrningDetails: WarrningDetails
            try {
                // When parsing extraContent throws, a fresh WarrningDetails is used, and the item
                // is still stored with that object's title and message.
                worrningDetails = Gson().fromJson(warrning.extraContent, WarrningDetails::class.java)
            } catch (ex: java.lang.Exception) {
                worrningDetails = WarrningDetails()
            }

            // Ids already in warrningDb are not added again, so repeated downloads do not create
            // duplicates.
            if (!AppMain.instance.warrningDb.items.any {
                        it.id == warrning.id
                    }) {

                AppMain.instance.warrningDb.add(
                        WarrningModel().apply {
                            this.type = warrning.type
                            this.status = warrning.status
                            this.title = worrningDetails.title
                            this.id = warrning.id
                            // driverId comes from the current session user, not from the
                            // downloaded item.
                            this.driverId = sessionLogic.user.driverId
                            this.message = worrningDetails.message
                            // An item counts as read only when its status equals
                            // WarningStatus.READED.value.
                            this.isReaded = warrning.status == WarningStatus.READED.value
                            this.saveDate = warrning.saveDate
                            // date takes saveDate, and that is the field getDailyMessages filters
                            // on.
                            this.date = warrning.saveDate
                        }
                )
            }
        }
    }

    /**
     * Returns false only when reading warrningDb throws UninitializedPropertyAccessException, the
     * Kotlin error for an uninitialized lateinit property; any other exception still propagates.
     */
    fun isDbAvailable(): Boolean {
        return try {
            AppMain.instance.warrningDb
            true
        } catch (ex: UninitializedPropertyAccessException) {
            false
        }
    }

    private object Holder { val INSTANCE = WarrningsLogic() }

    companion object {
        val instance: WarrningsLogic by lazy { Holder.INSTANCE }
    }
}
