/*
 * Merges a plan downloaded from the web service (the response models) into the stored plan model,
 * changing the stored objects in place. update copies the plan's own fields, rebuilds its packs
 * with appendPacks, then for each response address asks DeliveryLogic for a stored match and
 * either builds a new address (processAdr) or updates the old one (updateAdr). Both paths go on to
 * create or update shipments by taskId. update then prunes stored addresses and shipments the
 * response no longer carries, sorts addresses by seqNum, and may promote address statuses to
 * ACCEPTED. Progress recorded on the device is kept over response values: pack status and flags,
 * complaint items, gateScanned, arrivedToPoint, the manual start time, and the done and value
 * fields of single services.
 */
package pro.dorlevia.ftl.euvic.core.models.updaters

import java.util.Locale
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.responseModels.AdditionalContactsData
import pro.dorlevia.ftl.euvic.core.api.responseModels.Complaint
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryAdditionalService
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryPack
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryShipment
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.models.AdditionalContact
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.enums.AdditionalContactType
import pro.dorlevia.ftl.euvic.core.models.enums.DeliveryStatus

/**
 * Has no fields; each method works only on its arguments and on the DeliveryLogic and AppMain
 * singletons.
 */
object DeliveryPlanUpdater {

    /**
     * Mutates dbPlan and returns nothing. The order of steps matters: response addresses are
     * merged first, so new ones are already in dbPlan.addresses when the deletion scan runs, and
     * statuses are read only after pruning.
     */
    fun update(plan: DeliveryPlan, dbPlan: pro.dorlevia.ftl.euvic.core.models.DeliveryPlan) {
        dbPlan.planId = plan.planId
        dbPlan.planNumber = plan.planNumber
        dbPlan.title = plan.title
        dbPlan.planEndDate = plan.planEndDate
        dbPlan.phoneNumber = plan.phoneNumber
        // Packs are rebuilt from the response list, so stored packs whose id is absent from the
        // response are dropped, while local status, delivered and loaded survive for ids that
        // remain.
        dbPlan.packs = appendPacks(plan.packs, dbPlan.packs)
        dbPlan.vehicleNumber = plan.vehicleNumber
        dbPlan.isAdrReady = plan.isAdrReady
        dbPlan.isTempReady = plan.isTempReady
        dbPlan.planType= plan.planType
        dbPlan.lastModificationDate = plan.lastModificationDate
        dbPlan.lastShipmentModificationDate = plan.lastShipmentModificationDate
        dbPlan.displayPlanDate = plan.displayPlanDate

        for (adr in plan.addresses) {
            // The address id and the task ids of the response shipments are passed to
            // DeliveryLogic, which decides the match, so one adressId can map to different stored
            // addresses depending on their tasks.
            val dbAdr = DeliveryLogic.instance.findAdr(dbPlan, adr.adressId, adr.shipments.map { it.taskId })
            if (dbAdr == null) {
                dbPlan.addresses.add(processAdr(adr))
            } else {
                updateAdr(adr, dbAdr)
            }
        }

        val adressesToDelete = mutableListOf<pro.dorlevia.ftl.euvic.core.models.DeliveryAdress>()
        val shipmentIdsToDelete = mutableListOf<Long>()

        // Collect stored addresses and shipments that are no longer present in the response
        for (dbAdr in dbPlan.addresses) {
            val dbTaskIds = dbAdr.shipments.map { it.taskId }
            // A response address matches when it has the same adressId and its first shipment's
            // taskId is among the stored task ids. Example: stored address 7 holds tasks 10 and
            // 11; a response address 7 whose first shipment has task 11 matches, one starting with
            // task 12 does not.
            val rAdres =
                plan.addresses.firstOrNull { a ->
                    a.adressId == dbAdr.adressId && !(dbTaskIds.filter { it == a.shipments.firstOrNull()?.taskId }).none()
                }
            if (rAdres == null) {
                // With no matching response address, the whole stored address goes, and all of its
                // shipment ids are queued for the shared-shipment check below.
                shipmentIdsToDelete.addAll(dbAdr.shipments.map { it.shipmentId })
                adressesToDelete.add(dbAdr)
            } else {
                val shipToDelete =
                    dbAdr.shipments.filter { sh -> !rAdres.shipments.any { it.shipmentId == sh.shipmentId } }
                shipmentIdsToDelete.addAll(shipToDelete.map { it.shipmentId })
            }
        }

        if (dbPlan.addresses.size > 1)
            // sortBy is stable, so addresses with equal seqNum keep their relative order.
            dbPlan.addresses.sortBy { it.seqNum }

        // Removal happens after sorting; the collected objects are removed regardless of their new
        // positions.
        dbPlan.addresses.removeAll(adressesToDelete)

        // Shipments still referenced by a pickup address are kept
        if (shipmentIdsToDelete.isNotEmpty())
            for (s in shipmentIdsToDelete) {
                // If any remaining pickup address still holds the shipment id, the shipment is
                // left in every address; otherwise it is removed from each address that has it and
                // whose address id does not carry it in the response, first match per address.
                val addrWithPickUp = dbPlan.addresses.filter {
                    // A queued shipment id that still sits in any pickup address is skipped
                    // entirely.
                    it.isPickup() && it.shipments.any { it.shipmentId == s }
                }
                if (addrWithPickUp.isEmpty()) {
                    val adrWithShipment = dbPlan.addresses.filter {
                        // Example: shipment 5 is queued and is held by stored addresses with ids 1
                        // and 2; the response still lists 5 under address 2, so only address 1
                        // loses it.
                        it.shipments.any { it.shipmentId == s } &&
                            plan.addresses.none { r -> r.adressId == it.adressId && r.shipments.any { it.shipmentId == s } }
                    }
                    for (a in adrWithShipment) {
                        val sh = a.shipments.firstOrNull { it.shipmentId == s }
                        if (sh != null)
                            a.shipments.remove(sh)
                    }
                }
            }

        // Status comes from DeliveryLogic.getAdrStatus, which takes both the address and the plan;
        // the check runs on the pruned list.
        val accepted = dbPlan.addresses.any {
            val status = DeliveryLogic.instance.getAdrStatus(it, dbPlan)
            status == DeliveryStatus.ACCEPTED || status == DeliveryStatus.STARTED
        }

        // Once the plan is in progress, newly downloaded addresses are accepted too
        if (accepted) {
            val activity = AppMain.instance.currentActivity
            // Without a current activity no status is changed, since setAdrStatus needs it.
            if (activity != null)
                // The filtered list is built once before the loop, so status changes made inside
                // the loop do not alter which addresses are visited.
                for (a in dbPlan.addresses.filter {
                    val status = DeliveryLogic.instance.getAdrStatus(it, dbPlan)
                    status == DeliveryStatus.DOWNLOADED || status == DeliveryStatus.CREATED
                }) {
                    DeliveryLogic.instance.setAdrStatus(
                        activity,
                        dbPlan.planId,
                        a,
                        DeliveryStatus.ACCEPTED
                    )
                }
        }
    }

    /**
     * Always returns the existing object, changed in place; the DTO built here only carries the
     * response data to merge. If the stored complaint already has items and the response has none,
     * the stored one is returned untouched.
     */
    private fun appendComplaint(complaint: Complaint, exist: DeliveryComplaintDto): DeliveryComplaintDto {

        if (exist.complaintsEx.any() && !complaint.complaintBodies.any())
            return exist

        val comp = DeliveryComplaintDto()
        comp.taskId = complaint.taskId
        comp.userId = complaint.userId
        comp.SID = complaint.sid
        comp.complaintsEx = ArrayList(
            complaint.complaintBodies.map { c ->
                DeliveryComplaintExItemDto().apply {
                    isPackDamaged = c.isPackDamaged
                    isPacAccessible = c.isPacAccessible
                    subType1DictId = c.subTypeDictId
                    typeDictId = c.typeDictId
                    number = c.number
                    // The response packId is converted with toLong before storing.
                    packId = c.packId.toLong()
                    uwagi = c.comment
                    sid = c.sid
                    // Sizes that do not parse as integers become 0; for example "12" gives 12,
                    // while "" or "1,5" give 0.
                    sizeKInt = c.sizeK.toIntOrNull() ?: 0
                    sizePInt = c.sizeP.toIntOrNull() ?: 0
                    sizeSInt = c.sizeS.toIntOrNull() ?: 0
                    sizeZInt = c.sizeZ.toIntOrNull() ?: 0
                    // Both date fields take the same response value.
                    createDateStr = c.createdDateStr
                    createdDateStr = c.createdDateStr
                    taskId = c.taskId
                }
            }
        )

        // Items are merged by number, compared case-insensitively; existing items are kept as they
        // are and only numbers not yet present are added. The new DTO's taskId, userId and SID are
        // copied only into a fresh complaint that has none yet, since the existing object is
        // returned.
        if (exist.taskId == 0L && exist.SID.isEmpty()) {
            exist.taskId = comp.taskId
            exist.userId = comp.userId
            exist.SID = comp.SID
        }
        for (ce in comp.complaintsEx)
            // Numbers are uppercased with the device's default locale before comparing, so "ab1"
            // and "AB1" count as the same item.
            if (exist.complaintsEx.none { it.number.uppercase(Locale.getDefault()) == ce.number.uppercase(Locale.getDefault()) })
                exist.complaintsEx.add(ce)

        return exist
    }

    /**
     * Walks the stored packs and keeps only those whose id also appears in the response, so the
     * result follows the stored order. Pack numbers and the delivered and loaded flags stay local,
     * and the other fields come from the response. refShipmentId is not set here.
     */
    private fun appendPacksAndRemoveIfNotExist(
        packs: List<DeliveryPack>,
        current: ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryPack>
    ): ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryPack> {
        val mergedPacks = ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryPack>()
        for (pack in current) {
            val fromWs = packs.firstOrNull { it.id == pack.id }
            if (fromWs != null) {
                val p = pro.dorlevia.ftl.euvic.core.models.DeliveryPack()
                p.deliveryTaskId = fromWs.deliveryTaskId
                p.id = pack.id
                p.packNumber = pack.packNumber
                p.packNumber2 = pack.packNumber2
                p.pickUpTaskId = fromWs.pickUpTaskId
                p.sizeX = fromWs.sizeX
                p.sizeY = fromWs.sizeY
                p.sizeZ = fromWs.sizeZ
                p.status = fromWs.status
                p.weight = fromWs.weight
                p.senderName = fromWs.senderName
                p.recipmentName = fromWs.recipmentName
                p.deliveryDate = fromWs.deliveryDate
                p.recipmentAdr = fromWs.recipmentAdr
                p.senderAdr = fromWs.senderAdr
                p.delivered = pack.delivered
                p.loaded = pack.loaded
                p.deliveryComplaint = appendComplaint(fromWs.deliveryComplaint, pack.deliveryComplaint)
                p.pickUpComplaint = appendComplaint(fromWs.pickUpComplaint, pack.pickUpComplaint)
                mergedPacks.add(p)
            }
        }
        return mergedPacks
    }

    /**
     * Walks the response packs, so the result's membership and order follow the response. A stored
     * pack with the same id supplies status, delivered and loaded. Example: stored pack 3 has a
     * local status and response pack 3 has another, so the local one is kept; a new pack 4 takes
     * the response status.
     */
    private fun appendPacks(
        packs: List<DeliveryPack>,
        current: ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryPack>
    ): ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryPack> {
        val mergedPacks = ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryPack>()
        for (fromWs in packs) {
            val pack = current.firstOrNull { it.id == fromWs.id }
            val p = pro.dorlevia.ftl.euvic.core.models.DeliveryPack()
            p.deliveryTaskId = fromWs.deliveryTaskId
            p.id = fromWs.id
            p.packNumber = fromWs.packNumber
            p.packNumber2 = fromWs.packNumber2
            p.pickUpTaskId = fromWs.pickUpTaskId
            p.sizeX = fromWs.sizeX
            p.sizeY = fromWs.sizeY
            p.sizeZ = fromWs.sizeZ
            // Falls back to the response value when there is no stored pack or its status is null.
            p.status = pack?.status ?: fromWs.status
            p.weight = fromWs.weight
            p.refShipmentId = fromWs.refShipmentId
            p.senderName = fromWs.senderName
            p.recipmentName = fromWs.recipmentName
            p.deliveryDate = fromWs.deliveryDate
            p.recipmentAdr = fromWs.recipmentAdr
            p.senderAdr = fromWs.senderAdr
            p.delivered = pack?.delivered ?: fromWs.deliveried
            p.loaded = pack?.loaded ?: fromWs.loaded
            p.deliveryComplaint = appendComplaint(
                fromWs.deliveryComplaint,
                pack?.deliveryComplaint ?: p.deliveryComplaint
            )
            p.pickUpComplaint = appendComplaint(
                fromWs.pickUpComplaint,
                pack?.pickUpComplaint ?: p.pickUpComplaint
            )
            mergedPacks.add(p)
        }
        return mergedPacks
    }

    /**
     * Only appends response entries whose id is not stored yet, setting accepted to false;
     * existing entries are not updated, and stored entries missing from the response stay. It
     * changes and returns the same list passed in.
     */
    private fun updateAdditionalServiceList(
        services: List<DeliveryAdditionalService>,
        current: ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService>
    ): ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService> {
        for (e in services) {
            val exist = current.firstOrNull { it.id == e.id }
            if (exist == null) {
                val a = pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService()
                a.done = e.done
                a.exist = e.exist
                a.name = e.name
                a.value = e.value
                a.id = e.id
                a.plannedValue = e.plannedValue
                a.accepted = false
                current.add(a)
            }
        }
        return current
    }

    /**
     * Replaces the whole vehicle equipment list on every update, so any local accepted, done or
     * value state on it is not carried over.
     */
    private fun updateVehicleEquipmentList(
        services: List<DeliveryAdditionalService>
    ): ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService> {
        val vehicles = ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService>()
        for (e in services) {
            val a = pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService()
            a.done = e.done
            a.exist = e.exist
            a.name = e.name
            a.value = e.value
            a.id = e.id
            a.plannedValue = e.plannedValue
            a.accepted = false
            vehicles.add(a)
        }
        return vehicles
    }

    /**
     * Builds a fresh list for a new address. Unlike the single-service path, it applies no COD
     * rule and copies no objectId; accepted keeps the model's default.
     */
    private fun processAdditionalServiceList(services: List<DeliveryAdditionalService>): ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService> {
        val list = ArrayList<pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService>()
        for (e in services) {
            val a = pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService()
            a.done = e.done
            a.exist = e.exist
            a.name = e.name
            a.value = e.value
            a.id = e.id
            a.plannedValue = e.plannedValue
            list.add(a)
        }
        return list
    }

    /**
     * For a service named COD (compared case-insensitively), exist is true only if the response
     * marks it as existing and plannedValue is above 0. Example: COD with exist true and
     * plannedValue 0 is stored with exist false.
     */
    private fun processAdditionalService(e: DeliveryAdditionalService): pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService {
        val a = pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService()
        a.done = e.done
        a.exist =
            if (e.name.uppercase(Locale.getDefault()) == "COD") e.plannedValue > 0 && e.exist else e.exist
        a.name = e.name
        a.value = e.value
        a.id = e.id
        a.plannedValue = e.plannedValue
        a.objectId = e.objectId
        return a
    }

    /**
     * Returns a new object that replaces the stored one. done and value are kept from the stored
     * service, the rest comes from the response, and accepted is not copied, so it takes the
     * model's default.
     */
    private fun updateAdditionalService(
        element: DeliveryAdditionalService,
        current: pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService
    ): pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService {
        val a = pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService()
        a.done = current.done
        a.exist =
            if (element.name.uppercase(Locale.getDefault()) == "COD") element.plannedValue > 0 && element.exist else element.exist
        a.name = element.name
        a.value = current.value
        a.id = element.id
        a.plannedValue = element.plannedValue
        a.objectId = element.objectId
        return a
    }

    /**
     * Shipments are matched by taskId; stored shipments missing from the response are not removed
     * here, since pruning happens in update.
     */
    private fun updateAdr(adr: DeliveryAdress, dbAdr: pro.dorlevia.ftl.euvic.core.models.DeliveryAdress) {
        dbAdr.adress = adr.adress
        dbAdr.adressId = adr.adressId
        dbAdr.city = adr.city
        dbAdr.country = adr.country
        dbAdr.date = adr.date
        dbAdr.countryCode = adr.countryCode
        // Docs and pallets only gain entries here (see updateAdditionalServiceList), while the
        // single services below are rebuilt each time.
        dbAdr.docs = updateAdditionalServiceList(adr.docs, dbAdr.docs)
        dbAdr.pallets = updateAdditionalServiceList(adr.pallets, dbAdr.pallets)
        dbAdr.vip = updateAdditionalService(adr.vip, dbAdr.vip)
        dbAdr.nk = updateAdditionalService(adr.nk, dbAdr.nk)
        dbAdr.temp = updateAdditionalService(adr.temp, dbAdr.temp)
        dbAdr.clo = updateAdditionalService(adr.clo, dbAdr.clo)
        dbAdr.cod = updateAdditionalService(adr.cod, dbAdr.cod)
        dbAdr.advice = updateAdditionalService(adr.advice, dbAdr.advice)
        dbAdr.sign = updateAdditionalService(adr.sign, dbAdr.sign)
        dbAdr.deliveryName = adr.deliveryName
        dbAdr.haveDocs = adr.haveDocs
        dbAdr.haveCompaint = adr.haveCompaint
        dbAdr.totalPalletSize = adr.totalPalletSize
        dbAdr.totalPalletSizeDone = adr.totalPalletSizeDone
        dbAdr.phone = adr.phone
        dbAdr.postalCode = adr.postalCode
        dbAdr.adr = updateAdditionalService(adr.adr, dbAdr.adr)
        // Vehicle equipment is rebuilt from the response rather than merged.
        dbAdr.vehicleEquipment = updateVehicleEquipmentList(adr.vehicleEquipment)
        dbAdr.sent = updateAdditionalService(adr.sent, dbAdr.sent)
        dbAdr.seqNum = adr.seqNum
        dbAdr.adressType = adr.adressType
        dbAdr.lon = adr.lon
        dbAdr.lat = adr.lat
        dbAdr.taskTypeGroup = adr.taskTypeGroup

        for (shipment in adr.shipments) {
            val dbShipment = dbAdr.shipments.firstOrNull { it.taskId == shipment.taskId }
            if (dbShipment == null) {
                dbAdr.shipments.add(processShipment(shipment))
            } else
                updateShipment(shipment, dbShipment)
        }
    }

    /**
     * Builds a brand-new stored address with every service and shipment taken from the response.
     */
    private fun processAdr(adr: DeliveryAdress): pro.dorlevia.ftl.euvic.core.models.DeliveryAdress {
        val dbAdr = pro.dorlevia.ftl.euvic.core.models.DeliveryAdress()
        dbAdr.adress = adr.adress
        dbAdr.adressId = adr.adressId
        dbAdr.city = adr.city
        dbAdr.country = adr.country
        dbAdr.date = adr.date
        dbAdr.countryCode = adr.countryCode
        dbAdr.docs = processAdditionalServiceList(adr.docs)
        dbAdr.pallets = processAdditionalServiceList(adr.pallets)
        dbAdr.vip = processAdditionalService(adr.vip)
        dbAdr.nk = processAdditionalService(adr.nk)
        dbAdr.temp = processAdditionalService(adr.temp)
        dbAdr.clo = processAdditionalService(adr.clo)
        dbAdr.cod = processAdditionalService(adr.cod)
        dbAdr.advice = processAdditionalService(adr.advice)
        dbAdr.sign = processAdditionalService(adr.sign)
        dbAdr.deliveryName = adr.deliveryName
        dbAdr.haveDocs = adr.haveDocs
        dbAdr.haveCompaint = adr.haveCompaint
        dbAdr.totalPalletSize = adr.totalPalletSize
        dbAdr.totalPalletSizeDone = adr.totalPalletSizeDone
        dbAdr.phone = adr.phone
        dbAdr.postalCode = adr.postalCode
        dbAdr.adr = processAdditionalService(adr.adr)
        dbAdr.vehicleEquipment = processAdditionalServiceList(adr.vehicleEquipment)
        dbAdr.sent = processAdditionalService(adr.sent)
        dbAdr.adressType = adr.adressType
        dbAdr.seqNum = adr.seqNum
        dbAdr.lon = adr.lon
        dbAdr.lat = adr.lat
        dbAdr.taskTypeGroup = adr.taskTypeGroup

        for (shipment in adr.shipments) {
            dbAdr.shipments.add(processShipment(shipment))
        }

        return dbAdr
    }

    /**
     * Copies every response field into a new stored shipment; locationDataStartTimeChangedFromNull
     * is left at the model's default.
     */
    private fun processShipment(ship: DeliveryShipment): pro.dorlevia.ftl.euvic.core.models.DeliveryShipment {
        val t = pro.dorlevia.ftl.euvic.core.models.DeliveryShipment()
        t.code = ship.code
        t.weight = ship.weight
        t.coli = ship.coli
        t.volume = ship.volume
        t.shipmentId = ship.shipmentId
        t.lastModyficationDate = ship.lastModyficationDate
        t.extCode = ship.extCode
        t.money = ship.money
        t.palletSize = ship.palletSize
        t.palletSizeDone = ship.palletSizeDone
        t.status = ship.status
        t.subTitle = ship.subTitle
        t.title = ship.title
        t.taskId = ship.taskId
        t.waybill = ship.waybill
        t.readTimeShort = ship.readTimeShort
        t.realDate = ship.realDate
        t.realDateShort = ship.realDateShort
        t.refTaskId = ship.refTaskId
        t.adr = ship.adr
        t.gateScanned = ship.gateScanned
        t.locationDataStartTime = ship.locationDataStartTime
        t.locationDataStartTimeManual = ship.locationDataStartTimeManual
        t.additionalInformations = ship.additionalInformations
        t.goodsDescription = ship.goodsDescription
        t.arrivedToPoint = ship.arrivedToPoint
        t.delayed = ship.delayed
        t.cloAdr = ship.cloAdress
        t.cloName = ship.cloName
        t.startDate = ship.startDate
        t.endDate = ship.endDate
        t.sent = ship.sent
        t.additionalContactsData = processAdditionalContacts(ship.additionalContactsData)
        return t
    }

    private fun updateShipment(
        responseShipment: DeliveryShipment,
        dbShipment: pro.dorlevia.ftl.euvic.core.models.DeliveryShipment
    ) {
        dbShipment.code = responseShipment.code
        // shipmentId is overwritten from the response even though the match was made by taskId.
        dbShipment.shipmentId = responseShipment.shipmentId
        dbShipment.lastModyficationDate = responseShipment.lastModyficationDate
        dbShipment.extCode = responseShipment.extCode
        dbShipment.money = responseShipment.money
        dbShipment.palletSize = responseShipment.palletSize
        dbShipment.palletSizeDone = responseShipment.palletSizeDone
        dbShipment.weight = responseShipment.weight
        dbShipment.coli = responseShipment.coli
        dbShipment.volume = responseShipment.volume
        dbShipment.subTitle = responseShipment.subTitle
        dbShipment.title = responseShipment.title
        dbShipment.taskId = responseShipment.taskId
        dbShipment.waybill = responseShipment.waybill
        dbShipment.readTimeShort = responseShipment.readTimeShort
        dbShipment.realDate = responseShipment.realDate
        dbShipment.adr = responseShipment.adr
        dbShipment.realDateShort = responseShipment.realDateShort
        dbShipment.refTaskId = responseShipment.refTaskId
        // A true local gateScanned or arrivedToPoint is never reset by the response; a false one
        // takes the response value.
        dbShipment.gateScanned = if (dbShipment.gateScanned) dbShipment.gateScanned else responseShipment.gateScanned
        dbShipment.arrivedToPoint = if (dbShipment.arrivedToPoint) dbShipment.arrivedToPoint else responseShipment.arrivedToPoint
        dbShipment.cloAdr = responseShipment.cloAdress
        dbShipment.delayed = responseShipment.delayed
        dbShipment.additionalInformations = responseShipment.additionalInformations
        dbShipment.goodsDescription = responseShipment.goodsDescription
        dbShipment.cloName = responseShipment.cloName
        dbShipment.startDate = responseShipment.startDate
        dbShipment.endDate = responseShipment.endDate
        // This must be computed before the next line overwrites locationDataStartTime. It becomes
        // true only when the stored time was null and the response brings one, and it becomes
        // false on any other update.
        dbShipment.locationDataStartTimeChangedFromNull =
            dbShipment.locationDataStartTime == null && responseShipment.locationDataStartTime != null
        dbShipment.locationDataStartTime = responseShipment.locationDataStartTime
        // A manual start time, once stored, is kept; the response value is used only while the
        // stored one is null.
        dbShipment.locationDataStartTimeManual =
            if (dbShipment.locationDataStartTimeManual == null) responseShipment.locationDataStartTimeManual else dbShipment.locationDataStartTimeManual
        dbShipment.sent = responseShipment.sent
        // Contacts are replaced wholesale with the response list.
        dbShipment.additionalContactsData = processAdditionalContacts(responseShipment.additionalContactsData)
    }

    /**
     * Maps each response contact to a new AdditionalContact in the same order; the raw type is
     * converted with AdditionalContactType.from.
     */
    fun processAdditionalContacts(contacts: ArrayList<AdditionalContactsData>)
            : ArrayList<AdditionalContact>{
        return ArrayList( contacts.map {
            AdditionalContact().run {
                name = it.name
                contactPerson = it.contactPerson
                phoneNumber = it.phoneNumber
                country = it.country
                type = AdditionalContactType.from(it.type)
                // run returns its last expression, so this yields the filled contact rather than
                // the last assignment.
                this
            }
        })
    }
}
