/*
 * Two compile-time integer request codes shared through a companion object.
 */
package pro.dorlevia.ftl.euvic.core.helpers

class RequestCodes {
    companion object {
        const val requestPermissions = 1234
        const val backgroundPermission = 4321
    }
}
