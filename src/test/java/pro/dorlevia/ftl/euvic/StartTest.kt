package pro.dorlevia.ftl.euvic

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pro.dorlevia.ftl.euvic.features.ClientPreselectionActivity

/**
 * The start: the application as the manifest names it, then the launcher screen, as a user opens
 * the app. Prints what the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun appStartsOnTheClientCodeScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppMain)
        assertTrue(AppMain.isInitialized)
        // AppMain schedules exactly two alarms when it starts, so adding or dropping one fails
        // this check.
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(2, alarms.size)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(notifications.notificationChannels.isNotEmpty())

        val activity = Robolectric.buildActivity(ClientPreselectionActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<EditText>(R.id.activity_client_preselection_code_input))

        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        println("Screen: " + texts.joinToString(" | "))
        assertTrue(texts.contains(activity.getString(R.string.client_code_title)))

        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the decor view.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the test's working directory, and outputStream throws if no
        // target directory exists there.
        val file = File("target/start-screen.png")
        // PNG is lossless, so the quality argument of 100 has no effect on the file.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    private fun collectTexts(view: View, into: MutableList<String>) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.visibility != View.VISIBLE) return
        // EditText is a TextView, so it must be tested first. An empty field reports its hint in
        // brackets, or "[]" when it has none.
        if (view is EditText) into.add("[" + (view.text.ifEmpty { view.hint ?: "" }) + "]")
        else if (view is TextView && view.text.isNotEmpty()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }
}
