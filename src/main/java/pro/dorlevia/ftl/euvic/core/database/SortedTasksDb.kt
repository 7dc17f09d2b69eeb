/*
 * A store of SortedTasksModel items named "sortedTasksDb", adding nothing beyond DbBase and
 * ISortedTasksDb.
 */
package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import pro.dorlevia.ftl.euvic.core.models.SortedTasksModel

class SortedTasksDb : DbBase<SortedTasksModel>("sortedTasksDb", object : TypeToken<ArrayList<SortedTasksModel>>() {}),
        ISortedTasksDb {


}
