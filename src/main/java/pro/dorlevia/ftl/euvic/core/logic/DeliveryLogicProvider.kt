package pro.dorlevia.ftl.euvic.core.logic

/**
 * Supplies the shared DeliveryLogic instance.
 */
object DeliveryLogicProvider : () -> DeliveryLogic {
    override fun invoke() = DeliveryLogic.Holder.INSTANCE
}
