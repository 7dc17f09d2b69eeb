/*
 * Base implementation of the swap contract in which every operation does nothing, and sortElements
 * returns a new empty list instead of its input. It holds the swap state that subclasses read and
 * write, with M as the type of the stored order entries.
 */
package pro.dorlevia.ftl.euvic.core.logic.swapLogic

import pro.dorlevia.ftl.euvic.core.logic.LogicBase

open class ObjectsSwapLogic<T, M> : LogicBase(), IObjectsSwapLogic<T> {

    var wasSwapped: Boolean = false
    var lastSwappedElementPosition: Int = 0
    var isEditOn: Boolean = false
    var sortedElementsList: ArrayList<M> = ArrayList()

    override fun sortElements(items: ArrayList<T>): ArrayList<T> {
        return ArrayList()
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun setSortIfStillExists() {}

    override fun revertSort() {}

    override fun saveSort() {}

    override fun swapUpElements(swappedPosition: Int) {}

    override fun swapDownElements(swappedPosition: Int) {}
}
