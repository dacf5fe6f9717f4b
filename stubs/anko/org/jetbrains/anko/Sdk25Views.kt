// Replacement for Anko 0.10.8 (anko-sdk25, org.jetbrains.anko), written from the app's callers: the platform
// view and layout builders, the _X layout classes whose lparams(...) give a child that layout's LayoutParams,
// and View.onClick. Each builder goes through ankoView: create (in the theme if one is given), init, add.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.Space
import android.widget.Switch
import android.widget.TextView
import android.widget.ToggleButton
import org.jetbrains.anko.custom.ankoView

// --- views ---

inline fun ViewManager.view(init: View.() -> Unit = {}): View = ankoView({ View(it) }, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = ankoView({ TextView(it) }, 0, init)

inline fun ViewManager.textView(text: Int, init: TextView.() -> Unit = {}): TextView =
    ankoView({ TextView(it) }, 0) { setText(text); init() }

inline fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit = {}): TextView =
    ankoView({ TextView(it) }, 0) { setText(text); init() }

inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = ankoView({ ImageView(it) }, 0, init)

inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit = {}): ImageView =
    ankoView({ ImageView(it) }, 0) { setImageResource(imageResource); init() }

inline fun ViewManager.imageButton(init: ImageButton.() -> Unit = {}): ImageButton = ankoView({ ImageButton(it) }, 0, init)

inline fun ViewManager.button(init: Button.() -> Unit = {}): Button = ankoView({ Button(it) }, 0, init)

inline fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText = ankoView({ EditText(it) }, 0, init)

inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar = ankoView({ ProgressBar(it) }, 0, init)

/** A ProgressBar in the platform's horizontal style. */
inline fun ViewManager.horizontalProgressBar(theme: Int = 0, init: ProgressBar.() -> Unit = {}): ProgressBar =
    ankoView({ ProgressBar(it, null, android.R.attr.progressBarStyleHorizontal) }, theme, init)

inline fun ViewManager.toggleButton(init: ToggleButton.() -> Unit = {}): ToggleButton = ankoView({ ToggleButton(it) }, 0, init)

inline fun ViewManager.switch(init: Switch.() -> Unit = {}): Switch = ankoView({ Switch(it) }, 0, init)

inline fun ViewManager.space(init: Space.() -> Unit = {}): Space = ankoView({ Space(it) }, 0, init)

inline fun ViewManager.webView(init: WebView.() -> Unit = {}): WebView = ankoView({ WebView(it) }, 0, init)

inline fun ViewManager.gridView(init: GridView.() -> Unit = {}): GridView = ankoView({ GridView(it) }, 0, init)

inline fun ViewManager.searchView(init: SearchView.() -> Unit = {}): SearchView = ankoView({ SearchView(it) }, 0, init)

/** Inflates [layoutId] (its root must be a [T]) and adds it like a built view. */
inline fun <T : View> ViewManager.include(layoutId: Int, init: T.() -> Unit = {}): T =
    @Suppress("UNCHECKED_CAST")
    ankoView({ LayoutInflater.from(it).inflate(layoutId, null) as T }, 0, init)

// --- layouts ---

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = ankoView({ _LinearLayout(it) }, 0, init)

/** Not in Anko (which names it themedLinearLayout); the app calls it in this form. */
inline fun ViewManager.linearLayout(theme: Int, init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView({ _LinearLayout(it) }, theme, init)

inline fun Context.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = ankoView({ _LinearLayout(it) }, 0, init)

inline fun ViewManager.verticalLayout(theme: Int = 0, init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, theme, init)

inline fun Activity.verticalLayout(theme: Int = 0, init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, theme, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout = ankoView({ _FrameLayout(it) }, 0, init)
inline fun Context.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout = ankoView({ _FrameLayout(it) }, 0, init)
inline fun Activity.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout = ankoView({ _FrameLayout(it) }, 0, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): RelativeLayout =
    ankoView({ _RelativeLayout(it) }, 0, init)

// --- layout classes: lparams(width, height, init) makes the layout's LayoutParams, runs init on them,
// --- sets them on the child and returns the child

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    // Only the (width, height, init) form of lparams exists in this stub. Anko's _LinearLayout
    // also has overloads that take a weight and overloads that copy existing LayoutParams, and
    // this stub has neither.
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    /**
     * Anko's _FrameLayout also has a gravity overload of lparams, which this stub does not have.
     */
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** GridLayout's params have no (width, height) constructor: the size is set on default params (no spec). */
open class _GridLayout(ctx: Context) : GridLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: GridLayout.LayoutParams.() -> Unit = {}): T {
        val params = GridLayout.LayoutParams()
        params.width = width
        params.height = height
        params.init()
        layoutParams = params
        return this
    }
}

// --- listeners ---

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { l(it) }
