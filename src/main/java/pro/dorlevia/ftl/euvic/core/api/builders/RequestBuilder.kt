/*
 * Turns app models and in-memory app state into the request objects sent to the server API. Each
 * builder creates a fresh request, copies or converts fields, and returns it without sending
 * anything. Some builders also read shared state: the session user, the selected plan and the last
 * known location from AppLogic.instance, and the stored plans from AppMain.instance.deliveryDb.
 * buildDeliveryRequest also writes to that state: it clears the selected plan's shouldUpdate flag.
 * As a result, only the first delivery request after the flag is set forces that plan.
 */
package pro.dorlevia.ftl.euvic.core.api.builders

import java.util.Locale
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.requestModels.AuthProvidersNames
import pro.dorlevia.ftl.euvic.core.api.requestModels.AuthRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.DeliveryRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.FileData
import pro.dorlevia.ftl.euvic.core.api.requestModels.LocationRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.MessageRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.Plan
import pro.dorlevia.ftl.euvic.core.api.requestModels.Shipment
import pro.dorlevia.ftl.euvic.core.api.requestModels.StatusRequest
import pro.dorlevia.ftl.euvic.core.api.requestModels.UpdateRequest
import pro.dorlevia.ftl.euvic.core.helpers.DateHelper
import pro.dorlevia.ftl.euvic.core.helpers.HashHelper
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.models.FileDataModel
import pro.dorlevia.ftl.euvic.core.models.LocationModel
import pro.dorlevia.ftl.euvic.core.models.MessageModel
import pro.dorlevia.ftl.euvic.core.models.StatusModel
import pro.dorlevia.ftl.euvic.core.models.enums.ClientCodeEnum
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus
import pro.dorlevia.ftl.euvic.core.models.enums.PlanDownloadModeEnum

object RequestBuilder {
    fun buildAuthRequest(login: String, pass: String, version:String, locale: String): AuthRequest
    {
        val requestAction = AuthRequest()
        requestAction.userName = login
        // The password is not sent as given; the request carries the output of
        // HashHelper.calculateSha256 for it.
        requestAction.password = HashHelper.calculateSha256(pass)
        requestAction.provider = AuthProvidersNames.credentials
        requestAction.appVersion = version
        requestAction.locale = locale
        return requestAction
    }

    /**
     * Reuses AuthRequest for logout. The literal "logout" in oAuthToken marks the action, and no
     * password or locale is set.
     */
    fun buildLogoutRequest(userId: Int,driverId:Long, version:String): AuthRequest
    {
        val requestAction = AuthRequest()
        // The numeric user id is sent in the userName field as its decimal text, e.g. 42 becomes
        // "42".
        requestAction.userName = "$userId"
        requestAction.driverId = driverId
        requestAction.provider = AuthProvidersNames.credentials
        requestAction.appVersion = version
        requestAction.oAuthToken = "logout"
        return requestAction
    }

    fun buildMessageRequest(message: MessageModel): MessageRequest
    {
        val requestAction = MessageRequest()
        requestAction.message = message.message
        // The send date is the current UTC time when the request is built, not any time stored on
        // the message.
        requestAction.sendDateJVM = DateHelper.convertCalendarToString(DateHelper.utcCalendar())
        requestAction.type = 3
        requestAction.userId = message.senderId
        requestAction.filesData = processFilesData(message.filesData)
        return requestAction
    }

    /**
     * Keeps only the first file for each file name, in input order. For example, files named a, b,
     * a give two entries, and the first a supplies the content. Empty input gives an empty list.
     */
    private fun processFilesData(filesData: ArrayList<FileDataModel>):ArrayList<FileData>{
        val list = arrayListOf<FileData>()
        filesData.distinctBy { it.fileName }.forEach {
            val data = FileData()
            data.content = it.content
            data.fileName = it.fileName
            list.add(data)
        }
        return list
    }

    fun buildUpdateRequest(appVersion:String): UpdateRequest
    {
        val requestAction = UpdateRequest()
        // Reads the user from the session, so a user must be logged in before this is called.
        requestAction.userId = AppLogic.instance.sessionLogic.user.userId
        requestAction.currentAppVersion = appVersion
        // Uses the RHENUS_FTL_LINE context, whereas buildDeliveryRequest sends RHENUS_FTL.
        requestAction.appContext = ClientCodeEnum.RHENUS_FTL_LINE.type
        return requestAction
    }

    private fun getLocale():String
    {
        // Only the language part of the device default locale is sent, e.g. "pl" for Polish in
        // Poland, without the country.
        return Locale.getDefault().language
    }

    fun buildDeliveryRequest(driverId: Long, userId: Int, planDownladMode: PlanDownloadModeEnum = PlanDownloadModeEnum.DEFAULT): DeliveryRequest
    {
        // These seven statuses are sent in statusy, in this order, as the set of statuses the
        // request asks about.
        val statuses = arrayOf(DeliveryStatus.ACCEPTED.status, DeliveryStatus.WAIT_TO_START.status, DeliveryStatus.DOWNLOADED.status, DeliveryStatus.CREATED.status, DeliveryStatus.COMPLETED.status, DeliveryStatus.COMPLETED_CONFIRMED.status,DeliveryStatus.STARTED.status)
        val requestAction = DeliveryRequest()
        requestAction.driverId = driverId
        requestAction.userId = userId
        requestAction.statusy = statuses
        requestAction.applicationContext = ClientCodeEnum.RHENUS_FTL.type
        requestAction.altSets = true
        requestAction.locale  = getLocale()
        // Both branches report every stored plan with its shipments and modification dates. Only
        // REFRESH also checks the plan's address states when deciding forcePlan.
        requestAction.plans = if(planDownladMode == PlanDownloadModeEnum.REFRESH) {
            AppMain.instance.deliveryDb.items.map { plan->
                var nextAddress = plan.addresses.firstOrNull {
                    DeliveryLogic.instance.getPureDeliveryStatus(it) == DeliveryStatus.WAIT_TO_START
                }
                // A waiting address with an undelayed, not manually started shipment, or a started/accepted plan with an accepted address, forces the plan download
                val isAcceptLocked = if(nextAddress != null) {
                    nextAddress?.shipments?.isNotEmpty() == true && nextAddress.shipments.first().delayed != true && nextAddress.shipments.first().locationDataStartTimeManual == null
                } else {
                    val status = DeliveryLogic.instance.getPlanStatus(plan)
                    // This is reached only when no address is waiting. The plan then counts as
                    // locked when its overall status is STARTED or ACCEPTED and at least one
                    // address is itself ACCEPTED.
                    val isPlanBlocked = (status == DeliveryStatus.STARTED || status == DeliveryStatus.ACCEPTED) && (plan.addresses?.isNotEmpty() == true) && (plan.addresses.firstOrNull {
                        DeliveryLogic.instance.getPureDeliveryStatus(it) == DeliveryStatus.ACCEPTED
                    } != null)
                    isPlanBlocked
                }
                val p = Plan()
                p.planId = plan.planId.toLong()
                p.lastModifyDate = plan.lastModificationDate
                // The elvis operators bind tighter than ==, so this reads as (selected id or 1) ==
                // planId and (shouldUpdate or false). With no selected plan the second part is
                // false, so the result is false even for plan 1.
                val shouldPlanUpdate = AppLogic.instance.selectedPlan?.planId ?: 1 == plan.planId && AppLogic.instance.selectedPlan?.shouldUpdate ?: false
                // Example: selected plan 7 with shouldUpdate false, and plan 7 has a waiting
                // address whose first shipment is neither delayed nor manually started. Then
                // forcePlan is true through isAcceptLocked alone.
                p.forcePlan = shouldPlanUpdate || (isAcceptLocked == true)
                // Shipments from all addresses are flattened in address order. Each is reduced to
                // its id and last modification date.
                p.shipments = plan.addresses.flatMap { it.shipments }.map {
                    val s = Shipment()
                    s.lastModyficationDate = it.lastModyficationDate
                    s.shipmentId = it.shipmentId
                    s
                }.toMutableList() as ArrayList<Shipment>
                p
            }.toTypedArray()
        }else{
            // Default mode: a plan is forced only when it is the selected plan and that plan's
            // shouldUpdate flag is set.
            AppMain.instance.deliveryDb.items.map { plan->
                val p = Plan()
                p.planId = plan.planId.toLong()
                p.lastModifyDate = plan.lastModificationDate
                val shouldPlanUpdate = AppLogic.instance.selectedPlan?.planId ?: 1 == plan.planId && AppLogic.instance.selectedPlan?.shouldUpdate ?: false
                p.forcePlan = shouldPlanUpdate
                p.shipments = plan.addresses.flatMap { it.shipments }.map {
                    val s = Shipment()
                    s.lastModyficationDate = it.lastModyficationDate
                    s.shipmentId = it.shipmentId
                    s
                }.toMutableList() as ArrayList<Shipment>
                p
            }.toTypedArray()
        }
        // The reset happens after both branches have read the flag, so the next delivery request
        // no longer forces the selected plan.
        AppLogic.instance.selectedPlan?.shouldUpdate = false
        return requestAction
    }

    fun buildLocationRequest(locationModel: LocationModel): LocationRequest
    {
        val requestAction = LocationRequest()
        requestAction.accuracy = locationModel.accuracy
        // Each timestamp is sent twice: as a number from convertCalendarToLong and as an ISO
        // string.
        requestAction.appDataLong = DateHelper.convertCalendarToLong(locationModel.appData)
        requestAction.dataLong = DateHelper.convertCalendarToLong(locationModel.data)
        requestAction.appData = DateHelper.calendarToISOStr(locationModel.appData)
        requestAction.data = DateHelper.calendarToISOStr(locationModel.data)
        requestAction.cid = locationModel.cid
        requestAction.imei = locationModel.imei
        requestAction.isMobileDataOn = locationModel.isMobileDataOn
        requestAction.isWifOn = locationModel.isWifOn
        requestAction.lac = locationModel.lac
        requestAction.lat = locationModel.lat
        requestAction.lon = locationModel.lon
        requestAction.provider = locationModel.provider
        requestAction.signalStrenght = locationModel.signalStrength
        requestAction.signalType = locationModel.signalType
        requestAction.speed = locationModel.speed
        requestAction.userId = locationModel.userId
        requestAction.batteryPerc = locationModel.batteryPercent
        requestAction.isCharging = locationModel.isCharging
        requestAction.SID = locationModel.SID
        // The phone-off value is sent as its toString text rather than in its original type.
        requestAction.phoneTurnOff = locationModel.phoneTurnOff.toString()
        requestAction.satelitesInUse = locationModel.satellitesInUse
        requestAction.satelitesTotal = locationModel.satellitesTotal
        return requestAction
    }

    fun buildStatusRequest(status: StatusModel): StatusRequest
    {
        val requestAction = StatusRequest()
        // The status uuid is sent in the sid field.
        requestAction.sid = status.uuid
        requestAction.code = status.code
        requestAction.completeCode = status.completeCode
        requestAction.count = status.count
        requestAction.dataAppStr = DateHelper.convertCalendarToString(status.dataApp)
        requestAction.driverId = status.driverId
        requestAction.operationType = status.operationType
        requestAction.statusType = status.statusType
        requestAction.statusValue = status.statusValue
        requestAction.userId = status.userId
        requestAction.value = status.value
        requestAction.code2 = status.code2
        requestAction.code3 = status.code3
        requestAction.code4 = status.code4
        requestAction.code5 = status.code5
        requestAction.extraLong = status.extraLong

        // Latitude and longitude fall back to the last known location each on its own. A status
        // with lat set but lon null therefore sends its own latitude with the stored longitude,
        // and both stay null when no location is known.
        if(status.lat==null){
            requestAction.lat  = AppLogic.instance.lastLocation?.lat
        }else{
            requestAction.lat = status.lat
        }

        if(status.lon==null){
            requestAction.lon  = AppLogic.instance.lastLocation?.lon
        }else{
            requestAction.lon = status.lon
        }

        requestAction.dailyPlanFrom = status.dailyPlanFrom
        requestAction.dailyPlanTo = status.dailyPlanTo
        return requestAction
    }
}
