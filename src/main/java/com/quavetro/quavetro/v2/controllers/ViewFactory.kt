/*
 * Contract for building a typed view into a parent; release and observe do nothing unless
 * overridden.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

interface ViewFactory<Type : View> {
    fun createView(root: ViewGroup): Type
    fun release() {}
    fun observe(owner: AppCompatActivity) {}
}
