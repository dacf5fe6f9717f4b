package com.quavetro.quavetro.v2.core.simple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch

/**
 * Runs queued blocks one at a time.
 */
open class QueueUpdater
{
    // The unlimited buffer means offer never refuses a block while the actor is open.
    private val channel = GlobalScope.actor< suspend CoroutineScope.()->Unit >(capacity = Channel.UNLIMITED )
    {
        for( block in channel )
        {
            // Joining before taking the next block keeps blocks sequential, though each runs in
            // its own job.
            GlobalScope.launch( Dispatchers.Main, block = block ).join()
        }
    }

    /**
     * Queues [data] to be launched once the previously queued blocks have completed. Returns immediately
     */
    fun offer( data : suspend CoroutineScope.()->Unit ) = channel.offer( data )
}
