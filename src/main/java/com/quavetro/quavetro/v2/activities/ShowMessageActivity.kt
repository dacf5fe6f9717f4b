/*
 * Displays one Message decoded with Moshi from the "MESSAGE_ITEM" string extra and hands its view
 * and behaviour to a ShowMessageController. The controller's signals switch the window between
 * immersive sticky and fullscreen layout. Its finish signal goes through onBackPressed, which asks
 * the controller first. Attachments returned by an activity result go to the controller for
 * upload, and a new intent replaces this instance.
 */
package com.quavetro.quavetro.v2.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.quavetro.quavetro.v2.controllers.ShowMessageController
import com.quavetro.quavetro.v2.data.model.Message
import com.squareup.moshi.Moshi
import org.jetbrains.anko.setContentView
import org.koin.android.ext.android.get

class ShowMessageActivity : AppCompatActivity() {
    private var message: Message? = null

    /**
     * The controller is built during construction with this activity, before onCreate runs.
     * onFinish goes through onBackPressed, so the controller can still intercept it.
     */
    private val messageController = ShowMessageController(this).also {
        it.onShowSystemComponents.connect { this.enableLayoutFullscreen() }
        it.onShowFullScreen.connect { this.enableImmersiveSticky() }
        it.onFinish.connect { onBackPressed() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            data?.data?.let { messageController.uploadAttachment(it) }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Super runs only when handleBackPress returns false.
        if (!messageController.handleBackPress()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = getExtra<String>("MESSAGE_ITEM")?.let {
            get<Moshi>().adapter(Message::class.java).fromJson(it)
        }

        // This is set before the null check, so the controller also receives null.
        messageController.message = message

        if (message == null) {
            finish()
            return
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        enableImmersiveSticky()

        messageController.setContentView(this)
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        enableLayoutFullscreen()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        finish()
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        messageController.bindActivity(this)
    }

    override fun onStop() {
        super.onStop()
    }
}
