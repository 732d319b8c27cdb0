// Stand-in for the Android Image Cropper library's CropImageView (com.theartofdev.edmodo.cropper):
// shows the image fitted in the view with a crop window that the user moves (drag inside) and
// resizes (drag a corner), keeping the aspect ratio when it is fixed; getCroppedImage() cuts the
// window's part out of the image and rotateImage() turns the image.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws the bitmap itself as a single View, where the library's CropImageView is a layout holding
 * an image view and an overlay. setImageBitmap and onSizeChanged both run layoutImage, which fits
 * the image and then resets the window. Touches then move or resize that window inside imageRect,
 * and getCroppedImage maps it back through the inverse matrix.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    enum class CropShape { RECTANGLE, OVAL }

    var cropShape: CropShape = CropShape.RECTANGLE
        set(value) {
            field = value
            invalidate()
        }

    private var bitmap: Bitmap? = null
    private val imageMatrix = Matrix()
    private val imageRect = RectF()
    private val window = RectF()
    private var aspectX = 1
    private var aspectY = 1
    private var fixedAspectRatio = false
    private val density = context.resources.displayMetrics.density
    private val touchRadius = 24 * density
    private val minWindow = 48 * density
    private var dragCorner = -1
    private var moving = false
    private var lastX = 0f
    private var lastY = 0f
    private val imagePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val shadePaint = Paint().apply { color = Color.argb(153, 0, 0, 0) }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        layoutImage()
    }

    /**
     * Only stores the ratio and re-centres the window; the library's setAspectRatio also turns the
     * fixed ratio on, while here it applies only after setFixedAspectRatio(true).
     */
    fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) {
        aspectX = aspectRatioX
        aspectY = aspectRatioY
        resetWindow()
    }

    fun setFixedAspectRatio(fixed: Boolean) {
        fixedAspectRatio = fixed
        resetWindow()
    }

    /**
     * The new bitmap goes through setImageBitmap, so the crop window is reset to its centred
     * default instead of turning with the image as the library's window does.
     */
    fun rotateImage(degrees: Int) {
        val bm = bitmap ?: return
        val rotation = Matrix().apply { postRotate(degrees.toFloat()) }
        setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, rotation, true))
    }

    /** The image's part under the crop window, at the image's own resolution, or null with no image. */
    fun getCroppedImage(): Bitmap? {
        val bm = bitmap ?: return null
        if (window.isEmpty) return null
        val inverse = Matrix()
        imageMatrix.invert(inverse)
        val r = RectF(window)
        inverse.mapRect(r)
        val x = r.left.roundToInt().coerceIn(0, bm.width - 1)
        val y = r.top.roundToInt().coerceIn(0, bm.height - 1)
        val w = r.width().roundToInt().coerceIn(1, bm.width - x)
        val h = r.height().roundToInt().coerceIn(1, bm.height - y)
        return Bitmap.createBitmap(bm, x, y, w, h)
    }

    /** Property form of [getCroppedImage] (callers use both). */
    val croppedImage: Bitmap?
        @JvmName("croppedImageValue") get() = getCroppedImage()

    /** Takes the image out of the view. */
    fun clearImage() = setImageBitmap(null)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutImage()
    }

    private fun layoutImage() {
        val bm = bitmap
        val availableW = (width - paddingLeft - paddingRight).toFloat()
        val availableH = (height - paddingTop - paddingBottom).toFloat()
        if (bm == null || availableW <= 0 || availableH <= 0) {
            imageRect.setEmpty()
            window.setEmpty()
            invalidate()
            return
        }
        val scale = min(availableW / bm.width, availableH / bm.height)
        imageMatrix.setScale(scale, scale)
        imageMatrix.postTranslate(
            paddingLeft + (availableW - bm.width * scale) / 2,
            paddingTop + (availableH - bm.height * scale) / 2,
        )
        imageRect.set(0f, 0f, bm.width.toFloat(), bm.height.toFloat())
        imageMatrix.mapRect(imageRect)
        resetWindow()
    }

    /** Puts the window in the middle of the image, as large as the image (and the ratio) allow. */
    private fun resetWindow() {
        if (imageRect.isEmpty) return
        // With no fixed ratio the window covers the whole image, whereas the library leaves a
        // margin around its initial crop window by default.
        var w = imageRect.width()
        var h = imageRect.height()
        if (fixedAspectRatio) {
            h = w * aspectY / aspectX
            if (h > imageRect.height()) {
                h = imageRect.height()
                w = h * aspectX / aspectY
            }
        }
        window.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (window.isEmpty) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragCorner = cornerAt(event.x, event.y)
                moving = dragCorner < 0 && window.contains(event.x, event.y)
                lastX = event.x
                lastY = event.y
                if (dragCorner < 0 && !moving) return false
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragCorner >= 0) {
                    resizeTo(event.x, event.y)
                } else if (moving) {
                    val dx = (event.x - lastX).coerceIn(imageRect.left - window.left, imageRect.right - window.right)
                    val dy = (event.y - lastY).coerceIn(imageRect.top - window.top, imageRect.bottom - window.bottom)
                    window.offset(dx, dy)
                }
                lastX = event.x
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragCorner = -1
                moving = false
            }
        }
        return true
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1 when no corner is near. */
    private fun cornerAt(x: Float, y: Float): Int {
        val corners = listOf(
            window.left to window.top,
            window.right to window.top,
            window.right to window.bottom,
            window.left to window.bottom,
        )
        return corners.indexOfFirst { (cx, cy) -> abs(x - cx) <= touchRadius && abs(y - cy) <= touchRadius }
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays put. */
    private fun resizeTo(x: Float, y: Float) {
        val anchorX = if (dragCorner == 0 || dragCorner == 3) window.right else window.left
        val anchorY = if (dragCorner == 0 || dragCorner == 1) window.bottom else window.top
        val signX = if (dragCorner == 0 || dragCorner == 3) -1f else 1f
        val signY = if (dragCorner == 0 || dragCorner == 1) -1f else 1f
        val maxW = if (signX < 0) anchorX - imageRect.left else imageRect.right - anchorX
        val maxH = if (signY < 0) anchorY - imageRect.top else imageRect.bottom - anchorY
        var w = (signX * (x - anchorX)).coerceIn(minWindow.coerceAtMost(maxW), maxW)
        var h = (signY * (y - anchorY)).coerceIn(minWindow.coerceAtMost(maxH), maxH)
        if (fixedAspectRatio) {
            h = w * aspectY / aspectX
            if (h > maxH) {
                h = maxH
                w = h * aspectX / aspectY
            }
        }
        val left = if (signX < 0) anchorX - w else anchorX
        val top = if (signY < 0) anchorY - h else anchorY
        window.set(left, top, left + w, top + h)
    }

    /**
     * Draws only the shade and a plain border, with none of the guidelines or corner handles that
     * the library shows.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bm = bitmap ?: return
        canvas.drawBitmap(bm, imageMatrix, imagePaint)
        if (window.isEmpty) return
        val shade = Path().apply {
            addRect(imageRect, Path.Direction.CW)
            if (cropShape == CropShape.OVAL) addOval(window, Path.Direction.CCW) else addRect(window, Path.Direction.CCW)
            fillType = Path.FillType.EVEN_ODD
        }
        canvas.drawPath(shade, shadePaint)
        if (cropShape == CropShape.OVAL) canvas.drawOval(window, borderPaint) else canvas.drawRect(window, borderPaint)
    }
}
