package com.quavetro.quavetro.v2.core.simple

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor

/**
 * Passes each offered [Type] to [dispatchTo], in order
 * @param dispatchTo how to handle a [Type].
 */
open class SimpleUpdater<Type>( dispatchTo: suspend (Type) -> Unit )
{
	/**
	 * The unlimited buffer keeps every offered item, which dispatchTo handles one at a time in
	 * offer order.
	 */
	private val channel = GlobalScope.actor< Type >( capacity = Channel.UNLIMITED )
	{
		for( item in channel ) { dispatchTo(item) }
	}

	fun offer( value : Type ) = channel.offer( value )
}
