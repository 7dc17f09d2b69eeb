/*
 * Enumerates four API groups, each paired with a lowercase string prefix.
 */
package pro.dorlevia.ftl.euvic.core.api

enum class ApiPrefix(val prefix: String) {
    MAIN("main"),
    STATUSES("statuses"),
    AUTH("auth"),
    PLANS("plans")
}
