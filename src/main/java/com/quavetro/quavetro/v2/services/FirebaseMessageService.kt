/*
 * Receives Firebase Cloud Messaging data messages and registration tokens. Each incoming payload's
 * "notification" entry is parsed from JSON into a NotificationFull, stored through
 * NotificationRepository and then shown as a system notification. The notification's title comes
 * from whichever sender field is set, and tapping it opens MainActivity on either a message item
 * or a profile. New tokens are passed to UserRepository. Koin supplies the repositories and Moshi
 * lazily, but the two adapters below force Moshi to resolve when the service is constructed.
 */
package com.quavetro.quavetro.v2.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.extensions.Logger
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository
import com.quavetro.quavetro.v2.storage.repository.UserRepository
import com.quavetro.quavetro.v2.storage.repository.WebSocketLiveData
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.get
import org.koin.standalone.KoinComponent

class FirebaseMessageService: FirebaseMessagingService(), KoinComponent {

    val userRepository by lazy { get<UserRepository>() }

    val notificationRepository by lazy { get<NotificationRepository>() }

    val webSocketLiveData by lazy { get<WebSocketLiveData>() }

    val moshi by lazy { get<Moshi>() }

    /**
     * Building this adapter reads the moshi lazy during construction, so Koin must already be
     * started when the system creates the service.
     */
    private val notificationFullAdapter: JsonAdapter<NotificationFull> = moshi.adapter(NotificationFull::class.java)

    private val messageAdapter: JsonAdapter<Message> = moshi.adapter(Message::class.java)

    /**
     * Serves as both the PendingIntent request code and the notification id, so each notification
     * shown by this service instance gets distinct values; it restarts at 0 whenever the service
     * object is recreated.
     */
    private var notificationId = 0

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        if (remoteMessage == null) {
            Logger.log("No message object received")
            return
        }

        val data = remoteMessage.data // get data
        Logger.log(data)

        try {

            // A missing "notification" key makes the cast throw, as does malformed JSON, and the
            // catch below logs either case; a JSON literal null yields null and skips both steps.
            val notification = notificationFullAdapter.fromJson(data["notification"] as String)

            notification?.let {
                // The notification is stored before showNotification runs, so it is kept even when
                // display is skipped.
                notificationRepository.push(it)
                showNotification(it)
            }
        } catch (e:Exception) {
            Logger.log(e)
        }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        if (token != null) {
            Logger.log("current instanceId is $token")
            userRepository.sendIidToken(token)
        } else {
            Logger.log("current instanceId is null")
        }
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Repeating this call with the same channel id does not create a duplicate channel, so
            // calling it before every notification is harmless.
            val channel = NotificationChannel("QUAVETRO_CHANNEL", name, importance)
            // Register the channel with the system
            val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun showNotification(notification: NotificationFull) {

        // Display happens only while isConnecting is true; otherwise the notification stays stored
        // but is never posted.
        if(!webSocketLiveData.isConnecting) {
            return
        }
        createNotificationChannel()

        val mBuilder = NotificationCompat.Builder(this, "QUAVETRO_CHANNEL")
                .setSmallIcon(R.mipmap.ic_launcher)

        //check the type of notification
        when {
            // Only the first matching branch applies, checked in this order; if no field is set
            // the notification has no title. An exception from a null chat or message author
            // propagates to the try in onMessageReceived, and the notification is dropped.
            notification.clappedBy != null -> mBuilder.setContentTitle(getString(R.string.cheered_by_one, notification.clappedBy!!.name))
            notification.revealedBy != null -> mBuilder.setContentTitle(getString(R.string.revelead_by, notification.revealedBy!!.name))
            notification.followedBy != null -> mBuilder.setContentTitle(getString(R.string.now_follow_you, notification.followedBy!!.name))
            notification.chat != null -> {
                mBuilder.setContentTitle(getString(R.string.new_chat_message_from, notification.chat!!.author!!.name, ""))
                mBuilder.setContentText(notification.chat!!.content)
            }
            notification.messageV3 != null -> mBuilder.setContentTitle(getString(R.string.new_message_from, notification.messageV3!!.author!!.name))

        }

        // A message opens a two-entry stack, plain MainActivity then the item view, so Back
        // returns to the main screen. Any other case opens one profile intent, whose id comes from
        // the first non-null of followedBy, clappedBy, revealedBy and chat author. For example, a
        // payload with clappedBy and messageV3 is titled from clappedBy but opens the message.
        val stackBuilder = TaskStackBuilder.create(this).apply {

            //this is for message
            if(notification.followedBy == null && notification.messageV3 != null) {
                addNextIntent(intentFor<MainActivity>())

                try {
                    addNextIntent(
                            intentFor<MainActivity>("MESSAGE_ITEM" to messageAdapter.toJson(notification.messageV3)).setAction(
                                    "action.view.item"
                            )
                    )
                } catch (e:Exception) {
                    // If serialization fails, the stack holds only the plain MainActivity intent.
                    Logger.log(e)
                }

            } else {
                //this will go straight to users profile
                addNextIntent(intentFor<MainActivity>("PROFILE_ID" to (notification.followedBy?.id ?: notification.clappedBy?.id
                        ?: notification.revealedBy?.id ?: notification.chat?.author?.id)).setAction("action.view.profile"))
            }
        }

        // Distinct request codes stop FLAG_UPDATE_CURRENT from overwriting the extras of intents
        // held by earlier notifications.
        mBuilder
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)

        // The id is read before it is incremented, so the first notification uses 0.
        with(NotificationManagerCompat.from(this)) {
            // notificationId is a unique int for each notification
            notify(notificationId++, mBuilder.build())
        }
    }
}
