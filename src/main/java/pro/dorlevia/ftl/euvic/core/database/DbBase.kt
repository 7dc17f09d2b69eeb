package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import java.util.ConcurrentModificationException

import kotlinx.coroutines.Job

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.core.database.fileTarget.TargetReader
import pro.dorlevia.ftl.euvic.core.database.fileTarget.TargetWriter

/**
 * In-memory list backed by a file named after the store; every change rewrites the whole list.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class DbBase<T>(db: String, token:TypeToken<ArrayList<T>>)  :
    IDbBase<T> {

    private var dbName: String = db

    private var token: TypeToken<ArrayList<T>>? = token

    protected var _items:ArrayList<T> =  ArrayList()

    var targetReader: TargetReader<T>? = TargetReader<T>(dbName)

    private var targetWriter: TargetWriter<T>? = TargetWriter<T>(dbName)

    init {
        // Loads from storage during construction, so subclass init blocks run after the items are
        // already filled.
        reload(token)
    }

    @Synchronized
    open fun reload(token: TypeToken<ArrayList<T>>){
        // Throws NullPointerException if the reader returns null.
        this._items = this.targetReader?.loadDataBase(token)!!
    }

    /**
     * A ConcurrentModificationException while saving is retried once; a second one is logged and
     * the item may stay unsaved. Always returns null.
     */
    override fun add(item: T): Job? {
        try {
            saveItem(item)
        } catch (e: ConcurrentModificationException) {
            try {
                // The item is already in the list, so only the save is retried.
                saveDb()
            } catch (e: ConcurrentModificationException) {
                AppMain.instance.logger.exception("cme", e)
            }
        }
        return null
    }
    @Synchronized
    private fun saveItem(item: T){
        this._items.add(item)
        saveDb()
    }

    @Synchronized
    override fun remove(item:T){
        this._items.remove(item)
        saveDb();
    }

    @Synchronized
    override fun removeRange( items: Array<T>) {
        // removeAll relies on the items' equals, so items that differ only in identity are not
        // removed.
        this._items.removeAll(items)
        saveDb();
    }

    @Synchronized
    override fun clear(){
        this._items.clear()
        saveDb();
    }
    @Synchronized
    override fun addRange( itms: Array<T>){
        this._items.addAll(itms)
        saveDb();
    }
    /**
     * An empty list triggers a reload from storage each time, so a cleared store still rereads its
     * file on every call. Reading and changing the list hold the store's lock, so a reload on one
     * thread cannot drop an item that another thread adds meanwhile.
     */
    override val items: ArrayList<T> @Synchronized get(){
        if(this._items.size == 0){
            this.token?.let { this.reload(it) }

        }
        // Returns a copy, so callers can change the result without changing the stored items.
        return ArrayList(this._items)
    }

    @Synchronized
    override fun saveDb(){
        // Passes a snapshot so the writer is not affected by later changes to _items.
        this.targetWriter?.save(ArrayList(this._items))
    }
}
