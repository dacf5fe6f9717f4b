// Replacement for Anko 0.10.8 (anko-cardview-v7, org.jetbrains.anko.cardview.v7), written from the app's
// callers, on androidx CardView 1.0.0: the cardView builders and _CardView (a FrameLayout: FrameLayout params).
package org.jetbrains.anko.cardview.v7

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.cardView(init: _CardView.() -> Unit = {}): CardView = ankoView({ _CardView(it) }, 0, init)

inline fun Activity.cardView(init: _CardView.() -> Unit = {}): CardView = ankoView({ _CardView(it) }, 0, init)

open class _CardView(ctx: Context) : CardView(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}
