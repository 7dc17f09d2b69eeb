package pro.dorlevia.ftl.euvic.ui

/**
 * One-shot wrapper for a value posted through LiveData: getContentIfNotHandled hands the content
 * out once, so an observer that is attached again does not act on it a second time.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            // Marked before returning, so any later call, from this or another observer, gets
            // null.
            hasBeenHandled = true
            content
        }
    }
}
