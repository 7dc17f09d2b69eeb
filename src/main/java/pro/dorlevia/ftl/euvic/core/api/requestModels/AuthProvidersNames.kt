/*
 * Holds the provider name strings used to pick an authentication method.
 */
package pro.dorlevia.ftl.euvic.core.api.requestModels

class AuthProvidersNames {
    companion object {
        val googleOAuth = "googleoauth"
        val credentials = "credentials"
        val jwtToken = "jwttoken"
    }
}
