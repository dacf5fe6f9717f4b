// Replacement for Anko 0.10.8 (anko-commons, org.jetbrains.anko), written from the app's callers: dimensions
// (dip), intents (intentFor, startActivity, email), toast, the matchParent/wrapContent/margin layout
// properties and the RelativeLayout.LayoutParams rule helpers.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

// --- dimensions: dp to pixels with the display's density, truncated like a cast ---

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

// --- intents ---

/** An explicit intent for [T] carrying [params] as extras (String, Int, Long, Boolean, Serializable, Parcelable, …). */
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

/** Opens a mail app on [email] (ACTION_SENDTO, mailto:); false when no app takes the intent. */
fun Context.email(email: String, subject: String = "", text: String = ""): Boolean {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    if (subject.isNotEmpty()) intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    if (text.isNotEmpty()) intent.putExtra(Intent.EXTRA_TEXT, text)
    if (intent.resolveActivity(packageManager) == null) return false
    return try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

/** Shows a short toast with the string resource [message]. */
fun Context.toast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

// --- layout properties ---

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Write-only: sets the four margins. */
var ViewGroup.MarginLayoutParams.margin: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(value) = setMargins(value, value, value, value)

// --- RelativeLayout.LayoutParams rules ---

fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)
fun RelativeLayout.LayoutParams.alignParentStart() = addRule(RelativeLayout.ALIGN_PARENT_START)
fun RelativeLayout.LayoutParams.alignParentEnd() = addRule(RelativeLayout.ALIGN_PARENT_END)

/** Places the view below [view], which must have an id. */
fun RelativeLayout.LayoutParams.below(view: View) {
    require(view.id != View.NO_ID) { "$view has no id to be placed below" }
    addRule(RelativeLayout.BELOW, view.id)
}

// --- write-only properties: like Anko's, reading one is a compile error, and throws if reached anyway ---

internal const val NO_GETTER = "Property does not have a getter"

internal fun noGetter(): Nothing = throw UnsupportedOperationException(NO_GETTER)
