/*
 * A grid layout type that adds nothing to the Anko grid.
 */
package com.quavetro.quavetro.v2.views.layouts

import android.content.Context
import org.jetbrains.anko._GridLayout

class ContinueLayout(ctx: Context) : _GridLayout(ctx)
