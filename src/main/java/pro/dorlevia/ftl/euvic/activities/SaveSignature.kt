/*
 * A suspend extension that saves a SignatureActivity's signature by calling its saveSign method.
 */
package pro.dorlevia.ftl.euvic.activities

internal suspend fun SignatureActivity.saveSignature() {
    saveSign()
}
