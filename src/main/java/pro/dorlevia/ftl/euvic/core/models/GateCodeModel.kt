package pro.dorlevia.ftl.euvic.core.models

/**
 * A gate code of the signed-in user, stored at login.
 */
class GateCodeModel(var code: String = "")
