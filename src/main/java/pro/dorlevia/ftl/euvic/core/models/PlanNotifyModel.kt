package pro.dorlevia.ftl.euvic.core.models

/**
 * A plan dialog queued until an activity resumes; fields default to empty and 0.
 */
class PlanNotifyModel {
    /**
     * Setter-based with defaults so it can be built empty and filled field by field.
     */
    var text: String = ""
    var type: Int = 0
}
