/*
 * Declares TextStyles as a class with no body, members or constructor parameters.
 */
package com.quavetro.quavetro.v2.styles

class TextStyles
