/*
 * Holds one lazily created instance of each list store, of the file and image stores, of the
 * config keys and of a shared thread-pool scheduler, and hands back the file logger. Each store
 * getter passes its cached field to getOrCreate, which only when the field is null builds the
 * concrete class through its no-argument constructor by reflection, and .also then writes the
 * result back so later calls get the same object. Building a DbBase store loads its saved list in
 * the constructor, so the first getter call for a store reads storage.
 */
package pro.dorlevia.ftl.euvic.core.database

import android.util.Log

import java.util.concurrent.Executors

import pro.dorlevia.ftl.euvic.core.config.ConfigKeys
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.logger.FileLogger

import rx.Scheduler
import rx.schedulers.Schedulers

class DataBaseContainer{

    private var imagesDb: IImageDb? = null
    private var docsDb: IDocumentDb? = null
    private var fileDb: IFileDb? = null
    private var userDbBase: UserSettingsDb? = null
    private var deliveryDb: IDeliveryDb? = null
    private var nfcDb: INfcCodesDb? = null
    private var gateDb:IGateCodeDb? = null
    private var sortedTasksDb: ISortedTasksDb? = null
    private var locationDb :ILocationDb? = null
    private var contactsDb: IContactsDb? = null
    private var warningDb: IWarrningDb? = null
    private var statusDb: IStatusesDb? = null
    private var config:ConfigKeys? = null
    private var dictionariesDb: IDictionaryDb? = null
    private var logger: FileLogger? = null
    private var messageDb: IMessagesDb? = null
    private var scheduler: Scheduler? = null
    private var gudiesDb: IGudiesDb? = null

    /**
     * Storage setup runs when the container is constructed, before any store can be requested
     * through it.
     */
    init {
        initMedia()
    }

    fun initMedia(){
        try{
            TargetBase.checkMediaAndInitSotrage()
        }catch (e:Exception){
            Log.e("target code", "err in init media", e);
        }
    }

    fun getLogger(): FileLogger {
        // FileLogger is assigned as a value of type FileLogger, so it is an object declaration and
        // this field only caches that single instance.
        if (logger == null) {
            logger = FileLogger
        }
        return logger!!
    }
    fun getUserDb():
            UserSettingsDb = getOrCreate(userDbBase,UserSettingsDb::class.java).also { userDbBase = it }

    fun getDocsDb():IDocumentDb = getOrCreate(docsDb,DocumentDb::class.java).also { docsDb = it }



    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getFilesDb():IFileDb = getOrCreate(fileDb,FileDb::class.java).also { fileDb = it }

    fun getDeliveryDb():IDeliveryDb = getOrCreate(deliveryDb,DeliveryDb::class.java).also { deliveryDb = it }

    /**
     * The interface INfcCodesDb is backed by the class NfcCodes, not a class named after it.
     */
    fun getNfcDb():INfcCodesDb = getOrCreate(nfcDb,NfcCodes::class.java).also { nfcDb = it }

    fun getGateDb():IGateCodeDb = getOrCreate(gateDb,GateCodeDb::class.java).also { gateDb = it }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getSortedTasksDb():ISortedTasksDb = getOrCreate(sortedTasksDb, SortedTasksDb::class.java).also { sortedTasksDb = it }

    fun getLocationDb():ILocationDb = getOrCreate(locationDb,LocationDb::class.java).also { locationDb = it }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getContactsDb(): IContactsDb = getOrCreate(contactsDb,ContactsDb::class.java).also { contactsDb = it }

    fun getImageDb():IImageDb
            =getOrCreate(imagesDb,ImageDb::class.java).also { imagesDb = it }

    fun getWarningDb(): IWarrningDb
        = getOrCreate(warningDb,WarrningDb::class.java).also { warningDb = it }
    fun getStatusDb(): IStatusesDb = getOrCreate(statusDb,StatusesDb::class.java).also { statusDb = it }


    fun getConfig():ConfigKeys {
        if (config == null) {
            // ConfigKeys is built with a plain constructor, not through getOrCreate.
            config = ConfigKeys()
        }
        return config!!
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getDictionariesDb(): IDictionaryDb
    = getOrCreate(dictionariesDb,DictionaryDb::class.java).also { dictionariesDb = it }

    fun getScheduler() :Scheduler {
        if (scheduler == null) {
            // The pool size follows the core count, for example 4 processors give 4 * 2 + 1 = 9
            // threads; the pool is created once and nothing in this class shuts it down.
            scheduler = Schedulers.from(
                Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1))
        }
        return scheduler!!
    }

    // Returns the cached instance, or a new instance of classInstance when none exists yet.
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun <T,K:T> getOrCreate(cached: T?, classInstance: Class<K>): K = if(cached == null)
        {
            // newInstance needs a public no-argument constructor, and the cast of cached to K is
            // unchecked, so a cached value of another type only fails where the result is used.
            classInstance.newInstance()
        } else cached as K

    fun getMessageDb(): IMessagesDb
    =getOrCreate(messageDb,MessageDb::class.java).also { messageDb = it }

    fun getGudiesDb(): IGudiesDb
    = getOrCreate(gudiesDb,GudiesDb::class.java).also { gudiesDb = it }

}
