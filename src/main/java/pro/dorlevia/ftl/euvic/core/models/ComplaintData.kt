/*
 * Recursive complaint entry with code, description and dictionary ids, whose nested complaints
 * form a tree.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.ArrayList

class ComplaintData {
    var dictKeyId: Int = 0;
    var dictId: Long = 0
    var type: Int = 0;
    var code: String = "";
    var description: String = "";
    var complaints: ArrayList<ComplaintData> = arrayListOf()
}
