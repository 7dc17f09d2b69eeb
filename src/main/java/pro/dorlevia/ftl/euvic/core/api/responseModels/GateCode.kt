package pro.dorlevia.ftl.euvic.core.api.responseModels

import com.google.gson.annotations.SerializedName

/**
 * Read from the "Code" field; empty when the answer has none.
 */
open class GateCode {
    @SerializedName("Code")
    open var code: String = ""
}
