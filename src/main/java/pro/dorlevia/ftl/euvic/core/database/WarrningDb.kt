/*
 * A WarrningModel store named "warrningDb" whose in-memory list starts empty on each construction.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.WarrningModel

class WarrningDb : DbBase<WarrningModel>("warrningDb", object : TypeToken<ArrayList<WarrningModel>>() {}), IWarrningDb {
    init {
        // Runs after DbBase setup, so any loaded entries are dropped from memory.
        _items.clear()
    }

}
