/*
 * Converts an API delivery plan response into the app's DeliveryPlan model by copying fields and
 * descending through nested lists. Packs are deduplicated by id and each pack's delivery and
 * pick-up complaints are converted. Addresses are sorted by seqNum, then their additional
 * services, shipments, complaints and contacts are converted. Two steps write to storage along the
 * way: address conversion adds task images to the document database held by AppMain.instance, and
 * complaint files with a non-empty blob are saved through one shared ComplaintDocumentLogic. All
 * members live in the companion object; convert is the entry point, and processAdr and
 * processAdditionalContacts can also be called on their own.
 */
package pro.dorlevia.ftl.euvic.core.models.converters

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.api.responseModels.AdditionalContactsData
import pro.dorlevia.ftl.euvic.core.api.responseModels.Complaint
import pro.dorlevia.ftl.euvic.core.api.responseModels.ComplaintBody
import pro.dorlevia.ftl.euvic.core.api.responseModels.ComplaintFile
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryAdditionalServiceResponse
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryAdress
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryShipment
import pro.dorlevia.ftl.euvic.core.api.responseModels.PlanTaskImage
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryAdditionalService as apiDeliveryAdditionalService
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryPack as apiDeliveryPack
import pro.dorlevia.ftl.euvic.core.api.responseModels.DeliveryPlan as apiDeliveryPlan
import pro.dorlevia.ftl.euvic.core.logic.documentsLogic.ComplaintDocumentLogic
import pro.dorlevia.ftl.euvic.core.models.AdditionalContact
import pro.dorlevia.ftl.euvic.core.models.DeliveryAdditionalService
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintExItemDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryComplaintFileDto
import pro.dorlevia.ftl.euvic.core.models.DeliveryPack
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan
import pro.dorlevia.ftl.euvic.core.models.DocumentModel
import pro.dorlevia.ftl.euvic.core.models.enums.AdditionalContactType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentObjType
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentStatus
import pro.dorlevia.ftl.euvic.core.models.enums.DocumentType

/**
 * Has no instance state; every converter function is reached through the companion object.
 */
class DeliveryPlanConverter {
    companion object {
        /**
         * One instance is shared by every call, so each complaint file saved anywhere in the
         * conversion goes through the same logic object.
         */
        private val complaintLogic = ComplaintDocumentLogic()
        /**
         * Scalar fields are copied as they are, while packs and addresses are rebuilt as new model
         * objects. Because each address conversion saves the document database, one call to
         * convert can save it several times, once per address.
         */
        fun convert(plan : apiDeliveryPlan) : DeliveryPlan{
            val result = DeliveryPlan()
            result.planId  = plan.planId
            result.planNumber = plan.planNumber
            result.status = plan.status
            result.title = plan.title
            result.planEndDate = plan.planEndDate
            result.phoneNumber = plan.phoneNumber
            result.packs = appendPacks(plan.packs)
            result.displayPlanDate = plan.displayPlanDate
            result.vehicleNumber = plan.vehicleNumber
            result.vehicleAccepted = plan.vehicleAccepted
            result.isAdrReady = plan.isAdrReady
            result.isTempReady = plan.isTempReady
            result.planType = plan.planType
            result.lastModificationDate = plan.lastModificationDate
            result.lastShipmentModificationDate = plan.lastShipmentModificationDate

            val addressesTmp = ArrayList<DeliveryAdress>()
            // sortedBy returns a new list and is stable, so addresses with equal seqNum keep their
            // API order; for example seqNums 3, 1, 2 come out as 1, 2, 3.
            addressesTmp.addAll(plan.addresses.sortedBy { it.seqNum })
            for (adr in addressesTmp) {
                result.addresses.add(processAdr(adr))
            }
            return result
        }

        /**
         * Output keeps input order and the first pack seen for each id. For ids 5, 7, 5 the result
         * holds 5 and 7, and the second 5 is dropped together with its complaints, whose files are
         * then never saved. Each duplicate check scans every pack already added.
         */
        private fun appendPacks(packs : ArrayList<apiDeliveryPack>) : ArrayList<DeliveryPack>{
            val result = ArrayList<DeliveryPack>()
            for(p in packs){
                // skip packs whose id was already added
                if(result.any{ it.id == p.id}){
                    continue
                }
                val tmpPack = DeliveryPack()
                tmpPack.deliveryTaskId = p.deliveryTaskId
                tmpPack.id = p.id
                tmpPack.packNumber = p.packNumber
                tmpPack.packNumber2 = p.packNumber2
                tmpPack.pickUpTaskId = p.pickUpTaskId
                tmpPack.sizeX = p.sizeX
                tmpPack.sizeY = p.sizeY
                tmpPack.sizeZ = p.sizeZ
                tmpPack.status = p.status
                tmpPack.weight = p.weight
                tmpPack.senderName = p.senderName
                tmpPack.recipmentName = p.recipmentName
                tmpPack.deliveryDate = p.deliveryDate
                tmpPack.refShipmentId = p.refShipmentId
                tmpPack.recipmentAdr = p.recipmentAdr
                tmpPack.senderAdr = p.senderAdr
                // The API field deliveried fills the model's delivered flag.
                tmpPack.delivered = p.deliveried
                tmpPack.loaded = p.loaded

                // Both complaint conversions run for every kept pack, and either one may write
                // complaint files to storage through processFiles.
                tmpPack.deliveryComplaint = appendComplaint(p.deliveryComplaint)
                tmpPack.pickUpComplaint = appendComplaint(p.pickUpComplaint)

                result.add(tmpPack)
            }
            return result
        }

        /**
         * Builds a complaint item for each body and fills more fields than processComplaint does:
         * damage and accessibility flags, typeDictId and sid. It does not set type, which
         * processComplaint does set. Shipment complaints use processComplaint; pack complaints use
         * this function.
         */
        private fun appendComplaint(complaint : Complaint) : DeliveryComplaintDto{
            val result = DeliveryComplaintDto()
            result.taskId = complaint.taskId
            result.userId = complaint.userId
            result.SID = complaint.sid

            val body = complaint.complaintBodies

            // The items are gathered inside let and then copied into a fresh ArrayList that
            // becomes complaintsEx.
            result.complaintsEx = ArrayList(ArrayList<DeliveryComplaintExItemDto>().let { collection ->
                for (b in body) {
                    val tmpBody = DeliveryComplaintExItemDto()
                    tmpBody.isPackDamaged = b.isPackDamaged
                    tmpBody.isPacAccessible = b.isPacAccessible
                    tmpBody.subType1DictId = b.subTypeDictId
                    tmpBody.typeDictId = b.typeDictId
                    tmpBody.number = b.number
                    tmpBody.packId = b.packId.toLong()
                    tmpBody.uwagi = b.comment
                    tmpBody.sid = b.sid
                    // The same API value goes into both createDateStr and createdDateStr.
                    tmpBody.createDateStr = b.createdDateStr
                    tmpBody.createdDateStr = b.createdDateStr
                    // Size strings that do not parse as Int become 0: "12" gives 12, while "" or
                    // "1.5" give 0.
                    tmpBody.sizeKInt = b.sizeK.toIntOrNull()?:0
                    tmpBody.sizePInt = b.sizeP.toIntOrNull()?:0
                    tmpBody.sizeSInt = b.sizeS.toIntOrNull()?:0
                    tmpBody.sizeZInt = b.sizeZ.toIntOrNull()?:0
                    tmpBody.taskId = b.taskId

                    tmpBody.files = processFiles(b.files)
                    collection.add(tmpBody)
                }
                collection
            })
            return result
        }

        /**
         * Each image whose name matches no existing document's imageName becomes a new document:
         * status SENT, object type SHIPMENT, linked to the image's taskId, expiring three days
         * after the image's saveDate. Images that already have a matching document are skipped, so
         * running the conversion again does not re-add them.
         */
        private fun addPhotosToDocuments(photos : List<PlanTaskImage>){
            val db = AppMain.instance.docsDb
            val docsList = db.items

            photos.forEach { p ->
                if(!docsList.any{it.imageName == p.name}){
                    val tmpDoc = DocumentModel()
                    // A null image name is replaced with a random UUID string.
                    tmpDoc.imageName = p.name?: UUID.randomUUID().toString()
                    tmpDoc.objId = p.taskId
                    tmpDoc.expiryDate = getExpirationDate(p.saveDate)
                    tmpDoc.status = DocumentStatus.SENT
                    tmpDoc.documentObjType = DocumentObjType.SHIPMENT
                    // An imageType that no DocumentType value equals is stored as DEFAULT.
                    tmpDoc.documentType = DocumentType.values().firstOrNull { it.value == p.imageType } ?: DocumentType.DEFAULT

                    db.add(tmpDoc)
                }
            }

            // The database is saved once per call, after the loop, even when no document was
            // added.
            db.saveDb()
        }

        /**
         * Adds three calendar days in the default time zone and keeps the time of day; a date two
         * days before a month's end rolls into the next month.
         */
        private fun getExpirationDate(saveDate : Date): Date {
            val cal = Calendar.getInstance()
            cal.time = saveDate
            cal.add(Calendar.DATE, 3)
            return cal.time
        }

        /**
         * Used for the list-typed services. Unlike the DeliveryAdditionalServiceResponse overload,
         * it does not copy note.
         */
        private fun processAdditionalService(service : apiDeliveryAdditionalService): DeliveryAdditionalService {
            val result = DeliveryAdditionalService()
            result.done = service.done
            // COD only counts as existing when a value is planned
            result.exist = if(service.name.toUpperCase(Locale.getDefault()) == "COD") service.plannedValue > 0 && service.exist else service.exist
            result.name = service.name
            result.value = service.value
            result.id = service.id
            result.plannedValue = service.plannedValue
            result.objectId = service.objectId
            return result
        }

        /**
         * Maps each service in order; an empty input gives an empty list.
         */
        private fun processAdditionalServiceList(services : List<apiDeliveryAdditionalService>): ArrayList<DeliveryAdditionalService> {
            val result = ArrayList<DeliveryAdditionalService>()
            services.forEach {
                result.add(processAdditionalService(it))
            }
            return result
        }

        /**
         * Converts one API address, including its service lists, single services and shipments.
         * Calling it also writes the address's task images into the document database and saves
         * it, so it is not a pure mapping.
         */
        fun processAdr(adr: DeliveryAdress): pro.dorlevia.ftl.euvic.core.models.DeliveryAdress {
            val result = pro.dorlevia.ftl.euvic.core.models.DeliveryAdress()
            result.adress = adr.adress
            result.adressId = adr.adressId
            result.city = adr.city
            result.country = adr.country
            result.date = adr.date
            result.seqNum = adr.seqNum
            result.deliveryName = adr.deliveryName
            result.haveDocs = adr.haveDocs
            result.haveCompaint = adr.haveCompaint
            result.totalPalletSize = adr.totalPalletSize
            result.countryCode = adr.countryCode
            result.totalPalletSizeDone = adr.totalPalletSizeDone
            result.docs = processAdditionalServiceList(adr.docs)
            result.pallets = processAdditionalServiceList(adr.pallets)
            result.vip = processAdditionalService(adr.vip)
            result.nk = processAdditionalService(adr.nk)
            result.temp = processAdditionalService(adr.temp)
            result.clo = processAdditionalService(adr.clo)
            result.cod = processAdditionalService(adr.cod)
            result.advice = processAdditionalService(adr.advice)
            result.sign = processAdditionalService(adr.sign)
            result.phone = adr.phone
            result.postalCode = adr.postalCode
            result.adr = processAdditionalService(adr.adr)
            result.vehicleEquipment = processAdditionalServiceList(adr.vehicleEquipment)
            result.sent = processAdditionalService(adr.sent)
            result.adressType = adr.adressType
            result.lon = adr.lon
            result.lat = adr.lat
            result.collectionZone = adr.collectionZone
            result.taskTypeGroup = adr.taskTypeGroup
            // Images are registered before the shipments are converted.
            addPhotosToDocuments(adr.planTaskImages)

            // Shipments keep their API order; unlike addresses, they are not sorted.
            adr.shipments.forEach {
                result.shipments.add(processShipment(it))
            }
            return result
        }

        /**
         * Copies shipment fields and converts the nested duty service, complaint and additional
         * contacts.
         */
        private fun processShipment(ship: DeliveryShipment): pro.dorlevia.ftl.euvic.core.models.DeliveryShipment {
            val result = pro.dorlevia.ftl.euvic.core.models.DeliveryShipment()
            result.shipmentId  = ship.shipmentId
            result.lastModyficationDate  = ship.lastModyficationDate
            result.code  = ship.code
            result.extCode = ship.extCode
            result.secondaryReference = ship.secondaryReference
            result.transportInstruction = ship.transportInstruction
            result.duty = processAdditionalService(ship.duty)
            result.money = ship.money
            result.palletSize = ship.palletSize
            result.palletSizeDone = ship.palletSizeDone
            result.status = ship.status
            result.subTitle = ship.subTitle
            result.title = ship.title
            result.taskId = ship.taskId
            result.waybill = ship.waybill
            result.readTimeShort = ship.readTimeShort
            result.realDate = ship.realDate
            result.realDateShort = ship.realDateShort
            result.refTaskId = ship.refTaskId
            // Uses processComplaint, so shipment complaint items get type but not the damage
            // flags, typeDictId or sid.
            result.complaint = processComplaint(ship.complaint)
            result.coli = ship.coli
            result.weight = ship.weight
            result.volume = ship.volume
            result.adr = ship.adr
            result.gateScanned = ship.gateScanned
            result.locationDataStartTime = ship.locationDataStartTime
            result.locationDataStartTimeManual = ship.locationDataStartTimeManual
            result.driverNote = ship.driverNote
            result.additionalInformations = ship.additionalInformations
            result.goodsDescription = ship.goodsDescription
            result.arrivedToPoint = ship.arrivedToPoint
            result.delayed = ship.delayed
            // The API field cloAdress fills cloAdr.
            result.cloAdr = ship.cloAdress
            result.cloName = ship.cloName
            result.startDate = ship.startDate
            result.endDate = ship.endDate
            result.sent = ship.sent
            result.additionalContactsData=processAdditionalContacts(ship.additionalContactsData)

            return result
        }


        /**
         * Overload for the response type of additional service; it applies the same COD rule as
         * the other overload and also copies note.
         */
        private fun processAdditionalService(service: DeliveryAdditionalServiceResponse): DeliveryAdditionalService {
            var result = DeliveryAdditionalService()

            result.done = service.done
            // COD only counts as existing when a value is planned
            result.exist = if(service.name.toUpperCase(Locale.getDefault()) == "COD") service.plannedValue > 0 && service.exist else service.exist
            result.name = service.name
            result.value = service.value
            result.id = service.id
            result.plannedValue = service.plannedValue
            result.objectId = service.objectId
            result.note = service.note

            return result
        }

        /**
         * Copies the complaint header and converts its bodies through processComplaintBodies.
         */
        private fun processComplaint(complaint : Complaint) : DeliveryComplaintDto{
            val result = DeliveryComplaintDto()
            result.SID = complaint.sid
            result.taskId = complaint.taskId
            result.userId = complaint.userId
            result.complaintsEx = processComplaintBodies(complaint.complaintBodies)
            return result
        }

        /**
         * Same size parsing as appendComplaint: unparsable sizes become 0. Each body's files are
         * saved through processFiles.
         */
        private fun processComplaintBodies(complaintBodies: List<ComplaintBody>) : ArrayList<DeliveryComplaintExItemDto>{
            var result = ArrayList<DeliveryComplaintExItemDto>()
            complaintBodies.forEach {
                result.add(
                    DeliveryComplaintExItemDto().apply {
                        // The API comment is stored in the field uwagi.
                        uwagi = it.comment
                        createDateStr = it.createdDateStr
                        number = it.number
                        packId = it.packId.toLong()
                        sizeKInt = it.sizeK.toIntOrNull() ?: 0
                        sizePInt = it.sizeP.toIntOrNull() ?: 0
                        sizeSInt = it.sizeS.toIntOrNull() ?: 0
                        sizeZInt = it.sizeZ.toIntOrNull() ?: 0
                        subType1DictId = it.subTypeDictId
                        taskId = it.taskId
                        type = it.type

                        files = processFiles(it.files)
                    }
                )
            }
            return result
        }


        /**
         * Each returned DTO carries only the file name. File content goes to storage through
         * complaintLogic when the blob is non-empty. An empty blob still yields a DTO with its
         * name but writes nothing.
         */
        private fun processFiles(files: List<ComplaintFile>) : ArrayList<DeliveryComplaintFileDto>{
            val result = ArrayList<DeliveryComplaintFileDto>()

            files.forEach {
                val dto = DeliveryComplaintFileDto()
                dto.fileName = it.fileName

                if(it.blob.length > 0){
                    complaintLogic.saveDocument(it.blob, it.fileName)
                }

                result.add(dto)
            }
            return result
        }

        /**
         * Maps each contact in order and resolves the type through AdditionalContactType.from; an
         * empty list gives an empty result.
         */
        fun processAdditionalContacts(contactsData: ArrayList<AdditionalContactsData>): ArrayList<AdditionalContact> {
            val additionalContacts= ArrayList<AdditionalContact>()

            contactsData.forEach{
                val additionalContact=AdditionalContact()
                additionalContact.name=it.name
                additionalContact.contactPerson=it.contactPerson
                additionalContact.phoneNumber=it.phoneNumber
                additionalContact.country=it.country
                additionalContact.type= AdditionalContactType.from(it.type)

                additionalContacts.add(additionalContact)
            }

            return additionalContacts
        }

    }
}
