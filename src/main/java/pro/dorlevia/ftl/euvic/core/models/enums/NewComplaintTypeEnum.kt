package pro.dorlevia.ftl.euvic.core.models.enums

enum class NewComplaintTypeEnum(val type: Int) {
    PICKUP_WAREHOUSE (1), //Odbiór z magazynu
    DELIVERY (2), // Niedoręczenie do odbiorcy
    DOC (3), // Dokumenty
    PALLETS (4), //Palety
    BACK_TO_WAREHOUSE (5), // Zwrot do magazynu
    COLLECTION_SHIPMENT (6), //Niewykonanie zlecenia
    COLLECTION_PACK (7), // Niewykonanie odbioru paczki
    DELIVERY_WAREHOUSE (8),
    /**
     * This value lies far outside the 1 to 8 range of the others.
     */
    FTL(62012),
}
