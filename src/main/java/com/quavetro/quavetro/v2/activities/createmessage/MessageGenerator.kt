/*
 * Turns the edited image, its mask and the typed text into output files for a message draft. The
 * constructor captures the editors' text, paint, bitmaps, grid and text bounds, and one timestamp
 * shared by all four file names. Calling generate queues the work, which writes the grid JSON,
 * text layer, original and censored image in that order and stores a MessageDraft only if every
 * step succeeds.
 */
package com.quavetro.quavetro.v2.activities.createmessage

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.quavetro.quavetro.v2.BitmapUtils
import com.quavetro.quavetro.v2.core.simple.QueueUpdater
import com.quavetro.quavetro.v2.data.model.MessageDraft
import com.quavetro.quavetro.v2.data.model.grid.GridStructure
import com.quavetro.quavetro.v2.extensions.saveBitmap
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.anko.dip
import java.io.File

class MessageGenerator(
    context: Activity,
    imageEditor: PixelateHandler,
    textEditor: MessageInputController
) {

    /**
     * Stays null until generate completes every step; ifDraftReady reads it.
     */
    private var draft: MessageDraft? = null

    private val queue = QueueUpdater()

    val text = textEditor.trimmedText

    private val textPaint = textEditor.textView.paint

    val imageBitmap = imageEditor.getSourceBitmap()

    private val overlayBitmap = imageEditor.getMaskBitmap()

    val grid = imageEditor.buildGridStructure()


    /**
     * Shared prefix, so one run's files match, e.g. "<millis>_grid.json" beside
     * "<millis>_original.jpg".
     */
    private val time = System.currentTimeMillis().toString()

    val originalFile = buildFile(context.getExternalFilesDir("sends"), "original.jpg", time)
    val censoredFile = buildFile(context.getExternalFilesDir("sends"), "censored.jpg", time)
    val textLayerFile = buildFile(context.getExternalFilesDir("sends"), "textlayer.jpg", time)
    private val gridFile = buildFile(context.getExternalFilesDir("sends"), "grid.json", time)


    private fun buildFile(dir: File?, name: String, time: String) =
        File(dir, "${time}_$name")


    private var generated = false


    /**
     * Margin in pixels, converted from 32 dp, added on each side of the text layer.
     */
    private val padding = context.dip(32)

    private val bounds = imageEditor.getTextOverlayBounds()

    val scale = imageEditor.normalizedY(bounds)

    /**
     * Lays the text out centred at a width taken from bounds. It then draws it into a bitmap
     * widened by padding on both sides, shifting the canvas right by padding so the margins are
     * equal. Returns null if the bitmap cannot be created.
     */
    private fun renderTextLayer() = let {

        val layout =
            StaticLayout(
                text,
                textPaint,
                (bounds[2] - bounds[4]).toInt(),
                Layout.Alignment.ALIGN_CENTER,
                1f,
                0f,
                false
            )

        BitmapUtils.createBitmap(
            layout.width.plus(padding * 2),
            layout.height, Bitmap.Config.ARGB_8888
        )?.also { textLayerBitmap ->
            Canvas(textLayerBitmap).also { c ->
                c.translate(padding.toFloat(), 0f)
                layout.draw(c)

            }
        }

    }

    /**
     * Any serialisation or write error yields null, which generate treats as failure.
     */
    private fun writeGridJson(structure: GridStructure) = try {
        gridFile.writeText(Gson().toJson(structure))
        Uri.fromFile(gridFile)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }


    /**
     * Draws the mask into imageBitmap itself, so it changes the bitmap saved as the original;
     * generate therefore saves the original first.
     */
    private fun composeImage() = imageBitmap?.also { image ->
        val c = Canvas(image)

        val w = grid.cols * grid.tileSize
        val h = grid.rows * grid.tileSize

        // Half the gap between grid and canvas size. For example, 10 columns of 32 give 320; on a
        // 300-wide canvas trX is 10, so the mask is stretched over -10 to 310, centred.
        val trX = (w - c.width) * 0.5f
        val trY = (h - c.height) * 0.5f
        val clipBounds = c.clipBounds
        val r = RectF(
            clipBounds.left - trX,
            clipBounds.top - trY,
            clipBounds.right + trX,
            clipBounds.bottom + trY
        )

        if (overlayBitmap != null)
            c.drawBitmap(overlayBitmap, null, r, null)
    }


    /**
     * Runs receiver, scoped to this generator, only once a draft exists; otherwise does nothing.
     */
    fun ifDraftReady(receiver: MessageGenerator.(MessageDraft) -> Unit) {
        draft?.run { receiver(this@MessageGenerator, this) }
    }

    /**
     * Each file write runs on the IO dispatcher. A null from any step calls result with null and
     * returns early, leaving draft unset.
     */
    fun generate(result: (MessageGenerator, MessageDraft?) -> Unit) = queue.offer {

        // build grid json
        val jsonFile = withContext(Dispatchers.IO) { writeGridJson(grid) }
        if (jsonFile == null) {
            result(this@MessageGenerator, null)
            return@offer
        }

        // build and save text layer
        val textLayer =
            withContext(Dispatchers.IO) {
                renderTextLayer()?.let { textLayerBitmap ->
                    textLayerFile.saveBitmap(textLayerBitmap, Bitmap.CompressFormat.PNG)
                        .also { BitmapUtils.recycleBitmap(textLayerBitmap) }
                }
            }

        if (textLayer == null) {
            result(this@MessageGenerator, null)
            return@offer
        }

        // save original file
        val original = withContext(Dispatchers.IO) {
            originalFile.saveBitmap(imageBitmap, Bitmap.CompressFormat.PNG)
        }
        if (original == null) {
            result(this@MessageGenerator, null)
            return@offer
        }

        // build and save censored image
        val censored = withContext(Dispatchers.IO) {
            censoredFile.saveBitmap(composeImage(), Bitmap.CompressFormat.PNG)
        }
        if (censored == null) {
            result(this@MessageGenerator, null)
            return@offer
        }


        generated = true
        draft = MessageDraft(text, scale, original, censored, textLayer, jsonFile)
        result(this@MessageGenerator, draft)


    }
}
