package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import pro.dorlevia.ftl.euvic.core.models.LocationModel

/**
 * Class used to save location models
 */
class LocationDb : DbBase<LocationModel>("locationsDb", object : TypeToken<ArrayList<LocationModel>>() {}), ILocationDb
