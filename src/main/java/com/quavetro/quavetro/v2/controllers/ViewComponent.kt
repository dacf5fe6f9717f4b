package com.quavetro.quavetro.v2.controllers

import org.jetbrains.anko.AnkoComponent

// A screen built in code (Anko's AnkoComponent): createView(ui) builds it, setContentView(activity) shows it.
typealias ViewComponent<T> = AnkoComponent<T>
