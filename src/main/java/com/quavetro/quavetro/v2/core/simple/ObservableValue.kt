/*
 * Holds a value and hands it to one observer, replaced by subscribe, after each update or modify.
 */
package com.quavetro.quavetro.v2.core.simple

class ObservableValue<Type>( var value : Type , private var observer: ((value:Type) -> Unit?)? = null)
{
    val getValue get() = value
    fun notifyObserver( value : Type ) = observer?.invoke(value)
    fun update(modifier: Type.() -> Type) { value = value.modifier(); notifyObserver(value) }
    /**
     * Mutates in place; value is not reassigned.
     */
    fun modify( modifier: (Type) -> Unit ) { modifier(value) ; notifyObserver(value) }
    fun subscribe(observer: (value: Type) -> Unit ) { this.observer = observer }

}
