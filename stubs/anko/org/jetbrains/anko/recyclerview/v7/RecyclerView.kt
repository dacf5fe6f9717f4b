// Replacement for Anko 0.10.8 (anko-recyclerview-v7, org.jetbrains.anko.recyclerview.v7), written from the
// app's callers, on androidx RecyclerView 1.0.0: the recyclerView builder and _RecyclerView.
package org.jetbrains.anko.recyclerview.v7

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.recyclerView(init: _RecyclerView.() -> Unit = {}): RecyclerView =
    ankoView({ _RecyclerView(it) }, 0, init)

open class _RecyclerView(ctx: Context) : RecyclerView(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: RecyclerView.LayoutParams.() -> Unit = {}): T {
        layoutParams = RecyclerView.LayoutParams(width, height).apply(init)
        return this
    }
}
