/*
 * Gson maps the login reply onto these fields and reads the driver, settings and config rows,
 * gates, complaint keys and leader codes into their own types. Only fields marked @Expose are kept
 * when a Gson instance is built with excludeFieldsWithoutExposeAnnotation. Fields without it, such
 * as the Log* fields, gates and both config objects, would then stay at their defaults. A missing
 * key leaves the initialiser value, but an explicit JSON null is written by reflection even into
 * the non-null Kotlin types.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import pro.dorlevia.ftl.euvic.core.api.ApiUrlConfig
import pro.dorlevia.ftl.euvic.core.models.IntervalsConfig

open class AuthResponse {
    @Expose
    @SerializedName("Adr")
    open var adr: Boolean = false

    @Expose
    @SerializedName("Cod")
    open var cod: Boolean = false

    @Expose
    @SerializedName("Id")
    open var id: Int = 0

    @Expose
    @SerializedName("IsAdrReady")
    open var isAdrReady: Boolean = false

    @Expose
    @SerializedName("IsSortingAvaliable")
    open var isSortingAvaliable: Boolean = false

    @Expose
    @SerializedName("IsTempReady")
    open var isTempReady: Boolean = false

    @SerializedName("KeepPlansAfterCompletedTime")
    var keepPlansAfterCompletedTime: Long = 0

    /**
     * Property name logIsSsl differs from the key "LogSsl", so search by the annotation, not the
     * name.
     */
    @SerializedName("LogSsl")
    open var logIsSsl: Boolean = false

    @SerializedName("LogPort")
    open var logPort: Int = 0

    /**
     * Key "ShowPlansWithNoDocsLongerFor" lands in showDonePlansWithNoDocsFor. The wording differs,
     * so a mismatch after renaming the key just leaves 0.
     */
    @SerializedName("ShowPlansWithNoDocsLongerFor")
    var showDonePlansWithNoDocsFor: Int = 0

    @Expose
    @SerializedName("Temp")
    open var temp: Boolean = false

    @SerializedName("UserCanFastCloseRm")
    open var userCanFastCloseRm: Boolean = false

    @SerializedName("UserCanScannRm")
    open var userCanScannRm: Boolean = false

    @Expose
    @SerializedName("FirstName")
    open var firstName: String = ""

    @Expose
    @SerializedName("LastName")
    open var lastName: String = ""

    @Expose
    @SerializedName("Login")
    open var login: String = ""

    @Expose
    @SerializedName("Email")
    open var email: String = ""

    @Expose
    @SerializedName("Driver")
    open var driver: AuthDriver = AuthDriver()

    /**
     * Settings and Config share the SettingsRow type but arrive as two separate lists.
     */
    @Expose
    @SerializedName("Settings")
    open var settings: ArrayList<SettingsRow> = arrayListOf()

    @Expose
    @SerializedName("Config")
    open var config: ArrayList<SettingsRow> = arrayListOf()

    @SerializedName("Gates")
    open var gates: ArrayList<GateCode> = arrayListOf()

    @SerializedName("Complaint")
    open var complaint: ArrayList<ComplaintKey> = arrayListOf()

    @SerializedName("LeaderAuhCodes")
    open var leaderAuhCodes: ArrayList<LeaderAuth> = arrayListOf()

    @SerializedName("LogEmail")
    open var logEmail: String = ""

    @SerializedName("LogPasswd")
    open var logPasswd: String = ""

    @SerializedName("LogHost")
    open var logHost: String = ""

    @SerializedName("LogMailTo")
    var logMailTo: String = ""

    /**
     * Without this key the field keeps whatever IntervalsConfig.getDefault() returned at
     * construction.
     */
    @SerializedName("IntervalsConfig")
    var intervalsConfig: IntervalsConfig = IntervalsConfig.getDefault()

    @SerializedName("UrlsConfig")
    var urlsConfig: ApiUrlConfig = ApiUrlConfig("")

    @SerializedName("AdditionalInformationMessage")
    var additionalInfoMessage: String = ""

    @SerializedName("MissingDocumentsMessage")
    var missingDocumentsMessage: String = ""

    @SerializedName("ClientCode")
    var clientCode: String = ""

    @SerializedName("PhoneNumber")
    var phoneNumber: String = ""
}
