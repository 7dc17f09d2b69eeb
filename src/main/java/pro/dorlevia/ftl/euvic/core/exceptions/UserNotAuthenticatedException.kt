/*
 * A bare Throwable subclass with no message, cause or fields.
 */
package pro.dorlevia.ftl.euvic.core.exceptions

class UserNotAuthenticatedException: Throwable() {
}
