/*
 * Mutable snapshot of GSM level, satellite counts and connection type, defaulting to zero or
 * empty.
 */
package pro.dorlevia.ftl.euvic.core.models

class ConnectionData {
    var gsmLevel: Int = 0
    var satellitesInUse: Int = 0
    var totalSatellites: Int = 0
    var connectionType: String = ""
}
