/*
 * Loads image files and drawable resources through one Picasso instance that decodes to RGB_565.
 * It returns a Bitmap synchronously or fills an ImageView asynchronously with a loading
 * placeholder. The instance's listener asks the current activity, if there is one, to refresh its
 * layout.
 */
package pro.dorlevia.ftl.euvic.core.database.imageTarget

import android.graphics.Bitmap
import android.widget.ImageView
import com.squareup.picasso.Picasso
import java.io.File
import java.io.IOException
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.helpers.MemoryHelper

class ImageReader : TargetBase() {

    /**
     * Built once per reader from the application context; the listener ignores its picasso, uri
     * and exception arguments and only calls onLoaded.
     */
    private val pic: Picasso = Picasso.Builder(AppMain.appContext!!)
            .defaultBitmapConfig(Bitmap.Config.RGB_565).listener { picasso, uri, exception -> onLoaded() }.build()


    @Throws(IOException::class)
    fun loadImage(path: String): Bitmap {
        val img = File(path)
        // get blocks until decoding finishes, and Picasso refuses it on the main thread, so call
        // this from a worker thread.
        return pic.load(img).get()
    }

    fun loadImageInto(path: String, imgView: ImageView) {
        try {
            val img = File(path)

            if(!MemoryHelper.checkMemoryIsAvaliable(img))
                return
            pic.load(img).fit().centerCrop().placeholder(R.drawable.loading).error(R.drawable.loading).into(imgView)
        } catch (ex: OutOfMemoryError) {
            AppMain.instance.logger.exception("oom",ex)
        }
    }

    fun loadDrawableInto(drawable: Int, imgView: ImageView) {
        try {
            pic.load(drawable).fit().centerCrop().placeholder(R.drawable.loading).error(R.drawable.loading).into(imgView)
        } catch (ex: OutOfMemoryError) {
            AppMain.instance.logger.exception("oom",ex)
        }
    }

    private fun onLoaded() {
        val currentActivity = AppMain.instance.currentActivity
        currentActivity?.refreshLayout()

    }


}
