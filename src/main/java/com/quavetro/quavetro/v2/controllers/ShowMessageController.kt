/*
 * Builds and drives the single-message screen: a full-size image grid layer sits under an overlay
 * that holds the profile toolbar, stats, action bar, chat, unlock button, no-internet panel and ad
 * banner. createView must run before anything else, because it assigns the lateinit views and the
 * view model. bindActivity then binds `message` and observes a fetch that replaces it. Clap,
 * bookmark, unlock and menu actions call MessageViewModel and observe the result with the activity
 * as lifecycle owner; each success is stored back into `message` and the affected controls are
 * rebound. An unlock ends in onMessageUnlocked, which loads the original image, plays a timed
 * reveal and switches the controls to the unlocked or advertisement layout. Connectivity errors
 * show the no-internet panel, whose retry button re-enters bindActivity.
 */
package com.quavetro.quavetro.v2.controllers

import android.graphics.Bitmap
import android.net.Uri
import android.transition.TransitionManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.ShowBuyDucksActivity
import com.quavetro.quavetro.v2.activities.ShowMessageActivity
import com.quavetro.quavetro.v2.activities.ShowProfileActivity
import com.quavetro.quavetro.v2.activities.ShowRecipientsActivity
import com.quavetro.quavetro.v2.activities.adswebview.AdsWebViewActivity
import com.quavetro.quavetro.v2.activities.imagepickup.ShowImagePickupActivity
import com.quavetro.quavetro.v2.coinBadge
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.formatDucks
import com.quavetro.quavetro.v2.extensions.parentViewGroup
import com.quavetro.quavetro.v2.extensions.setDrawableEnd
import com.quavetro.quavetro.v2.net.exceptions.NoConnectivityException
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.styles.BoldPaddedCapsText
import com.quavetro.quavetro.v2.viewmodels.MessageViewModel
import com.quavetro.quavetro.v2.views.ActionButton
import com.quavetro.quavetro.v2.views.IconLabelView
import com.quavetro.quavetro.v2.views.createActionButton
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * The owner activity is used only to build the profile toolbar; every later action takes the
 * activity from the AnkoContext passed to createView.
 */
class ShowMessageController(owner: AppCompatActivity) : AnkoComponent<ShowMessageActivity>, KoinComponent {

    /**
     * Points at the same layout as uiComponents and serves as the context source and the
     * transition root; reading it before createView throws UninitializedPropertyAccessException.
     */
    lateinit var root: ViewGroup
    lateinit var uiComponents: ConstraintLayout
    private lateinit var unlockButton: ActionButton
    private lateinit var noInternetError: IconLabelView
    private lateinit var notification: FrameLayout
    /**
     * Public and settable from outside; every successful view-model response overwrites it, so
     * later handlers and menu items act on the latest server copy.
     */
    var message: Message? = null
    /**
     * Set when an unlock starts on a message without a grid. In that case hiding the overlay waits
     * until the unlock or fetch succeeds, and onMessageUnlocked clears the flag.
     */
    private var needsRefresh = false
    private lateinit var messageViewModel: MessageViewModel

    private val profileSection = NotificationToolbarUi(owner)
    private val messageActions = MessageActionBar()
    private val gridSection = MessageImageController()
    private val messageStats = MessageItemViewHolder()
    private val chat = ChatView()
    /**
     * Events raised toward the activity: onFinish for the back button, and onShowSystemComponents
     * or onShowFullScreen each time the overlay is shown or hidden.
     */
    val onFinish by ActionProvider<Unit> {}
    val onShowSystemComponents by ActionProvider<Unit> {}
    val onShowFullScreen by ActionProvider<Unit> {}
    /**
     * Gets Moshi from Koin; the adapter serializes the message into the recipients screen's intent
     * extra.
     */
    val messageAdapter: JsonAdapter<Message> = get<Moshi>().adapter(Message::class.java)

    /**
     * Builds two layers in a coordinator: the grid layer is added first, so it is drawn below the
     * overlay. messageViewModel is assigned at the end of the overlay block, so no handler that
     * uses it may fire during construction.
     */
    override fun createView(ui: AnkoContext<ShowMessageActivity>): CoordinatorLayout = ui.coordinatorLayout {
        constraintLayout {
            gridSection.apply {
                buildLayout(this@constraintLayout)
            }
            // Tapping the image toggles the overlay components
            setOnClickListener {
                // The toggle happens first, and the new state picks the event: when the overlay is
                // now visible it raises onShowSystemComponents, and when it is gone it raises
                // onShowFullScreen.
                uiComponents.visibility =
                        if (uiComponents.visibility != View.VISIBLE) View.VISIBLE else View.GONE
                (if (uiComponents.visibility == View.VISIBLE) onShowSystemComponents else onShowFullScreen).invoke()
            }
        }.lparams(matchParent, matchParent)

        // The overlay layer; hideComponents and the unlock animation switch it as a whole.
        uiComponents = constraintLayout {
            root = this
            // Lets the overlay apply system-window insets, so the toolbar and buttons are padded
            // away from the status and navigation bars.
            fitsSystemWindows = true

            messageStats.apply {
                this@constraintLayout.createLayout()
            }

            profileSection.apply {
                this@constraintLayout.createView()
                onGoBack.handle {
                    onFinish.invoke()
                }
                onGoMore.handle {
                    // A new menu is built on every tap, so each item's visibility is worked out
                    // from `message` as it is at that moment.
                    val menu = MessageOptionsMenu()
                    menu.show(this@coordinatorLayout)

                    // A null message gives false here, so Report appears only for messages the user
                    // does not own. Delete and sharing are owner-only, and Recipients is shown for
                    // direct or owned messages.
                    menu.reportButton.visibility = if (message?.owner == false) View.VISIBLE else View.GONE
                    // The hide request is fired and the activity finishes at once, without waiting
                    // for the result.
                    menu.reportButton.setOnClickListener {
                        message?.let { messageViewModel.hideMessage(it) }
                        menu.dismissPopup()
                        ui.owner.finish()
                    }

                    // A null message gives null, which is not true, so the item is hidden; e.g. a
                    // direct message that the user does not own shows it.
                    menu.recipientsButton.visibility =
                            if (message?.let { it.direct || it.owner } == true) View.VISIBLE else View.GONE
                    menu.recipientsButton.setOnClickListener {
                        val context = this@constraintLayout.context
                        // The message goes over as JSON under "MESSAGE_ITEM", so the target screen
                        // gets a copy and not a shared object.
                        context.startActivity(context.intentFor<ShowRecipientsActivity>(
                            "MESSAGE_ITEM" to messageAdapter.toJson(message)
                        ))
                    }

                    // Like Report, the activity is closed right after the request is fired.
                    menu.deleteButton.visibility = if (message?.owner == true) View.VISIBLE else View.GONE
                    menu.deleteButton.setOnClickListener {
                        message?.let { messageViewModel.deleteMessage(it) }
                        menu.dismissPopup()
                        ui.owner.finish()
                    }

                    menu.facebookButton.visibility = if (message?.owner == true) View.VISIBLE else View.GONE
                    menu.facebookButton.setOnClickListener {
                        // Shares the message body as the quote and shareUrl as the link; with a
                        // null message the popup only closes.
                        message?.let { shared ->
                            val content = ShareLinkContent.Builder()
                                .setQuote(shared.body)
                                .setContentUrl(Uri.parse(shared.shareUrl))
                                .build()
                            ShareDialog(ui.owner).show(content)
                        }
                        menu.dismissPopup()
                    }

                    menu.twitterButton.visibility = if (message?.owner == true) View.VISIBLE else View.GONE
                    menu.twitterButton.setOnClickListener {
                        // URL() throws MalformedURLException for a shareUrl it cannot parse.
                        message?.let { shared ->
                            TweetComposer.Builder(this@constraintLayout.context)
                                .url(URL(shared.shareUrl))
                                .show()
                        }
                        menu.dismissPopup()
                    }
                }
            }

            // The generated id lets applyConstraintSet below target this view; the panel stretches
            // to fill the overlay.
            noInternetError = ankoView({ IconLabelView(it) }, theme = 0) {
                id = View.generateViewId()
                setIconAndLabel(R.drawable.ic_no_internet, R.string.no_internet_connection)
                button {
                    backgroundResource = buttonBackground(false)
                    BoldPaddedCapsText(this)
                    // The retry re-enters bindActivity on this same controller, which hides this
                    // panel again before refetching.
                    setOnClickListener(RetryClickListener(this@coordinatorLayout, this@ShowMessageController, ui))
                    setText(R.string.try_again)
                }.layoutParams = LinearLayout.LayoutParams(dip(150), dip(40))
            }.lparams(matchConstraint, matchConstraint)

            messageActions.apply {
                this@constraintLayout.createView()
                // Both handlers read `message` at tap time and do nothing while it is null.
                onClapped.handle {
                    clapMessage(ui)
                }
                onBookmarked.handle {
                    toggleBookmark(ui)
                }
            }

            chat.apply {
                // Reads `message` during construction, so the chat gets an id only if the message
                // was set before createView ran.
                setChatId(message?.id)
                onImagePickup.handle {
                    val activity = ui.owner
                    // Request code 0; the activity's result handling decides what happens with the
                    // picked image, presumably through uploadAttachment.
                    activity.startActivityForResult(activity.intentFor<ShowImagePickupActivity>(), 0)
                }
                bind(ui.owner)
                this@constraintLayout.buildUi()
            }

            // Starts GONE; bindVisibility shows it once the main image has loaded.
            unlockButton = createActionButton(R.string.reveal_message, R.drawable.ic_duck_coin_black) {
                visibility = View.GONE
                onClicked.handle {
                    // A locked message starts an unlock. An unlocked ad with a website opens the
                    // ad web view with its id, URL, clicked flag and price. Any other case does
                    // nothing.
                    message?.let {
                        if (it.locked) {
                            unlockMessage(it, ui)
                        } else if (it.advertisment?.website != null) {
                            val context = root.context
                            context.startActivity(context.intentFor<AdsWebViewActivity>(
                                "MESSAGE_ITEM_ID" to it.id,
                                "MESSAGE_ITEM_URL" to it.advertisment?.website,
                                "MESSAGE_ITEM_URL_VIEWED" to it.advertisment?.clicked,
                                "MESSAGE_ITEM_URL_PRICE" to it.advertisment?.price
                            ))
                        }
                    }
                }
            }.lparams(wrapContent, dip(40))

            // Banner text is formatted from `message` at build time and falls back to an empty
            // string when there is no price or message.
            notification = coinBadge(R.string.ad_revealed, message?.price?.formatDucks() ?: "")
                .lparams(0, dip(32))

            // The error panel fills the overlay. The banner is pinned to the top by bias 0. The
            // unlock button is centred horizontally and held at the bottom by bias 1, with a 40 dp
            // bottom margin.
            applyConstraintSet {
                noInternetError {
                    connect(
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID,
                        START to START of PARENT_ID,
                        END to END of PARENT_ID
                    )
                }
                notification {
                    connect(
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID,
                        START to START of PARENT_ID,
                        END to END of PARENT_ID
                    )
                    verticalBias = 0f
                }
                unlockButton {
                    centerHorizontally(unlockButton.id, PARENT_ID)
                    connect(
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID margin dip(40)
                    )
                    verticalBias = 1f
                }
            }

            // Koin view model scoped to the owning activity.
            messageViewModel = ui.owner.getViewModel()
        }.lparams(matchParent, matchParent)
    }

    /**
     * Sends an AppsFlyer unlock event with the message id. A verified author gives content id "2"
     * and DD_VERIFIED_UNLOCKED; any other author gives "3" and DD_NORMAL_UNLOCKED.
     */
    private fun trackUnlock(message: Message, activity: ShowMessageActivity) {
        val eventValue = HashMap<String, Any>()
        eventValue["af_content_type"] = "UNLOCK"
        eventValue["af_param_1"] = message.id
        val eventName: String
        if (message.author.verified) {
            eventValue["af_content_id"] = "2"
            eventName = "DD_VERIFIED_UNLOCKED"
        } else {
            eventValue["af_content_id"] = "3"
            eventName = "DD_NORMAL_UNLOCKED"
        }
        AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValue)
    }

    /**
     * Requests the unlock and observes its result. The overlay is hidden at once when the message
     * already has a grid. Otherwise needsRefresh defers hiding until onMessageUnlocked.
     */
    private fun unlockMessage(message: Message, ctx: AnkoContext<ShowMessageActivity>) {
        messageViewModel.unlockMessage(message).observe(ctx.owner, Observer { response ->
            when (response) {
                is Resource.Success -> {
                    // The unlocked copy becomes the current message before the controls are
                    // switched.
                    this.message = response.data
                    onMessageUnlocked(response.data)
                    // Tracks with the argument passed in, so the event reports the author as it
                    // was before the unlock.
                    trackUnlock(message, ctx.owner)
                }

                is Resource.Error -> {
                    // HTTP 423 is taken to mean the user lacks ducks and opens the purchase
                    // screen. Any other error goes to handleFailure.
                    if (response.code == 423) {
                        openBuyDucks()
                    } else handleFailure(response)
                }
                else -> {}
            }
        })

        if (message.grid == null) {
            needsRefresh = true
        } else hideComponents()
    }

    /**
     * Only NoConnectivityException changes the UI; every other exception is ignored here.
     */
    private fun handleFailure(response: Resource.Error<Message>) {
        when (response.exception) {
            is NoConnectivityException -> {
                showNoInternet()
            }
        }
    }

    /**
     * Base unlocked layout: the unlock button is hidden and navigation is shown. For an ad, the
     * same button is reused as a green "visit website" button. The reward amount is shown only
     * while the ad is not yet clicked; e.g. clicked=false with a price shows the price and a white
     * coin icon.
     */
    private fun showUnlocked(message: Message) {
        unlockButton.visibility = View.GONE
        messageStats.release()
        messageActions.showNavigation()

        if (message.advertisment != null) {
            messageActions.hideNavigation()
            messageStats.release()

            unlockButton.setBackgroundResource(R.drawable.bg_button_rounded_green_no_border)
            unlockButton.showText()
            unlockButton.visibility = View.VISIBLE
            unlockButton.text.setText(R.string.visit_website)
            unlockButton.text.textColorResource = R.color.white

            val advertisment = message.advertisment
            if (advertisment != null && !advertisment.clicked) {
                unlockButton.amount.textColorResource = R.color.white
                unlockButton.amount.text = message.advertisment?.price?.formatDucks() ?: ""
                unlockButton.amount.setDrawableEnd(IconSpec(R.drawable.ic_duck_coin_white, 18, 18))
            } else {
                unlockButton.amount.visibility = View.GONE
            }
        }
    }

    /**
     * When the flag is still set, the overlay is hidden here, because unlockMessage could not hide
     * it without a grid. The reveal animation and the unlocked controls start only after the
     * original image has loaded.
     */
    private fun onMessageUnlocked(message: Message) {
        if (needsRefresh) {
            needsRefresh = false
            hideComponents()
        }
        gridSection.loadOriginalImage(message) {
            triggerUnlockAnimation()
            showUnlocked(message)
        }
    }

    /**
     * Picks unbookmark or bookmark from the current flag. On success the returned copy is stored.
     * On error the bar is rebound from the stored message, so it shows the last known state; if
     * the message has become null, the update is skipped.
     */
    private fun toggleBookmark(ctx: AnkoContext<ShowMessageActivity>) {
        message?.let {
            if (it.bookmarked) {
                messageViewModel.unbookmark(it).observe(ctx.owner, Observer { response ->
                    when (response) {
                        is Resource.Success -> {
                            message = response.data
                            messageActions.updateBookmark(response.data)
                        }

                        is Resource.Error -> {
                            handleFailure(response)
                            messageActions.updateBookmark(message ?: return@Observer)
                        }
                        else -> {}
                    }
                })
            } else {
                messageViewModel.bookmark(it).observe(ctx.owner, Observer { response ->
                    when (response) {
                        is Resource.Success -> {
                            message = response.data
                            messageActions.updateBookmark(response.data)
                        }

                        is Resource.Error -> {
                            handleFailure(response)
                            messageActions.updateBookmark(message ?: return@Observer)
                        }
                        else -> {}
                    }
                })
            }
        }
    }

    /**
     * The author, counters, text and price are always rebound. The locked or unlocked controls are
     * skipped while the chat list is open, so its layout is not overwritten.
     */
    private fun bindMessage(message: Message) {
        // Loads the main image and, for locked messages, the grid before the counters and header
        // are bound.
        bindVisibility(message)

        profileSection.header.bind(message.author)
        // The profile tap reads the author id from this bound message, not from later values of
        // `message`.
        profileSection.header.onClicked.handle {
            val context = root.context
            context.startActivity(context.intentFor<ShowProfileActivity>("PROFILE_ID" to message.author.id))
        }
        messageActions.onChat.handle {
            showChat()
        }
        messageActions.updateBookmark(message)
        messageActions.updateCounters(message)
        messageStats.bindMessage(message)
        unlockButton.value = message.price.toInt()

        if (chat.isListVisible()) return

        if (!message.locked) showUnlocked(message) else showLockedState()
    }

    /**
     * Same pattern as toggleBookmark: success stores the new copy and updates the counters, and an
     * error restores them from the stored message.
     */
    private fun clapMessage(ctx: AnkoContext<ShowMessageActivity>) {
        message?.let {
            messageViewModel.clapMessage(it).observe(ctx.owner, Observer { response ->
                when (response) {
                    is Resource.Success -> {
                        message = response.data
                        messageActions.updateCounters(response.data)
                    }

                    is Resource.Error -> {
                        handleFailure(response)
                        messageActions.updateCounters(message ?: return@Observer)
                    }
                    else -> {}
                }
            })
        }
    }

    /**
     * The unlock button appears only after the main image load calls back. It stays GONE only for
     * an unlocked message without an ad, so locked messages and ads both show it.
     */
    private fun bindVisibility(message: Message) {
        gridSection.loadMainImage(message) {
            unlockButton.visibility =
                    if (!message.locked && message.advertisment == null) View.GONE else View.VISIBLE
        }
        if (message.locked) {
            updateGrid(message)
        }
    }

    /**
     * Passes the grid through as it is; unlocked messages reach this from fetch results, and the
     * grid may be null.
     */
    private fun updateGrid(message: Message) {
        gridSection.field.setGridStructure(message.grid)
    }

    /**
     * Preloads the original image while the chat is opened.
     */
    private fun bindGrid(message: Message) {
        gridSection.preloadOriginal(message)
    }

    /**
     * Hides the unlock button, chat and navigation so only the error panel is left to act on.
     */
    private fun showNoInternet() {
        noInternetError.visibility = View.VISIBLE
        unlockButton.visibility = View.GONE
        chat.hideViews()
        messageActions.hideNavigation()
    }

    /**
     * Reads the stored `message` rather than a parameter. Only ads get the green "reveal and earn"
     * look with the price; other locked messages keep the button's default text and style.
     */
    private fun showLockedState() {
        messageActions.hideNavigation()

        if (message?.advertisment != null) {
            messageStats.release()
            unlockButton.text.setText(R.string.reveal_and_earn)
            unlockButton.text.textColorResource = R.color.white
            unlockButton.amount.textColorResource = R.color.white
            unlockButton.amount.text = message?.price?.formatDucks() ?: ""
            unlockButton.amount.setDrawableEnd(IconSpec(R.drawable.ic_duck_coin_white, 18, 18))
            unlockButton.setBackgroundResource(R.drawable.bg_button_rounded_green_no_border)
        }
    }

    /**
     * Resets the grid's finishing state and hides the overlay, then tells the activity to go full
     * screen.
     */
    private fun hideComponents() {
        gridSection.field.setFinishing(false)
        uiComponents.visibility = View.GONE
        onShowFullScreen.invoke()
    }

    /**
     * Leaves the chat: animates back to navigation, hides the text layer and reruns bindVisibility
     * so the unlock button matches the message again.
     */
    private fun showUnlockedState() {
        TransitionManager.beginDelayedTransition(root)
        gridSection.hideTextLayer()
        chat.hideViews()
        messageActions.showNavigation()
        message?.let { bindVisibility(it) }
    }

    /**
     * Opens the chat: animates the switch, hides navigation, shows the grid's text layer and
     * preloads the original image.
     */
    private fun showChat() {
        TransitionManager.beginDelayedTransition(root)
        chat.showViews()
        messageActions.hideNavigation()
        gridSection.showTextLayer()
        message?.let { bindGrid(it) }
    }

    /**
     * Runs on the main thread. It marks the grid as finishing, waits 1000 ms, and then restores
     * the overlay. For ads it also shows the banner and hides it 2000 ms later, each change with a
     * transition on the banner's parent.
     */
    private fun triggerUnlockAnimation() {
        GlobalScope.launch(Dispatchers.Main) {
            gridSection.field.setFinishing(true)
            async { delay(1000) }.await()

            uiComponents.visibility = View.VISIBLE
            onShowSystemComponents.invoke()

            // Briefly show the "ad revealed" banner for advertisements
            if (message?.advertisment != null) {
                TransitionManager.beginDelayedTransition(notification.parentViewGroup())
                notification.visibility = View.VISIBLE
                notification.postDelayed({
                    TransitionManager.beginDelayedTransition(notification.parentViewGroup())
                    notification.visibility = View.GONE
                }, 2000L)
            }
        }
    }

    /**
     * Restores the button's text, which may have been changed while the unlock was in progress,
     * and opens the duck purchase screen.
     */
    private fun openBuyDucks() {
        unlockButton.showText()
        val context = root.context
        context.startActivity(context.intentFor<ShowBuyDucksActivity>())
    }

    /**
     * Creates a temp file in the Koin-provided "AttachmentDir". On the IO dispatcher, Glide
     * decodes the picked image, downsampled so that it fits within 1280 px and bypassing the
     * memory and disk caches, and the result is written as PNG. Back on main, the file is sent to
     * the chat.
     */
    fun uploadAttachment(imageUrl: Uri) {
        GlobalScope.launch(Dispatchers.Main) {
            val file = createTempFile(directory = get<File>("AttachmentDir"))

            try {
                withContext(Dispatchers.IO) {
                    val options = RequestOptions().downsample(DownsampleStrategy.AT_MOST)
                        .override(1280)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                    val bitmap = Glide.with(root)
                        .asBitmap()
                        .apply(options)
                        .load(imageUrl)
                        .submit()
                        .get()

                    val stream = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
                    stream.close()
                }
            } catch (e: Exception) {
                // Any failure shows a toast, logs the error and returns, so sendImage is never
                // called.
                Toast.makeText(root.context, R.string.failed, Toast.LENGTH_SHORT).apply { show() }
                Log.e("Conversion", "Failed:", e)
                return@launch
            }

            chat.sendImage(Uri.fromFile(file))
        }
    }

    /**
     * Hides the no-internet panel, binds the current message and fetches a fresh copy. On success
     * the copy is stored and its grid applied, and an unlock waiting on needsRefresh is completed.
     * With a null message only the panel is hidden.
     */
    fun bindActivity(owner: ShowMessageActivity) {
        noInternetError.visibility = View.GONE
        message?.let { bindMessage(it) }

        message?.let {
            bindMessage(it)
            messageViewModel.fetchMessage(it.id).observe(owner, Observer { response ->
                when (response) {
                    is Resource.Success -> {
                        message = response.data
                        updateGrid(response.data)
                        if (needsRefresh) {
                            onMessageUnlocked(response.data)
                        }
                    }

                    is Resource.Error -> {
                        handleFailure(response)
                    }
                    else -> {}
                }
            })
        }
    }

    /**
     * Returning true means the back press closed the chat. False lets the activity handle it.
     */
    fun handleBackPress(): Boolean {
        // Closing the chat goes back to the unlocked layout instead of leaving the screen.
        if (chat.isListVisible()) {
            showUnlockedState()
            return true
        }
        return false
    }
}
