package pro.dorlevia.ftl.euvic.activities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Signature pad: draws the path of the finger in black on white. isEmpty stays true until the
 * finger has moved on the pad, so a bare tap does not count as a signature.
 */
class SignatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Holds every stroke since the last clear; each ACTION_DOWN starts a new subpath.
     */
    private val path = Path()

    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // 3 dp; at density 2 the stroke is 6 px.
        strokeWidth = 3f * resources.displayMetrics.density
    }

    var isEmpty = true
        private set

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The pad keeps the gesture even inside a scrolling parent.
                parent?.requestDisallowInterceptTouchEvent(true)
                path.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                // Points batched since the last event keep the line smooth on fast strokes.
                for (i in 0 until event.historySize) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                path.lineTo(event.x, event.y)
                isEmpty = false
            }
        }
        // Every event redraws, ACTION_UP included.
        invalidate()
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    fun clear() {
        path.reset()
        isEmpty = true
        invalidate()
    }

    /**
     * The signature as drawn, on white, at the pad's size.
     */
    fun getSignatureBitmap(): Bitmap {
        // coerceAtLeast(1): before layout the size is 0, and createBitmap rejects a zero size.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        return bitmap
    }
}
