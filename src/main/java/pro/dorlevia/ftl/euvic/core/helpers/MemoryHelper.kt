/*
 * Compares a file's size in MB with the heap still available to this process.
 */
package pro.dorlevia.ftl.euvic.core.helpers

import java.io.File

object MemoryHelper {

    fun checkMemoryIsAvaliable(file: File) : Boolean {
        // Free heap in MB plus a 5 MB margin must exceed the file size in MB
        return if (getFreeMem() + 5 > getFileMemory(file)) {
            true
        } else {
            false
        }
    }

    fun checkMemoryIsAvaliable(path: String) : Boolean {
        val file = File(path)
        return checkMemoryIsAvaliable(file)
    }

    private fun getFreeMem() : Long {

        val runtime = Runtime.getRuntime()
        val currentHeapSizeInMB = (runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L)
        // Max heap minus used heap, in whole MB: a max of 256 and 60 used gives 196.
        return (runtime.maxMemory() / (1024L * 1024L)) - currentHeapSizeInMB
    }

    private fun getFileMemory(file: File) : Double {
        // 5,000,000 bytes truncates to 4882 KB, then about 4.77 MB.
        return (file.length() / 1024).toDouble() / 1024
    }
}
