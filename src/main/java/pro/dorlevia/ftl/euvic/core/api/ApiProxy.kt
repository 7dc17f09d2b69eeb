package pro.dorlevia.ftl.euvic.core.api

/**
 * Log tag and message prefixes for API call logging.
 */
const val TAG = "ApiProxy"
private const val ERROR = "ERROR: "
const val SUCCESS = "SUCCESS in: "
