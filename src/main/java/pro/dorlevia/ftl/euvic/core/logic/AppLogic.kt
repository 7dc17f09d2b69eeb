/*
 * Holds app-wide mutable state that screens share through one lazily created instance: the
 * complaint being built, the selected pack, address, shipment and plan, session photos and the
 * last location. The selected plan is cached in a private field and its id is kept in shared
 * preferences. When the cache is empty, the getter reloads the plan from the delivery database by
 * that id. reloadComplaint resets the complaint fields before a new complaint flow, and
 * executeOnTimeout defers work onto the current activity's UI thread.
 */
package pro.dorlevia.ftl.euvic.core.logic

import android.os.Handler

import java.util.Date

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.apiServices.IMainService
import pro.dorlevia.ftl.euvic.core.logic.complaintsLogic.IComplaintLogic
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.IDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryPack
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.DeliveryShipment
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.LocationModel
import pro.dorlevia.ftl.euvic.core.models.WarrningModel
import pro.dorlevia.ftl.euvic.core.models.enums.NewComplaintTypeEnum

class AppLogic private constructor() : LogicBase() {
    /**
     * INSTANCE is built the first time Holder is touched, and the lazy companion property also
     * synchronizes that first access.
     */
    private object Holder { val INSTANCE = AppLogic() }

    companion object {
        val instance: AppLogic by lazy { Holder.INSTANCE }
    }

    private val PREF_NAME = "ftl-pref"
    private val PRIVATE_MODE = 0
    /**
     * A stored value of -1 under this key means no plan is selected.
     */
    private val DELIVERY_PLAN_SHARED_KEY = "planId"
    
    /**
     * Swaps in fresh complaint objects so nothing from the previous complaint carries over, then
     * records the new type.
     */
    fun reloadComplaint(type: NewComplaintTypeEnum) {
        selectedComplaintData = ComplaintData()
        selectedSubComplaintData = ComplaintData()
        selectedComplaint = DeliveryComplaintExItemDto()
        currentType = type
    }
    var selectedComplaintData: ComplaintData? = null
    var selectedSubComplaintData: ComplaintData? = null
    lateinit var complaintLogic: IComplaintLogic
    var complaintToAcceptByLeader: DeliveryComplaintExItemDto? = null
    var maxPalletsToComplaint: Int = 0
    /**
     * Reading this or selectedWarrning before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedType: String
    lateinit var selectedWarrning: WarrningModel
    var selectedComplaint: DeliveryComplaintExItemDto = DeliveryComplaintExItemDto()

    private var smarterApiService: IMainService? = null

    var backToMsg: Boolean = false
    var selectedPack: DeliveryPack? = null
    var selectedAdress: DeliveryAdress? = null
    var selectedShipment: DeliveryShipment? = null

    var currentType: NewComplaintTypeEnum? = null
    var nextNotificationTime: Date? = null
    var attachmentSessionPhotos: ArrayList<DocumentModel> = arrayListOf()
    var lastLocation: LocationModel? = null

    var updatedShipmentsAdditionalInformations: ArrayList<Long> = arrayListOf()

    /**
     * Cache read by the selectedPlan getter; the property's own backing field is written by the
     * setter but never read by the getter.
     */
    private var _selectedPlan: DeliveryPlan? = null;
    // The selected plan id is persisted so the plan can be restored from the delivery DB later
    var selectedPlan: DeliveryPlan? = null
        get() {
            // Preferences are read only while the cache is empty. For example, a stored id of 7
            // picks the item whose planId is 7; if none matches, find gives null and the lookup
            // repeats on the next read.
            if (_selectedPlan == null) {
                try {
                    val pref = AppMain.instance.applicationContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
                    val planId = pref.getInt(DELIVERY_PLAN_SHARED_KEY, -1)
                    val items = AppMain.instance.deliveryDb.items
                    if (planId != -1) {
                        _selectedPlan = items.find { x -> x.planId == planId }
                    }
                } catch (e: Exception) {
                    AppMain.instance.logger.exception("[ERROR] get selectedPlan", e)
                }
            }
            return _selectedPlan
        }
        set(value) {
            field = value
            _selectedPlan = value
            try {
                // A null plan stores -1, so later reads skip the database lookup.
                val planId = value?.planId ?: -1
                val editor = AppMain.instance.applicationContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE).edit()
                editor.putInt(DELIVERY_PLAN_SHARED_KEY, planId)
                editor.apply()
            } catch (e: Exception) {
                AppMain.instance.logger.exception("[ERROR] set selectedPlan", e)
            }
        }

    internal var currentDocumentLogic: IDocumentLogic? = null
    fun getCurrentDocumentLogic (): IDocumentLogic? = currentDocumentLogic
    fun setCurrentDocumentLogic (currentDocumentLogic: IDocumentLogic?) {
        this.currentDocumentLogic = currentDocumentLogic
    }

    // Runs the action on the UI thread after a 500 ms delay
    fun executeOnTimeout(action: () -> Unit) {
        // If there is no current activity, the action is dropped. Handler() binds to the looper of
        // the thread it is created on, which is the UI thread inside runOnUiThread.
        AppMain.instance.currentActivity?.runOnUiThread {
            Handler().postDelayed({
                action()
            }, 500)
        }
    }
}
