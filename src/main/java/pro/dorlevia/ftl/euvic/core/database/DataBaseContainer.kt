package pro.dorlevia.ftl.euvic.core.database

import android.util.Log

import java.util.concurrent.Executors

import pro.dorlevia.ftl.euvic.core.config.ConfigKeys
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.logger.FileLogger

import rx.Scheduler
import rx.schedulers.Schedulers

/**
 * Holds one lazily created instance per store, so every caller of a getter shares the same object
 * after the first call.
 */
class DataBaseContainer{

    private var imagesDb: IImageDb? = null
    private var docsDb: IDocumentDb? = null
    private var fileDb: IFileDb? = null
    private var userDbBase: UserSettingsDb? = null
    private var deliveryDb: IDeliveryDb? = null
    private var nfcDb: INfcCodesDb? = null
    private var geteDb:IGateCodeDb? = null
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
     * Media and storage are prepared before any store is created, because every DbBase reads its
     * file while being constructed.
     */
    init {
        initMedia()
    }

    /**
     * A failure here is only logged, so the container is still built and later store reads may
     * find no storage.
     */
    fun initMedia(){
        try{
            TargetBase.checkMediaAndInitSotrage()
        }catch (e:Exception){
            Log.e("target code", "err in init media", e);
        }
    }

    /**
     * FileLogger is used as an object here, so the cache only ever holds that single instance.
     */
    fun getLogger(): FileLogger {
        if (logger == null) {
            logger = FileLogger
        }
        return logger!!
    }
    /**
     * Each getter returns the cached field or builds a new instance by reflection and stores it;
     * the classes need a public no-argument constructor.
     */
    fun getUserDb():
            UserSettingsDb = checkObjectIsNull(userDbBase,UserSettingsDb::class.java).also { userDbBase = it }

    fun getDocsDb():IDocumentDb = checkObjectIsNull(docsDb,DocumentDb::class.java).also { docsDb = it }



    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getFilesDb():IFileDb = checkObjectIsNull(fileDb,FileDb::class.java).also { fileDb = it }

    fun getDeliveryDb():IDeliveryDb = checkObjectIsNull(deliveryDb,DeliveryDb::class.java).also { deliveryDb = it }

    fun getNfcDb():INfcCodesDb = checkObjectIsNull(nfcDb,NfcCodes::class.java).also { nfcDb = it }

    fun getGateDb():IGateCodeDb = checkObjectIsNull(geteDb,GateCodeDb::class.java).also { geteDb = it }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getSortedTasksDb():ISortedTasksDb = checkObjectIsNull(sortedTasksDb, SortedTasksDb::class.java).also { sortedTasksDb = it }

    fun getLocationDb():ILocationDb = checkObjectIsNull(locationDb,LocationDb::class.java).also { locationDb = it }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getContactsDb(): IContactsDb = checkObjectIsNull(contactsDb,ContactsDb::class.java).also { contactsDb = it }

    fun getImageDb():IImageDb
            =checkObjectIsNull(imagesDb,ImageDb::class.java).also { imagesDb = it }

    fun getWarningDb(): IWarrningDb
        = checkObjectIsNull(warningDb,WarrningDb::class.java).also { warningDb = it }
    fun getStatusDb(): IStatusesDb = checkObjectIsNull(statusDb,StatusesDb::class.java).also { statusDb = it }


    fun getConfig():ConfigKeys {
        if (config == null) {
            config = ConfigKeys()
        }
        return config!!
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getDictionariesDb(): IDictionaryDb
    = checkObjectIsNull(dictionariesDb,DictionaryDb::class.java).also { dictionariesDb = it }

    /**
     * Pool size is cores times two plus one, for example 9 threads on 4 cores; the pool is created
     * once and never shut down here.
     */
    fun getScheduler() :Scheduler {
        if (scheduler == null) {
            scheduler = Schedulers.from(
                Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1))
        }
        return scheduler!!
    }

    // Returns the cached instance, or a new instance of classInstance when none exists yet.
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun <T,K:T> checkObjectIsNull(o: T?, classInstance: Class<K>): K = if(o == null)
        {
            // Reflective construction, so a missing or non-public no-argument constructor fails at
            // runtime, not at compile time.
            classInstance.newInstance()
        } else o as K

    fun getMessageDb(): IMessagesDb
    =checkObjectIsNull(messageDb,MessageDb::class.java).also { messageDb = it }

    fun getGudiesDb(): IGudiesDb
    = checkObjectIsNull(gudiesDb,GudiesDb::class.java).also { gudiesDb = it }

}
