/*
 * Builds and runs a chat screen inside a constraint layout: a reversed message list above a bottom
 * input bar with an image button, a text field and a send button. bind must run before buildUi,
 * because buildUi and every send or load call go through the view model it sets. setChatId must
 * also come first for the initial load to fire. Message pages come in through the view model's
 * results observer and go to showMessages, which refreshes the adapter and the paginator. The
 * paginator is given loadMore as its scroll callback. Both views start hidden until showViews is
 * called.
 */
package com.quavetro.quavetro.v2.controllers

import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.ScrollListenerHolder
import com.quavetro.quavetro.v2.adapters.chat.ChatAdapter
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.ChatItem
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.extensions.hide
import com.quavetro.quavetro.v2.extensions.show
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository
import com.quavetro.quavetro.v2.styles.BoldPaddedCapsText
import com.quavetro.quavetro.v2.styles.RegularNormalP2Text
import com.quavetro.quavetro.v2.viewmodels.ChatViewModel
import com.google.android.material.textfield.TextInputEditText
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.koin.android.ext.android.get
import org.koin.android.viewmodel.ext.android.getViewModel

class ChatView {
    /**
     * These lateinit fields are set by bind and buildUi. Reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatViewModel: ChatViewModel
    private lateinit var notificationRepository: NotificationRepository
    private lateinit var list: RecyclerView
    private lateinit var inputBar: FrameLayout
    private lateinit var text: TextInputEditText
    /**
     * While this is null, every load and send call is skipped.
     */
    private var chatId: String? = null
    private val adapter: ChatAdapter = ChatAdapter()
    private val paginator: ScrollListenerHolder = ScrollListenerHolder()
    /**
     * The camera image in the input bar invokes this action.
     */
    val onImagePickup by ActionProvider<Unit> {
    }

    fun bind(owner: AppCompatActivity) {
        chatViewModel = owner.getViewModel()
        // Only Success results reach the list. Any other state leaves the last shown messages in
        // place.
        chatViewModel.results.observe(owner, Observer {
            when (it) {
                is Resource.Success -> showMessages(it.data, it.hasMore)
                else -> {}
            }
        })

        notificationRepository = owner.get()
        notificationRepository.getReadData().observe(owner, Observer<NotificationFull> { full ->
            // Only a chat line on this message joins this chat.
            full?.chat?.takeIf { it.messageId == chatId }?.let {
                // The item goes straight into the view model's list, so it shows without a reload.
                // The full notification is then passed back to the repository through merge.
                chatViewModel.addItem(it)
                notificationRepository.merge(full)
            }
        })
    }

    fun setChatId(chatId: String?) {
        this.chatId = chatId
    }

    fun showMessages(data: List<ChatItem>, hasMore: Boolean) {
        adapter.submitList(data, hasMore)
        // Each page passes hasMore on to the paginator, so its scroll callback tracks whether
        // older items remain.
        paginator.updateListenerState(false, hasMore)
        // This runs only when the list cannot scroll further in the positive direction.
        if (!list.canScrollVertically(1)) {
            list.scrollToPosition(adapter.itemCount.plus(30))
        }
    }

    fun sendImage(uri: Uri) {
        // Without a chat id, the image is dropped silently.
        chatId?.let {
            chatViewModel.sendImage(it, uri)
        }
    }

    fun _ConstraintLayout.buildUi() {
        // This id is generated only so it can be assigned to the input bar.
        val inputBarId = View.generateViewId()
        val layoutManager = LinearLayoutManager(context).apply {
            // Reverse layout puts adapter item 0 at the bottom, next to the input bar. Scrolling
            // up reaches later items. Stacking from the end opens the list at the latest items,
            // so older pages load only once the user scrolls down to item 0.
            setReverseLayout(true)
            stackFromEnd = true
        }

        frameLayout {
            id = View.generateViewId()
            recyclerView {
                clipChildren = false
                id = View.generateViewId()

                // The qualifier is needed because inside this block a bare adapter would mean the
                // RecyclerView's own property.
                adapter = this@ChatView.adapter
                // The this prefix points to the view's property, which the local layoutManager
                // value would otherwise shadow.
                this.layoutManager = layoutManager
                visibility = View.GONE
                paginator.attachScrollListener(this, this@ChatView::loadMore)
            }.lparams {
                width = matchParent
                height = matchParent
                // The 56dp margins match the input bar's 56dp height, so the bar at the bottom
                // never covers the first item.
                topMargin = dip(56)
                bottomMargin = dip(56)
            }.run {
                list = this
            }

            // This view starts GONE like the list, and showViews reveals both together.
            inputBar = frameLayout {
                id = inputBarId
                backgroundResource = R.color.white
                elevation = 24f
                visibility = View.GONE

                imageView {
                    setOnClickListener { onImagePickup.invoke() }
                    imageResource = R.drawable.camera_roll_black
                }.lparams {
                    width = dip(25)
                    height = dip(25)
                    leftMargin = context.dip(16)
                    gravity = Gravity.CENTER_VERTICAL.or(Gravity.START)
                }

                textInputLayout {
                    hint = "Start chat"
                    // Qualified so that the ChatView field, not a view property in scope, receives
                    // the edit text.
                    this@ChatView.text = textInputEditText {
                        RegularNormalP2Text(this)
                    }
                }.lparams(matchParent, matchParent) {
                    gravity = Gravity.CENTER
                    // With 64dp on each side, the field clears the 25dp icon at its 16dp start
                    // margin (16 + 25 = 41) and the send button at the end.
                    leftMargin = context.dip(64)
                    rightMargin = context.dip(64)
                }

                textView {
                    BoldPaddedCapsText(this)
                    textResource = R.string.send
                    // borderless ripple resolved from the current theme
                    val outValue = TypedValue()
                    context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                    backgroundResource = outValue.resourceId

                    setOnClickListener {
                        submitText()
                    }
                }.lparams(wrapContent, wrapContent) {
                    rightMargin = context.dip(16)
                    gravity = Gravity.END.or(Gravity.CENTER_VERTICAL)
                }
            }.lparams(matchParent, context.dip(56)) {
                gravity = Gravity.BOTTOM
            }

        }.lparams(matchParent, matchParent)
        // The first page loads only if setChatId ran before buildUi. A later setChatId does not
        // trigger a load.
        chatId?.let {
            chatViewModel.loadChat(it)
        }
    }

    /**
     * This throws if buildUi has not created the list yet.
     */
    fun isListVisible() = this.list.visibility == View.VISIBLE

    fun showViews() {
        arrayOf<View>(list, inputBar).show()
    }

    fun hideViews() {
        arrayOf<View>(list, inputBar).hide()
    }

    private fun submitText() {
        // A null Editable becomes an empty string, which the check below rejects.
        val message = text.text?.toString().orEmpty()
        val id = chatId
        // A whitespace-only message still counts as non-empty. If the message is empty or there is
        // no chat, the field is left as it is.
        if (message.isNotEmpty() && id != null) {
            text.setText(null)
            text.clearFocus()
            chatViewModel.sendMessage(id, message)
        }
    }

    private fun loadMore() {
        chatId?.let {
            // This differs from buildUi's initial call only by the true argument.
            chatViewModel.loadChat(it, true)
        }
    }
}
