/*
 * Keeps the signed-in driver's session in memory (the user model, plans and addresses to contact)
 * and resets the app stores around it. loadSession fills the user model from a login response and
 * rebuilds the user, delivery, NFC and gate stores, and loadUserFromDb restores a user read from
 * the database instead. logout runs on an IO coroutine: it calls the logout API first, then
 * onLogout clears stores and stops services, and only then are logs and files pruned.
 * clearFilesIfNeed runs at the end of every load and logout path and reads the current user's
 * driverId, so the user must already be set when it runs.
 */
package pro.dorlevia.ftl.euvic.core.logic

import android.os.Build
import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.hawk.Hawk

import java.io.File
import java.util.ArrayList
import java.util.Calendar

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.builders.RequestBuilder
import pro.dorlevia.ftl.euvic.core.api.responseModels.AuthResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.helpers.CoroutineHelper
import pro.dorlevia.ftl.euvic.core.helpers.DeviceHelper
import pro.dorlevia.ftl.euvic.core.helpers.LocaleHelper
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.models.ComplaintData
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.GateCodeModel
import pro.dorlevia.ftl.euvic.core.models.NfcModel
import pro.dorlevia.ftl.euvic.core.models.Setting
import pro.dorlevia.ftl.euvic.core.models.UserModel

class SessionLogic() {

    var lastRefreshMs: Long = 0
    var user: UserModel = UserModel()
    var adrsToContact: ArrayList<DeliveryAdress>? = ArrayList()
    var plans: ArrayList<DeliveryPlan> = ArrayList()
    var additionalText: String = ""
    var maximumRequestTries = 3

    /**
     * Copies the response field by field into the existing user object, rebuilds settings and
     * complaints, and then stores that user as the only entry in the user store, so every change
     * to the user is made before the store is rewritten.
     */
    fun loadSession(authData: AuthResponse) {
        AppMain.instance.logger.info("load session, current locale ${LocaleHelper.getCurrentLanguage(AppMain.instance.currentActivity)}")

        AppMain.instance.config.isDebugMode()

        user.userId = authData.id
        user.driverId = authData.driver.id
        user.displayName = authData.driver.displayName
        user.driverNumber = authData.driver.number
        user.login = authData.login
        user.isAuth = true
        user.isTempReady = authData.temp
        user.isAdrReady = authData.adr
        user.isCodReady = authData.cod
        user.userCanFastCloseRm = authData.userCanFastCloseRm
        user.userCanScannRm = authData.userCanScannRm
        user.isFirstActivityRun = true
        user.firstPlanDownload = true
        user.logIsSsl = authData.logIsSsl
        user.logPort = authData.logPort
        user.logHost = authData.logHost
        user.logEmail = authData.logEmail
        user.logPassword = authData.logPasswd
        user.logMailTo = authData.logMailTo
        user.additionalInfoMessage = authData.additionalInfoMessage
        user.missingDocumentsMessage = authData.missingDocumentsMessage
        user.showDonePlansWithNoDocsFor = authData.showDonePlansWithNoDocsFor
        user.keepCompletedPlansFor = authData.keepPlansAfterCompletedTime
        user.firstName = authData.firstName
        user.lastName = authData.lastName
        user.clientCode = authData.clientCode
        // Kept in Hawk under this key, not on the user model, so it stays stored after the user
        // store is cleared.
        Hawk.put("intervalsConfig", authData.intervalsConfig)
        // Settings are replaced, so a setting from an earlier login in this process is not kept.
        user.settings.clear()
        authData.settings.forEach {
            val s = Setting()
            s.key = it.key
            s.value = it.value
            user.settings.add(s)
        }

        //split email and phone number

        if (authData.email.contains("|")) {
            val emailData = authData.email.split("|")
            user.email = emailData[0]
            user.phoneNumber = emailData[1]
        } else {
            user.email = authData.email
            user.phoneNumber = authData.phoneNumber
        }

        // Sorting is enabled when a setting with this exact key exists at all, whatever its value
        // is.
        user.isSortingAvaliable = authData.settings.any { x -> x.key == "MOBILE.POD.SORTING" }

        // Complaints are rebuilt as a two-level tree; inner entries copy code, description and
        // both dictionary ids, but not type or any deeper complaints.
        user.complaint.clear()
        authData.complaint.forEach {
            val complaint = ComplaintData()
            complaint.code = it.code
            complaint.description = it.description
            complaint.dictId = it.dictId
            complaint.dictKeyId = it.dictKeyId
            complaint.type = it.type
            it.complaints.forEach {
                val innerComplaint = ComplaintData()
                innerComplaint.dictKeyId = it.dictKeyId
                innerComplaint.dictId = it.dictId
                innerComplaint.description = it.description
                innerComplaint.code = it.code
                complaint.complaints.add(innerComplaint)
            }
            user.complaint.add(complaint)
        }

        AppMain.instance.logger.info("Complaints downloaded: ${authData.complaint.joinToString { co -> co.description }}")
        // The user store is emptied first, so it holds only the user of the latest login.
        AppMain.instance.userDbBase.clear()
        AppMain.instance.userDbBase.add(user)

        AppMain.instance.deliveryDb.clear()
        AppMain.instance.container.getNfcDb().clear()
        // The NFC store is rebuilt with one model per leader code, and the gate store below with
        // one model per gate code.
        authData.leaderAuhCodes.forEach {
            AppMain.instance.container.getNfcDb().add(NfcModel(it.leaderCode))
        }

        AppMain.instance.container.getGateDb().clear()
        authData.gates.forEach {
            AppMain.instance.container.getGateDb().add(GateCodeModel(it.code))
        }

        AppMain.instance.config.reloadConfig(authData.config)
        AppMain.instance.config.reloadConfig(authData.settings)

        AppMain.instance.config.isDebugMode()

        clearFilesIfNeed()
    }

    /*
* Restores the user session in memory from a user loaded from the database
* */
    fun loadUserFromDb(u: UserModel) {
        // The stored user is taken as authenticated without a server call, and plans and
        // deliveries from before are dropped so that they can be loaded again.
        user = u
        user.isAuth = true
        user.isFirstActivityRun = true
        AppMain.instance.deliveryDb.clear()
        plans.clear()
        clearFilesIfNeed()
    }

    /**
     * Local cleanup only starts after the logout request has returned.
     */
    fun logout() = CoroutineHelper.byIO {
        AppMain.instance.logger.info("User invoke logout")
        val request = RequestBuilder.buildLogoutRequest(user.userId, user.driverId, DeviceHelper.getVersion())
        AppMain.api.logOut(request)
        onLogout()
        clearLogsIfNeed()
        clearFilesIfNeed()
        AppMain.instance.logger.info("Logout process end")
    }

    /*
    * Clears session memory and resets the user state
    * */
    fun onLogout() {
        // The user object is kept after logout, so the id is still there; only isAuth is set to
        // false.
        val uid = user.userId
        FirebaseMessaging.getInstance().unsubscribeFromTopic("notify.user.$uid")
        DeliveryLogic.instance.cancelAllTimers()
        user.isAuth = false
        plans.clear()
        AppMain.instance.userDbBase.clear()
        AppMain.instance.deliveryDb.clear()
        AppMain.instance.messageDb.clear()
        AppMain.instance.stopLocationService()
        AppMain.dialogsToShowAfterResume.clear()
        AppMain.dialogsToShow.clear()
        AppMain.contactDialogsToShowAfterResume.clear()
    }

    /**
     * Adds up the sizes of the top-level entries only and deletes the whole directory at 10 MiB or
     * more; because of integer division, 10485759 bytes gives 9 and is kept, while 10485760 gives
     * 10 and is deleted. A missing directory makes listFiles return null, and the exception that
     * follows is caught and logged.
     */
    private fun clearLogsIfNeed(){
        try {
            val dir = File(TargetBase.logsExternalDirectory)
            var size: Long = 0
            for (file in dir.listFiles()) {
                size += file.length()
            }

            if (size / 1024 / 1024 >= 10) dir.deleteRecursively()
        }catch (e :Exception){
            Log.e("SA", "CLEAR ERR ${e.message}")
        }

    }

    /**
     * Deletes the documents directory on the same size rule as the log directory, then drops
     * expired uploaded images and old or foreign warnings from their stores.
     */
    private fun clearFilesIfNeed() {
        val uploaded = AppMain.instance.docsDb.items
        val warnings = AppMain.instance.warrningDb.items

        try {
            val dir = File(TargetBase.documentsExternalDirectory)
            var size: Long = 0
            for (file in dir.listFiles()) {
                size += file.length()
            }

            if (size / 1024 / 1024 >= 10) dir.deleteRecursively()
        }catch (e :Exception){
            Log.e("SA", "CLEAR ERR ${e.message}")
        }

        if (uploaded.any()) {
            uploaded.forEach {
                // A document whose expiry date is still ahead is kept; one with no expiry date is
                // deleted straight away.
                if (it.expiryDate != null && Calendar.getInstance().time < it.expiryDate) return@forEach

                var finalPath = "${TargetBase.imagesExternalDirectory}/${it.imageName}"
                if (DeviceHelper.getApiLevel() >= Build.VERSION_CODES.N)
                    finalPath = finalPath.replace("file://", "content://")
                val file = File(finalPath)
                if (file.exists()) file.delete()

                AppMain.instance.docsDb.remove(it)
            }
        }
        if (warnings.any()) {
            warnings.forEach {
                // Warnings of another driver are removed at once; the current driver's warnings
                // are removed four days after they were saved, so one saved on day 1 at 10:00 goes
                // from day 5 at 10:00 on.
                if(it.driverId != AppMain.instance.sessionLogic.user.driverId){
                    AppMain.instance.warrningDb.remove(it)
                }else {
                    val warningTime = Calendar.getInstance()
                    warningTime.time = it.savedDate
                    warningTime.add(Calendar.DAY_OF_YEAR, 4)

                    if (Calendar.getInstance().time >= warningTime.time) AppMain.instance.warrningDb.remove(it)
                }
            }
            // Each removal has already saved its store; both are saved once more here.
            AppMain.instance.docsDb.saveDb()
            AppMain.instance.warrningDb.saveDb()
        }
    }
}
