/*
 * Contract for a user-editable order of items of type T: load a stored order, apply it to a list,
 * move entries up or down, then revert or save.
 */
package pro.dorlevia.ftl.euvic.core.logic.swapLogic

interface IObjectsSwapLogic<T> {
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun setSortIfStillExists()
    fun sortElements(items: ArrayList<T>): ArrayList<T>
    fun swapUpElements(swappedPosition: Int)
    fun swapDownElements(swappedPosition: Int)
    fun revertSort()
    fun saveSort()
}
