/*
 * One address id with the shipment task indexes for it, kept in list order.
 */
package pro.dorlevia.ftl.euvic.core.models

import java.util.ArrayList

class SortedTasksElementModel {
    var addressId: Long = 0
    var shipmentsTasksIndexes: ArrayList<Long> = arrayListOf()
}
