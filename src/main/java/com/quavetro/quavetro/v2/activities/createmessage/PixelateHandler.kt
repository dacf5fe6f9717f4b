/*
 * Builds a pixelation mask over an image shown in a MaskView. Once the view reports a loaded
 * bitmap, the code sizes an even grid of cells, downsamples the source to one pixel per cell, and
 * creates an ARGB mask whose canvas origin sits at its centre. Touches pass through onTouch, which
 * tells taps from drags using a slop distance. Each drag move paints a 2×2 block of cells at the
 * previous touch point with their downsampled colours, then asks for a partial redraw. cellColors
 * records what each cell holds so that unchanged cells are skipped, and listeners are notified
 * through the action properties.
 */
package com.quavetro.quavetro.v2.activities.createmessage

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.grid.GridStructure
import com.quavetro.quavetro.v2.views.drawing.DrawViewListener
import com.quavetro.quavetro.v2.views.drawing.MaskView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Registers itself as the view's listener and starts the image load during construction, so
 * onImageLoaded drives all later setup.
 */
class PixelateHandler(
    private val drawView: MaskView,
    private val textView: EditText, // the text overlay for bounds calculation
    private val sourceUri: Uri
) : DrawViewListener {

    private var sourceBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private var pixelBitmap: Bitmap? = null
    private var fillPaint: Paint? = null
    private var strokePaint: Paint? = null

    private var busy: Boolean = false
    private var active: Boolean = false
    private var dragging: Boolean = false

    /**
     * Grid dimensions are forced even by computeGridSize, so signed cell indices run from -cols/2
     * to cols/2-1.
     */
    private var cellCols: Int = 0
    private var cellRows: Int = 0
    private var cellColors: IntArray? = null

    /**
     * previousPosition lags one updatePosition call behind currentPosition, and painting is done
     * at the lagging point.
     */
    private val previousPosition = FloatArray(2)
    private val currentPosition = FloatArray(2)

    /**
     * Screen-space size of one cell; computeGridSize overwrites this initial value.
     */
    private var pixelSize = 80
    private var density = Resources.getSystem().displayMetrics.density
    /**
     * Bitmap pixels per cell inside the mask, half of pixelSize.
     */
    private var cellSize = 10
    private val scale = 1

    // Actions
    val touchedAction by ActionProvider<Unit> { /* nothing by default */ }
    val revertAction by ActionProvider<Unit> { /* nothing by default */ }
    val loadImageAction by ActionProvider<Unit> { }
    val tapAction by ActionProvider<Unit> { }
    val loadImageFailedAction by ActionProvider<Unit> { }

    fun getSourceBitmap(): Bitmap? = sourceBitmap

    init {
        drawView.setOnDrawViewListener(this)
        drawView.loadImage(sourceUri)
    }

    fun getMaskBitmap(): Bitmap? = maskBitmap

    /**
     * The old source is recycled before the null check, and a null bitmap returns before the mask
     * is built or touches are enabled.
     */
    override fun onImageLoaded(bitmap: Bitmap?) {
        sourceBitmap?.recycle()

        if (bitmap == null) {
            return
        }
        sourceBitmap = bitmap

        ensurePaints()
        createMaskBitmap()
        setActive(true)
        setBusy(false)

        // loadImageAction is dispatched on the main thread only after the mask and paints exist.
        GlobalScope.launch(Dispatchers.Main) {
            loadImageAction()
        }
    }

    /**
     * Enables or disables touch handling.
     */
    fun setActive(value: Boolean) {
        active = value
    }

    fun isBeyondThreshold(currentX: Float, currentY: Float, eventX: Float, eventY: Float, threshold: Float): Boolean =
        abs(currentX - eventX) > threshold || abs(currentY - eventY) > threshold

    /**
     * Handles touch drag pixelation. Returns true if consumed.
     */
    override fun onTouch(event: MotionEvent, view: MaskView): Boolean {
        val action = event.action
        // Slop is 15 dp in pixels, for example 30 px at density 2.
        val touchSlop = Resources.getSystem().displayMetrics.density * 15

        if (!active) {
            return false
        }

        if (action == MotionEvent.ACTION_DOWN) {
            updatePosition(event.x, event.y)
            return true
        }
        // An up or cancel with no drag counts as a tap, and returns false because dragging has
        // just been reset.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!dragging) {
                fireTapAction()
            }
            dragging = false
            return dragging
        }
        // Once dragging, each move shifts the positions and then paints.
        if (dragging && action == MotionEvent.ACTION_MOVE) {
            updatePosition(event.x, event.y)
            return pixelateAtTouch(view)
        }
        // Moves before a drag don't update the position, so the slop is measured from the
        // ACTION_DOWN point.
        if (action == MotionEvent.ACTION_MOVE && isBeyondThreshold(currentPosition[0], currentPosition[1], event.x, event.y, touchSlop)) {
            dragging = true
        }
        return true
    }

    fun updatePosition(x: Float, y: Float) {
        previousPosition[0] = currentPosition[0]
        previousPosition[1] = currentPosition[1]
        currentPosition[0] = x
        currentPosition[1] = y
    }

    /**
     * Delegated paint from DrawViewListener (nothing special for this one).
     */
    override fun onDraw(canvas: Canvas, view: MaskView) {
    }

    /**
     * Applies pixelation at the touched location. Returns true if invalidation was requested.
     */
    private fun pixelateAtTouch(view: MaskView): Boolean {
        setBusy(true)
        // Converts the previous touch point to cell units relative to the image centre; with width
        // 1000 and pixelSize 50, x=620 gives 2.4, which roundToCell turns into column 2.
        val centerPixelsX = (previousPosition[0] - 0.5f * sourceBitmap!!.width) / pixelSize
        val centerPixelsY = (previousPosition[1] - 0.5f * sourceBitmap!!.height) / pixelSize

        val cellCenterX = roundToCell(centerPixelsX)
        val cellCenterY = roundToCell(centerPixelsY)

        val halfCols = cellCols / 2
        val halfRows = cellRows / 2

        // Paints the cell plus its left, upper and upper-left neighbours.
        paintCell(cellCenterX, cellCenterY, halfCols, halfRows)
        paintCell(cellCenterX - 1, cellCenterY, halfCols, halfRows)
        paintCell(cellCenterX - 1, cellCenterY - 1, halfCols, halfRows)
        paintCell(cellCenterX, cellCenterY - 1, halfCols, halfRows)

        touchedAction()
        return invalidateArea(view.maskLayer!!)
    }

    /**
     * Paints a single cell (color from pixel buffer if changed). Redraws affected cell if needed.
     */
    private fun paintCell(cellCol: Int, cellRow: Int, halfCols: Int, halfRows: Int) {
        // Cells outside the grid are ignored; with 20 columns the valid columns are -10 to 9.
        if (cellCol < -halfCols
            || cellCol >= halfCols
            || cellRow < -halfRows
            || cellRow >= halfRows
        ) {
            return
        }

        // Shifts the signed cell to a zero-based index; with 20×16 cells, cell (2,-1) gives 12 +
        // 7×20 = 152, read from pixel (12,7).
        val sourcePixelIdx = (halfCols + cellCol) + (halfRows + cellRow) * cellCols
        val color = pixelBitmap!!.getPixel(sourcePixelIdx % cellCols, sourcePixelIdx / cellCols)
        // Gives the same index by a different formula when the row count is even: 2 - 20 +
        // (320+20)/2 = 152 for the example above.
        val cellCenterIdx = (cellCol.toFloat() + cellCols.toFloat() * cellRow.toFloat() +
                (cellCols.toFloat() * cellRows.toFloat() + cellCols.toFloat()) * 0.5f).toInt()
        if (cellColors!![cellCenterIdx] == color) {
            return
        }

        cellColors!![cellCenterIdx] = color
        drawCell(maskCanvas!!, cellCol, cellRow, color)
    }

    /**
     * Paints the block on the canvas and draws the cell stroke.
     */
    private fun drawCell(canvas: Canvas, col: Int, row: Int, color: Int) {
        // The fill overlaps the next cell by one pixel on the right and bottom; the stroke then
        // outlines the exact cell bounds.
        fillPaint!!.color = color
        canvas.drawRect(
            (cellSize * col).toFloat(), (cellSize * row).toFloat(),
            (cellSize * (col + 1) + 1).toFloat(), (cellSize * (row + 1) + 1).toFloat(),
            fillPaint!!
        )
        canvas.drawRect(
            (col * cellSize).toFloat(), (row * cellSize).toFloat(),
            ((col + 1) * cellSize).toFloat(), ((row + 1) * cellSize).toFloat(),
            strokePaint!!
        )
    }

    /**
     * Invalidate only a small mask area around the touch for optimized drawing.
     */
    private fun invalidateArea(view: View): Boolean {
        // Invalidates around the previous touch point with the left and top scaled by 0.8 and the
        // right and bottom by 1.2; x=500 with pixelSize 55 gives left 356 and right 666.
        view.postInvalidate(
            ((previousPosition[0] - (pixelSize * scale)) * 0.8f).toInt(),
            ((previousPosition[1] - (pixelSize * scale)) * 0.8f).toInt(),
            ((previousPosition[0] + (pixelSize * scale)) * 1.2f).toInt(),
            ((previousPosition[1] + (pixelSize * scale)) * 1.2f).toInt()
        )
        return true
    }

    fun setBusy(value: Boolean) {
        busy = value
    }

    /**
     * Negative values subtract 1 and positive values add 0.5 before truncation toward zero: -0.3
     * becomes -1, 2.4 becomes 2 and 2.6 becomes 3.
     */
    fun roundToCell(f: Float): Int = (if (f < 0) f - 1.0f else f + 0.5f).toInt()

    private fun ensurePaints() {
        // Paints are created once and reused each time the mask is rebuilt.
        if (fillPaint == null) {
            fillPaint = PaintFactory.createPaint(
                Paint.Style.FILL_AND_STROKE, 255, 0.0f
            )
        }
        if (strokePaint == null) {
            strokePaint = PaintFactory.createPaint(
                Paint.Style.STROKE, 51, 0.0f)
        }
    }

    /**
     * Creates the pixelate mask from scratch and displays it.
     */
    private fun createMaskBitmap() {
        // computeGridSize reallocates cellColors to zeros, so after a reset every cell can be
        // repainted. pixelBitmap is built only on the first call and is reused afterwards.
        computeGridSize()
        // Set up pixelBitmap if needed
        if (pixelBitmap == null) {
            // Scales without filtering, giving one sampled pixel per cell.
            val scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap!!, cellCols, cellRows, false)
            pixelBitmap = scaledBitmap.copy(Bitmap.Config.RGB_565, false)
            scaledBitmap.recycle()
        }
        val newMaskBitmap = Bitmap.createBitmap(
            cellCols * cellSize,
            cellRows * cellSize,
            Bitmap.Config.ARGB_8888
        )
        // Set up mask canvas
        maskCanvas = Canvas(newMaskBitmap)
        maskCanvas?.apply {
            // Centring the origin lets drawCell use signed column and row indices directly.
            translate(width * 0.5f, height * 0.5f)
        }

        // The mask is shown at cellCols×pixelSize by cellRows×pixelSize, twice its bitmap size,
        // because cellSize is half of pixelSize.
        drawView.showMask(newMaskBitmap, (cellCols * pixelSize).toFloat(), (cellRows * pixelSize).toFloat())
        // The previous mask is recycled only after the new one has been handed to the view.
        maskBitmap?.recycle()
        maskBitmap = newMaskBitmap
    }

    private fun computeGridSize() {
        // At density 3, pixelSize is 60 and cellSize is 30; a 1080×1350 image gives 18 columns,
        // and its 22.5 rows round up to 23 and then to an even 24.
        pixelSize = (density * 20 + 0.5f).toInt()
        cellSize = (pixelSize * 0.5f).toInt()
        cellCols = ceil(sourceBitmap!!.width * 1.0f / pixelSize).toInt()
        if (cellCols % 2 != 0) cellCols++
        cellRows = ceil(sourceBitmap!!.height * 1.0f / pixelSize).toInt()
        if (cellRows % 2 != 0) cellRows++
        cellColors = IntArray(cellCols * cellRows)
    }

    /**
     * Requires a loaded image; before that, the non-null assertions throw.
     */
    fun buildGridStructure(): GridStructure = GridStructure(
        cellColors!!, cellCols, cellRows,
        sourceBitmap!!.width, sourceBitmap!!.height,
        pixelSize, density
    )

    // Exposed for re-pixelation/ revert
    fun resetMask() {
        // Rebuilds a blank mask before notifying revert listeners.
        createMaskBitmap()
        setBusy(false)
        revertAction()
    }

    /**
     * Supplies bounds for overlay placement.
     */
    fun getTextOverlayBounds(): FloatArray {
        val absLoc = getScreenLocation(textView)
        val parentLoc = getScreenLocation(textView.parent as View)
        val px = 0f
        // The vertical offset is the text view's top relative to its parent; horizontally the view
        // is placed at 0.
        val py = (absLoc[1] - parentLoc[1]).toFloat()
        // a third of the extra line spacing, negated
        val pw = -(textView.lineHeight - textView.textSize) / 3
        val ph = textView.height
        return mapToImageCoordinates(
            drawView.imageLayer!!, px, py, textView.width.toFloat(), ph.toFloat(),
            (textView.paddingLeft + textView.paddingRight).toFloat(), pw
        )
    }

    override fun onImageLoadFailed() {
        loadImageFailedAction()
    }

    /**
     * Treats element 1 as the top and element 3 as the height; a top of 200 and height of 100 on a
     * 1000-pixel-high source gives 0.25.
     */
    fun normalizedY(textViewPosition: FloatArray): Float {
        val centerY = textViewPosition[1] + textViewPosition[3] * 0.5f
        return centerY / sourceBitmap!!.height
    }

    private fun fireTapAction() {
        tapAction()
    }
}
