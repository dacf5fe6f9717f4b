/*
 * Gives screens access to the notification list and the read action. Both calls are delegated
 * straight to NotificationRepository.
 */
package com.quavetro.quavetro.v2.controllers

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.mapFiltered
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository

class NotificationViewModel(private val notificationRepository: NotificationRepository): ViewModel() {
    fun getNotifications(fresh: Boolean = false) : LiveData<Resource<List<NotificationFull>>> {
        // fresh is passed unchanged to the repository, and the result is passed through
        // mapFiltered with an identity transform.
        return notificationRepository.get(fresh).mapFiltered(true) { it }
    }

    fun markAsRead(item: NotificationFull) {
        // Same repository call that NotificationViewHolder makes when a row is tapped.
        notificationRepository.read(item)
    }
}
