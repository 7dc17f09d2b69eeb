/*
 * Carries the signed-in user's identity, a list of key/value settings, feature flags and log-mail
 * parameters in one mutable object. The fields marked with Expose are the ones Gson keeps when it
 * is built to exclude unannotated fields; the remaining fields stay local.
 */
package pro.dorlevia.ftl.euvic.core.models

import com.google.gson.annotations.Expose
import java.util.Calendar

class UserModel {
    companion object {
        const val POLICY_LINK_KEY = "links.policy"
    }

    @Expose
    var userId: Int = 0
    @Expose
    var driverId: Long = 0
    @Expose
    var displayName: String = ""
    @Expose
    var driverNumber: String = ""
    @Expose
    var login: String = ""
    @Expose
    var settings: ArrayList<Setting> = ArrayList<Setting>()
    var complaint: ArrayList<ComplaintData> = ArrayList<ComplaintData>()
    @Expose
    var isAuth = false
    var isAdrReady = false
    var isCodReady = false
    var isTempReady = false
    var isSortingAvaliable = false
    var userCanScannRm = false
    var userCanFastCloseRm = false

    var keepCompletedPlansFor: Long = 0
    var logHost: String = ""
    var logPort: Int = 0
    var logIsSsl: Boolean = false
    var logEmail: String = ""
    var logPassword: String = ""
    var logMailTo: String = ""
    var showDonePlansWithNoDocsFor: Int = 0
    var firstName: String = ""
    var lastName: String = ""
    var email: String = ""
    var phoneNumber: String = ""
    var clientCode: String = ""
    var additionalInfoMessage: String = ""
    var missingDocumentsMessage: String = ""
    /**
     * Defaults to the moment this object is created.
     */
    var selectedDate: Calendar = Calendar.getInstance()
    val daysBefore: Int = 3
    val daysAfter: Int = 3
    var isFirstActivityRun = true
    var firstPlanDownload: Boolean = true

    /**
     * Scans settings in list order and returns the value of the first one keyed POLICY_LINK_KEY,
     * or an empty string when none matches.
     */
    fun getPolicyLink(): String {
        return settings.firstOrNull { it.key == POLICY_LINK_KEY }?.value.orEmpty()
    }
}
