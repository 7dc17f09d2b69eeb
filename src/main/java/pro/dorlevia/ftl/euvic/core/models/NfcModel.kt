package pro.dorlevia.ftl.euvic.core.models

/**
 * A leader authorisation code of the signed-in user, stored at login.
 */
class NfcModel(var leaderCode: String = "")
