package com.quavetro.quavetro.v2.extensions

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.text.NumberFormat

/**
 * A compound-drawable icon for a TextView, its size in dp.
 */
data class IconSpec(@DrawableRes val res: Int, val width: Int, val height: Int)

typealias DrawableSpec = IconSpec

/**
 * Marks a view as the active one: a checkable view (a toggle button) is checked, others selected.
 */
infix fun View.highlight(on: Boolean) {
    if (this is Checkable) isChecked = on else isSelected = on
}

fun View.color(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)
fun View.colorFrom(@ColorRes id: Int) = color(id)
fun View.colorFromRes(@ColorRes id: Int) = color(id)
fun View.colorRes(@ColorRes id: Int) = color(id)
fun View.customColor(@ColorRes id: Int) = color(id)

/**
 * Puts the icon before (start) or after (end) the text; null removes the icons.
 */
private fun TextView.icon(spec: IconSpec?, end: Boolean): TextView {
    val drawable = spec?.let { ContextCompat.getDrawable(context, it.res) }?.apply {
        val density = resources.displayMetrics.density
        setBounds(0, 0, (spec.width * density).toInt(), (spec.height * density).toInt())
    }
    setCompoundDrawablesRelative(if (end) null else drawable, null, if (end) drawable else null, null)
    return this
}

fun TextView.withIcon(spec: IconSpec) = icon(spec, false)
fun TextView.withIconSpec(spec: IconSpec) = icon(spec, false)
fun TextView.applyIconDrawable(spec: IconSpec) = icon(spec, false)
fun TextView.applyTextDrawable(spec: IconSpec) = icon(spec, false)
fun TextView.setDrawableResourceLeft(spec: IconSpec) = icon(spec, false)
fun TextView.withIconEnd(spec: IconSpec) = icon(spec, true)
fun TextView.setIcon(spec: IconSpec) = icon(spec, true)
fun TextView.iconTrailing(spec: IconSpec) = icon(spec, true)
fun TextView.drawableRight(spec: IconSpec) = icon(spec, true)
fun TextView.rightDrawable(spec: IconSpec?) = icon(spec, true)
fun TextView.setDrawableEnd(spec: IconSpec) = icon(spec, true)

fun hide(vararg views: View) = views.forEach { it.visibility = View.GONE }
fun show(vararg views: View) = views.forEach { it.visibility = View.VISIBLE }
@JvmName("hideAll") fun hide(views: Array<out View>) = hide(*views)
@JvmName("hideArray") fun Array<out View>.hide() = hide(*this)
@JvmName("showArray") fun Array<out View>.show() = show(*this)
fun hideViews(vararg views: View) = hide(*views)
fun showViews(vararg views: View) = show(*views)
fun setVisible(view: View, visible: Boolean) = if (visible) show(view) else hide(view)

fun View.parentViewGroup(): ViewGroup? = parent as? ViewGroup
val View.parentGroup: ViewGroup? get() = parentViewGroup()
fun View.getSiblings(): ViewGroup? = parentViewGroup()

fun isAtTop(list: RecyclerView): Boolean = !list.canScrollVertically(-1)

/**
 * Duck amounts: grouped digits, e.g. 1200 gives "1,200" in English.
 */
fun Long.formatDucks(): String = NumberFormat.getIntegerInstance().format(this)

/**
 * A change of ducks, signed: +5, -10, 0.
 */
fun DuckFormat(value: Long): CharSequence = (if (value > 0) "+" else "") + value.formatDucks()
val Long.DuckFormat: String get() = DuckFormat(this).toString()
fun formatAmount(value: Long): String = value.DuckFormat

/**
 * Writes the bitmap to this file; the file's Uri, or null when there is nothing to write or it fails.
 */
fun File.saveBitmap(bitmap: Bitmap?, format: Bitmap.CompressFormat): Uri? {
    bitmap ?: return null
    return try {
        outputStream().use { if (bitmap.compress(format, 100, it)) Uri.fromFile(this) else null }
    } catch (e: Exception) {
        Logger.logError(e)
        null
    }
}
