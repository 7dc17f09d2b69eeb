/*
 * Open, mutable record of one additional service: whether it exists, was accepted or was done, and
 * its values.
 */
package pro.dorlevia.ftl.euvic.core.models

open class MobileObjectAdditionalService {
    
    var exist = false
    
    var accepted = false
    
    var done = false
    
    var name = ""

    var value = ""

    var planned = ""
    
    var id: Int = 0
    
    var plannedValue = 0
}
