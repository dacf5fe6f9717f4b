// Replacement for Anko 0.10.8 (anko-constraint-layout, org.jetbrains.anko.constraint.layout), written from the
// app's callers, on androidx ConstraintLayout 1.1.3: the constraintLayout/guideline builders, _ConstraintLayout
// and its lparams, matchConstraint, and applyConstraintSet with its builder DSL:
//     applyConstraintSet { view { connect(START to START of PARENT_ID margin dip(8), END to START of other) } }
package org.jetbrains.anko.constraint.layout

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.constraintLayout(init: _ConstraintLayout.() -> Unit = {}): ConstraintLayout =
    ankoView({ _ConstraintLayout(it) }, 0, init)

inline fun Context.constraintLayout(init: _ConstraintLayout.() -> Unit = {}): ConstraintLayout =
    ankoView({ _ConstraintLayout(it) }, 0, init)

inline fun ViewManager.themedConstraintLayout(theme: Int = 0, init: _ConstraintLayout.() -> Unit = {}): ConstraintLayout =
    ankoView({ _ConstraintLayout(it) }, theme, init)

inline fun ViewManager.guideline(init: Guideline.() -> Unit = {}): Guideline = ankoView({ Guideline(it) }, 0, init)

open class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: ConstraintLayout.LayoutParams.() -> Unit = {}): T {
        val params = ConstraintLayout.LayoutParams(width, height)
        params.init()
        params.validate()
        layoutParams = params
        return this
    }
}

/** A size of 0 (MATCH_CONSTRAINT): the constraints decide it. */
val ConstraintLayout.matchConstraint: Int
    get() = ConstraintSet.MATCH_CONSTRAINT

/**
 * Builds a ConstraintSet from this layout's current children (children without an id get a generated one),
 * applies the constraints of [init] to it, applies it to this layout and returns it.
 */
fun ConstraintLayout.applyConstraintSet(init: ConstraintSetBuilder.() -> Unit): ConstraintSet {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child.id == View.NO_ID) child.id = View.generateViewId()
    }
    val set = ConstraintSetBuilder()
    set.clone(this)
    set.init()
    set.applyTo(this)
    return set
}

class ConstraintSetBuilder : ConstraintSet() {

    enum class Side(val value: Int) {
        LEFT(ConstraintSet.LEFT), RIGHT(ConstraintSet.RIGHT), TOP(ConstraintSet.TOP), BOTTOM(ConstraintSet.BOTTOM),
        BASELINE(ConstraintSet.BASELINE), START(ConstraintSet.START), END(ConstraintSet.END)
    }

    /** One side of one view (by id; ConstraintSet.PARENT_ID for the layout). */
    class ViewSide(val side: Side, val viewId: Int)

    sealed class Connection(val from: ViewSide, val to: ViewSide) {
        class BasicConnection(from: ViewSide, to: ViewSide) : Connection(from, to)
        class MarginConnection(from: ViewSide, to: ViewSide, val margin: Int) : Connection(from, to)
    }

    /** `view { … }`: the constraints of one view. */
    operator fun View.invoke(init: ViewConstraintBuilder.() -> Unit) {
        ViewConstraintBuilder(id, this@ConstraintSetBuilder).init()
    }

    // `BOTTOM of view to BOTTOM of PARENT_ID`: a connection between two given views
    infix fun Side.of(view: View): ViewSide = ViewSide(this, view.id)
    infix fun Pair<ViewSide, Side>.of(viewId: Int): Connection.BasicConnection =
        Connection.BasicConnection(first, ViewSide(second, viewId))

    infix fun Connection.BasicConnection.margin(margin: Int): Connection.MarginConnection =
        Connection.MarginConnection(from, to, margin)

    fun connect(vararg connections: Connection) {
        for (c in connections) {
            if (c is Connection.MarginConnection) connect(c.from.viewId, c.from.side.value, c.to.viewId, c.to.side.value, c.margin)
            else connect(c.from.viewId, c.from.side.value, c.to.viewId, c.to.side.value)
        }
    }
}

/** The receiver of a `view { … }` block: connections start from that view; the properties set its constraints. */
class ViewConstraintBuilder(private val viewId: Int, private val builder: ConstraintSetBuilder) {

    // `START to END of other`: this view's START to other's END
    infix fun Pair<ConstraintSetBuilder.Side, ConstraintSetBuilder.Side>.of(targetViewId: Int): ConstraintSetBuilder.Connection.BasicConnection =
        ConstraintSetBuilder.Connection.BasicConnection(
            ConstraintSetBuilder.ViewSide(first, viewId), ConstraintSetBuilder.ViewSide(second, targetViewId))

    infix fun Pair<ConstraintSetBuilder.Side, ConstraintSetBuilder.Side>.of(targetView: View): ConstraintSetBuilder.Connection.BasicConnection =
        of(targetView.id)

    fun connect(vararg connections: ConstraintSetBuilder.Connection) = builder.connect(*connections)

    // write-only, like Anko's: ConstraintSet 1.1.3 has no getters for these
    var horizontalChainStyle: Int
        @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
        set(value) = builder.setHorizontalChainStyle(viewId, value)

    var verticalChainStyle: Int
        @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
        set(value) = builder.setVerticalChainStyle(viewId, value)

    var horizontalBias: Float
        @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
        set(value) = builder.setHorizontalBias(viewId, value)

    var verticalBias: Float
        @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
        set(value) = builder.setVerticalBias(viewId, value)

    /** How a MATCH_CONSTRAINT width is resolved (ConstraintSet.MATCH_CONSTRAINT_SPREAD/WRAP/PERCENT). */
    var defaultWidth: Int
        @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
        set(value) = builder.constrainDefaultWidth(viewId, value)
}

private const val NO_GETTER = "Property does not have a getter"

private fun noGetter(): Nothing = throw UnsupportedOperationException(NO_GETTER)
