/*
 * Gives subclasses the app singleton and its session logic, both read when the subclass is
 * constructed.
 */
package pro.dorlevia.ftl.euvic.core.logic

import pro.dorlevia.ftl.euvic.AppMain

open class LogicBase{
    val appMain = AppMain.instance
    val sessionLogic = AppMain.instance.sessionLogic
}
