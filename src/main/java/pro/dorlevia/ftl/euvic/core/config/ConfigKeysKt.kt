package pro.dorlevia.ftl.euvic.core.config

/**
 * Intervals in this file are expressed in seconds.
 */
const val MINUTE_SECONDS = 60

const val HOUR_SECONDS = MINUTE_SECONDS * 60

const val API_URL = "api.url"

const val DELIVERY_INTERVAL = "delivery.interval"

const val SYNC_STATUS_INTERVAL = "sync.status.interval"

const val CHECK_GPS_INTERVAL = "check.gps.interval"

const val LOCATION_INTERVAL = "location.interval"

const val UPLOAD_FILES_INTERVAL = "upload.files.interval"

const val DEBUG_MODE = "MOBILE.POD.DEBUG"
