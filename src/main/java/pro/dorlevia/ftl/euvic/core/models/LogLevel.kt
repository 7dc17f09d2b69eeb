package pro.dorlevia.ftl.euvic.core.models

/**
 * Level of a log entry; the name is what the log file shows.
 */
enum class LogLevel {
    /**
     * Ordinals follow this order, so inserting a constant shifts those after it.
     */
    NONE,
    DEBUG,
    INFO,
    WARN,
    EXCEPTION,
    ACTION
}
