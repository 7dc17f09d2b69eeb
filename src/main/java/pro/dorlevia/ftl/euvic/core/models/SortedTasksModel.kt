/*
 * Holds, for one plan id, a list of per-address task entries in their stored order.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.ArrayList

class SortedTasksModel {
    var planId = 0
    var sortedTasksList: ArrayList<SortedTasksElementModel> = arrayListOf()
}
