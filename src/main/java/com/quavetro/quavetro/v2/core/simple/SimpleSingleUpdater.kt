package com.quavetro.quavetro.v2.core.simple

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor

/**
 * Passes the last offered [Type] to [dispatchTo]
 * @param dispatchTo how to handle a single [Type].
 */
class SimpleSingleUpdater<Type>( dispatchTo: suspend (Type) -> Unit )
{
    /**
     * Conflated: items offered while dispatchTo runs overwrite each other, so only the latest
     * pending item is handled.
     */
    private val channel = GlobalScope.actor< Type >( capacity = Channel.CONFLATED )
    {
        for( item in channel ) { dispatchTo(item) }
    }

    fun offer( value : Type ) = channel.offer( value )
}
