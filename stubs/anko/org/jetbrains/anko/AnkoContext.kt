// Replacement for Anko 0.10.8 (anko-commons, org.jetbrains.anko), written from the app's callers: the
// AnkoComponent / AnkoContext pair. An AnkoContext is the ViewManager a component builds its root view in;
// AnkoComponent.setContentView(activity) builds the component and makes that root the activity's content.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

interface AnkoContext<out T> : ViewManager {
    /** The context the root view is built with. */
    val ctx: Context
    /** What the view is built for (the activity, for setContentView). */
    val owner: T
    /** The root view added to this context; throws while none has been added. */
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException("AnkoContext holds a single root view")
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException("AnkoContext holds a single root view")
    }

    companion object {
        /** With [setContentView], the root view added is set as the content view of the activity behind [ctx]. */
        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            AnkoContextImpl(ctx, owner, setContentView)
    }
}

/** Holds the one root view; adding it sets the activity's content view when asked to. */
internal class AnkoContextImpl<T>(
    override val ctx: Context,
    override val owner: T,
    private val setContentView: Boolean
) : AnkoContext<T> {
    private var root: View? = null

    override val view: View
        get() = root ?: throw IllegalStateException("No view has been added to this AnkoContext")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        check(root == null) { "This AnkoContext already holds a view" }
        root = view
        if (setContentView) activityOf(ctx).let { if (params == null) it.setContentView(view) else it.setContentView(view, params) }
    }

    private fun activityOf(context: Context): Activity = when (context) {
        is Activity -> context
        is ContextWrapper -> activityOf(context.baseContext)
        else -> throw IllegalStateException("$context is not an Activity: can't set its content view")
    }
}

/** Builds this component in [activity] and sets the view it builds as the activity's content view. */
fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
    createView(AnkoContext.create(activity, activity, setContentView = true))
