/*
 * Keeps a manual order of delivery addresses for each plan. The order is a list of
 * SortedTasksElementModel entries, each an address id with its shipment task ids, held in
 * sortedElementsList and stored per planId in AppMain.instance.sortedTaskDb. Construction loads
 * any stored order for the selected plan. sortElements then seeds the order on first use, arranges
 * the plan's addresses to match it, drops stale entries and appends unmatched addresses. Swaps
 * edit only the working list: saveSort writes it to the plan and database, and revertSort reloads
 * it from the plan.
 */
package pro.dorlevia.ftl.euvic.core.logic.swapLogic

import android.util.Log
import java.util.Collections
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.SortedTasksElementModel
import pro.dorlevia.ftl.euvic.core.models.SortedTasksModel

class TasksSwapLogic @Throws(IllegalAccessException::class, InstantiationException::class) constructor() :
    ObjectsSwapLogic<DeliveryAdress, SortedTasksElementModel>() {

    /**
     * Runs at construction, so a stored order is loaded before any sortElements call; when sorting
     * is unavailable the list stays empty.
     */
    init {
        if (sessionLogic.user.isSortingAvaliable) {
            setSortIfStillExists()
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun setSortIfStillExists() {
        // With no selected plan the right side is null, so a stored model matches only if its own
        // planId is null.
        val sortedTasksModel: SortedTasksModel? = AppMain.instance.sortedTaskDb.items.firstOrNull { it.planId == AppLogic.instance.selectedPlan?.planId }
        if (sortedTasksModel != null) {
            // The plan and the working list get separate copies, so swaps leave the plan's copy
            // intact until saveSort, and revertSort can restore from it.
            AppLogic.instance.selectedPlan?.sortedTasks = ArrayList(sortedTasksModel.sortedTasksList)
            sortedElementsList = ArrayList(AppLogic.instance.selectedPlan?.sortedTasks ?: ArrayList())
        }
    }

    override fun sortElements(items: ArrayList<DeliveryAdress>): ArrayList<DeliveryAdress> {
        if (sessionLogic.user.isSortingAvaliable) {
            // The list is reseeded whenever it is empty, including after every entry was dropped
            // as stale.
            if (sortedElementsList.isEmpty() && !items.isEmpty()) {
                addTasksOnEmptySortedList(planAddresses = items)
            }
            // Example: with no saved order and addresses A and B, the seed is [A, B] and the
            // result is A, B; after swapUpElements(1), the next call returns B, A.
            return getSortedTasksToReturn(selectedPlanAddresses = items)
        }
        return items
    }

    private fun addTasksOnEmptySortedList(planAddresses: ArrayList<DeliveryAdress>) {
        planAddresses.forEach { adress ->
            val adressTasksIds: List<Long> = adress.shipments.map { shipment -> shipment.taskId }
            val element = SortedTasksElementModel().apply {
                addressId = adress.adressId
                shipmentsTasksIndexes = ArrayList(adressTasksIds)
            }
            sortedElementsList.add(element)
        }
    }

    private fun getSortedTasksToReturn(selectedPlanAddresses: ArrayList<DeliveryAdress>): ArrayList<DeliveryAdress> {
        val result: ArrayList<DeliveryAdress> = ArrayList()
        val outOfDatedElements: ArrayList<SortedTasksElementModel> = ArrayList()
        val newTasks: ArrayList<DeliveryAdress> = ArrayList(selectedPlanAddresses)
        // The loop runs over a copy because removeOutOfDateElementFromSorted removes from
        // sortedElementsList during it; changing the list being iterated would throw
        // ConcurrentModificationException.
        ArrayList(sortedElementsList).forEach { sortedTask ->
            val task: DeliveryAdress? = getTaskOrNull(task = sortedTask, selectedPlanAddresses = selectedPlanAddresses)
            if (task != null) {
                result.add(task)
                newTasks.remove(task)
            } else {
                // outOfDatedElements grows across the loop, so each call passes every stale entry
                // found so far, and the logged size is that running count.
                outOfDatedElements.add(sortedTask)
                val wasRemoved: Boolean = removeOutOfDateElementFromSorted(outOfDatedElements)
                if (wasRemoved)
                    Log.d("TaskSwap", "removeOutOfDateElementFromSorted(): Out of date tasks removed ${outOfDatedElements.size}")
                else
                    Log.d("TaskSwap", "removeOutOfDateElementFromSorted(): Out of date tasks not removed ${outOfDatedElements.size}")
            }
        }
        // Unmatched addresses go after the ordered ones, keeping their plan order; no entries are
        // added to sortedElementsList for them here.
        if (newTasks.size > 0)
            if (result.addAll(newTasks))
                Log.d("TaskSwap", "getSortedTasksToReturn(): New tasks added ${newTasks.size}")
            else
                Log.d("TaskSwap", "getSortedTasksToReturn(): New tasks not added ${newTasks.size}")
        return result
    }

    /**
     * Returns the first address with the entry's addressId whose shipment task ids pass
     * compareTwoLists; an address whose shipments changed counts as stale.
     */
    private fun getTaskOrNull(task: SortedTasksElementModel, selectedPlanAddresses: ArrayList<DeliveryAdress>): DeliveryAdress? {
        selectedPlanAddresses.forEach { item ->
            if (item.adressId == task.addressId) {
                val taskTasksIndexes: ArrayList<Long> = task.shipmentsTasksIndexes
                val itemTasksIds: List<Long> = item.shipments.map { shipment -> shipment.taskId }
                if (compareTwoLists(taskTasksIndexes, ArrayList(itemTasksIds)))
                    return item
            }
        }
        return null
    }

    // True when no id occurs only once across both lists combined
    private fun compareTwoLists(list1: ArrayList<Long>, list2: ArrayList<Long>): Boolean {
        // Example: [1, 2] and [2, 1] group into 1 with two items and 2 with two items, giving
        // true; [1, 2] and [1] leave 2 with one item, giving false.
        val firstListCopy: ArrayList<Long> = ArrayList(list1)
        firstListCopy.addAll(list2)

        val result = firstListCopy.groupBy { it }

        var itemsWitOneValue: Int = 0

        for (item in result)
            if (item.value.size == 1)
                itemsWitOneValue++

        return itemsWitOneValue == 0
    }

    /**
     * removeAll returns true only if the list changed, so entries already removed by an earlier
     * call in the same loop do not make it true again.
     */
    private fun removeOutOfDateElementFromSorted(outOfDatedElements: ArrayList<SortedTasksElementModel>): Boolean =
            sortedElementsList.removeAll(outOfDatedElements)

    override fun saveSort() {
        try {
            val selectedPlan = AppLogic.instance.selectedPlan
            // Returning on an empty order keeps an empty list from overwriting a stored one.
            if (selectedPlan == null)
                return
            if (sortedElementsList.isEmpty())
                return
            AppLogic.instance.selectedPlan?.sortedTasks = ArrayList(sortedElementsList)
            val sortedTasksModel = SortedTasksModel()
            sortedTasksModel.sortedTasksList = ArrayList(selectedPlan.sortedTasks)
            sortedTasksModel.planId = selectedPlan.planId
            // Any existing record for the plan is replaced; otherwise a new one is added, and
            // saveDb writes it in both cases.
            val oldSortedTasksModel: SortedTasksModel? = AppMain.instance.sortedTaskDb.items.firstOrNull() { it.planId == selectedPlan.planId }
            if (oldSortedTasksModel != null) {
                AppMain.instance.sortedTaskDb.remove(item = oldSortedTasksModel)
                AppMain.instance.sortedTaskDb.add(item = sortedTasksModel)
                AppMain.instance.sortedTaskDb.saveDb()
            } else {
                AppMain.instance.sortedTaskDb.add(item = sortedTasksModel)
                AppMain.instance.sortedTaskDb.saveDb()
            }
        } catch (e: Exception) {
            // The exception is logged and not rethrown, so callers cannot tell whether the order
            // was saved.
            appMain.logger.exception("saveSortError", e)
        }
    }

    override fun swapUpElements(swappedPosition: Int) {
        // swappedPosition must be at least 1 and a valid index, or Collections.swap throws
        // IndexOutOfBoundsException.
        Collections.swap(sortedElementsList, swappedPosition, swappedPosition - 1)
        wasSwapped = true
        // Example: position 3 swaps with 2, and lastSwappedElementPosition becomes 1.
        lastSwappedElementPosition = swappedPosition - 2
    }

    override fun swapDownElements(swappedPosition: Int) {
        // swappedPosition + 1 must be a valid index. Example: position 2 swaps with 3, and
        // lastSwappedElementPosition stays 2.
        Collections.swap(sortedElementsList, swappedPosition, swappedPosition + 1)
        wasSwapped = true
        lastSwappedElementPosition = swappedPosition
    }

    override fun revertSort() {
        // Unsaved swaps are dropped. With no plan or no stored order on it, the list becomes
        // empty.
        sortedElementsList = ArrayList(AppLogic.instance.selectedPlan?.sortedTasks ?: arrayListOf())
    }

    companion object {

        @Throws(IllegalAccessException::class, InstantiationException::class)
        fun compareExistedSortsWithDownloadedPlans(actualDeliveryPlans: ArrayList<DeliveryPlan>) {
            // An empty plan list skips pruning and saving, so stored orders survive a download
            // that returned no plans.
            if (!actualDeliveryPlans.isEmpty()) {
                val sortsForNotExistedPlans = getSortsForNotExistedPlans(deliveryPlans = actualDeliveryPlans)
                if (sortsForNotExistedPlans.size > 0)
                    deleteSortsForNotExistedPlans(sortedTasksToRemove = sortsForNotExistedPlans)
                // saveDb runs even when nothing was removed.
                AppMain.instance.sortedTaskDb.saveDb();
            }
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        private fun getSortsForNotExistedPlans(deliveryPlans: ArrayList<DeliveryPlan>): ArrayList<SortedTasksModel> {
            val savedSortedTasksModels = AppMain.instance.sortedTaskDb.items
            val result: ArrayList<SortedTasksModel> = ArrayList()
            savedSortedTasksModels.forEach { sort ->
                val plan: DeliveryPlan? = deliveryPlans.firstOrNull { plan -> plan.planId == sort.planId }
                if (plan == null)
                    result.add(sort)
            }
            return result
        }

        private fun deleteSortsForNotExistedPlans(sortedTasksToRemove: ArrayList<SortedTasksModel>) {
            try {
                // Failures are only logged, and the caller still calls saveDb afterwards.
                AppMain.instance.sortedTaskDb.removeRange(sortedTasksToRemove.toTypedArray())
                Log.d("deletingSorts", "Deleting sorts successfully")
            } catch (e: Exception) {
                Log.e("deletingSorts", e.message.toString())
            }
        }
    }
}
