/*
 * Actions for a modal view, carrying no integer or string code.
 */
package pro.dorlevia.ftl.euvic.core.models.enums

enum class ModalViewAction {
    KEEP,
    SWITCH,
    CLOSE,
    CANCEL
}
