/*
 * Lists the operations of each list store: add, remove and clear items, save the list, and read a
 * copy of it.
 */
package pro.dorlevia.ftl.euvic.core.database

import kotlinx.coroutines.Job

interface IDbBase<T> {
    fun remove(item: T)
    fun removeRange(items: Array<T>)
    fun clear()
    fun addRange(itms: Array<T>)
    fun add(item: T): Job?
    val items: ArrayList<T>
    fun saveDb()
}
