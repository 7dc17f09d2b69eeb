/*
 * Types the shared list store contract for DeliveryPlan items.
 */
package pro.dorlevia.ftl.euvic.core.database

import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan

interface IDeliveryDb : IDbBase<DeliveryPlan>
