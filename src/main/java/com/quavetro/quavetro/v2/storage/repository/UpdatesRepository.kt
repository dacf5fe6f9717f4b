package com.quavetro.quavetro.v2.storage.repository

/**
 * Live notifications while the main screen is shown: starts and stops the web socket.
 */
class UpdatesRepository(private val socket: WebSocketLiveData) {

    fun start() = socket.startSocket()

    fun stop() = socket.stopSocket()
}
