// Replacement for Anko 0.10.8 (anko-design, org.jetbrains.anko.design), written from the app's callers, on
// androidx CoordinatorLayout and Material Components 1.0.0: the coordinator / app bar / collapsing toolbar /
// text input builders and their _X layout classes with lparams.
package org.jetbrains.anko.design

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.coordinatorLayout(init: _CoordinatorLayout.() -> Unit = {}): CoordinatorLayout =
    ankoView({ _CoordinatorLayout(it) }, 0, init)

inline fun Context.coordinatorLayout(init: _CoordinatorLayout.() -> Unit = {}): CoordinatorLayout =
    ankoView({ _CoordinatorLayout(it) }, 0, init)

/** Not in Anko (which names it themedCoordinatorLayout); the app calls it in this form. */
inline fun Context.coordinatorLayout(theme: Int, init: _CoordinatorLayout.() -> Unit = {}): CoordinatorLayout =
    ankoView({ _CoordinatorLayout(it) }, theme, init)

inline fun ViewManager.appBarLayout(init: _AppBarLayout.() -> Unit = {}): AppBarLayout =
    ankoView({ _AppBarLayout(it) }, 0, init)

inline fun ViewManager.collapsingToolbarLayout(init: _CollapsingToolbarLayout.() -> Unit = {}): CollapsingToolbarLayout =
    ankoView({ _CollapsingToolbarLayout(it) }, 0, init)

inline fun ViewManager.textInputLayout(init: _TextInputLayout.() -> Unit = {}): TextInputLayout =
    ankoView({ _TextInputLayout(it) }, 0, init)

inline fun ViewManager.textInputEditText(init: TextInputEditText.() -> Unit = {}): TextInputEditText =
    ankoView({ TextInputEditText(it) }, 0, init)

/**
 * Each lparams here takes only width, height and an init block, unlike Anko's generated layout
 * classes, which also offer overloads built from a Context and attributes or from existing layout
 * params.
 */
open class _CoordinatorLayout(ctx: Context) : CoordinatorLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: CoordinatorLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = CoordinatorLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _AppBarLayout(ctx: Context) : AppBarLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: AppBarLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = AppBarLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _CollapsingToolbarLayout(ctx: Context) : CollapsingToolbarLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: CollapsingToolbarLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = CollapsingToolbarLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** TextInputLayout is a LinearLayout: its children take LinearLayout params. */
open class _TextInputLayout(ctx: Context) : TextInputLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}
