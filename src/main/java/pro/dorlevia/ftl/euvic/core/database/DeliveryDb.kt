/*
 * Stores DeliveryPlan items under deliveryDb; its init empties the list the base constructor just
 * loaded.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan

class DeliveryDb : DbBase<DeliveryPlan>("deliveryDb", object:TypeToken<ArrayList<DeliveryPlan>>(){}), IDeliveryDb
{
    init {
        // The clear is not saved, and the items getter reloads from storage whenever the list is
        // empty.
        _items.clear()
    }

}
