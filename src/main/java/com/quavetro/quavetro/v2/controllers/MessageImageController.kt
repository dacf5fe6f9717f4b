/*
 * Builds an image-message view and loads its layered images with Glide. buildLayout stacks a main
 * image, a ParticleView, a text-overlay image and a centred progress spinner in a
 * ConstraintLayout, and it must run before any load method because they all use those lateinit
 * views. loadMainImage caches one main request per message id and layer type, pairs it with the
 * preloaded original as each other's thumbnail, and loads the text overlay alongside. The
 * mainLoaded and textLoaded flags are shared by both listeners, so the callback fires once both
 * sides have reported. loadMainLayer is a separate path that loads a width-scaled crop and skips
 * repeat loads of the same URL.
 */
package com.quavetro.quavetro.v2.controllers

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.ContextTransformation
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.data.types.LayerType
import com.quavetro.quavetro.v2.extensions.hide
import com.quavetro.quavetro.v2.extensions.show
import com.quavetro.quavetro.v2.net.AuthUrlFactory
import com.quavetro.quavetro.v2.net.LayerUrls
import com.quavetro.quavetro.v2.views.particles.ParticleView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.wrapContent

/**
 * Holds per-message request state (current id, layer type and cached builders), so one instance
 * can be rebound to different messages without rebuilding requests needlessly.
 */
class MessageImageController(private val enabled: Boolean = false) {

    private lateinit var root: _ConstraintLayout
    private lateinit var mainLayer: ImageView
    private lateinit var textLayer: ImageView
    private lateinit var progress: ProgressBar
    lateinit var field: ParticleView

    /**
     * Both flags are cleared together in loadMainImage only when the main request is rebuilt; they
     * are set by the main and text listeners respectively.
     */
    var mainLoaded = false
    var textLoaded = false

    /**
     * The cached main builder is cloned before each into, so attaching a thumbnail never alters
     * the cached copy.
     */
    private var mainRequest: RequestBuilder<Drawable>? = null
    private var currentType: LayerType? = null
    private var currentId: String? = null
    /**
     * Belongs to the message and type that mainRequest was built for, and is set back to null
     * whenever mainRequest is rebuilt.
     */
    private var originalRequest: RequestBuilder<Drawable>? = null

    /**
     * Children are added in drawing order: main image at the bottom, then the particle field, then
     * the text overlay, with the progress bar last and raised by elevation 24 so it stays above
     * the others.
     */
    fun buildLayout(layout: _ConstraintLayout) {
        this.root = layout

        layout.apply {

            mainLayer = imageView {
                id = View.generateViewId()
            }.lparams(matchConstraint, matchConstraint)

            field = ankoView({ ParticleView(it) }, theme = 0) {
                id = View.generateViewId()
                setGridStructure(null)
            }.lparams(matchConstraint, matchConstraint)

            val screenWidth = resources.displayMetrics.widthPixels

            textLayer = imageView {
                id = View.generateViewId()
                // With full-width constraints and wrapContent height, adjustViewBounds makes the
                // overlay's height follow the image's aspect ratio.
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }.lparams(matchConstraint, wrapContent)

            progress = progressBar {
                id = View.generateViewId()
                elevation = 24f
            }.lparams(dip(48), dip(48))

            // Every view is tied to all four parent edges. The matchConstraint views fill the
            // parent, while the wrapContent text layer and the 48dp spinner end up centred, and
            // loadTextLayer later moves the text layer through its vertical bias.
            applyConstraintSet {
                mainLayer {
                    connect(
                        START to START of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        END to END of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
                textLayer {
                    connect(
                        START to START of PARENT_ID,
                        END to END of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
                field {
                    connect(
                        START to START of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        END to END of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
                progress {
                    connect(
                        START to START of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        END to END of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }

        }

    }

    /**
     * Builds the original-layer request only once, then reuses it. Each call clones it and puts it
     * into mainLayer with the current main request as its thumbnail.
     */
    fun preloadOriginal(message: Message) {

        if (originalRequest == null) {

            originalRequest = Glide.with(mainLayer).asDrawable().
                load(AuthUrlFactory.toGlideUrl(LayerUrls.buildLayerUrl(message.id, LayerType.ORIGINAL.value))).
                apply(
                    RequestOptions()
                        .transform(
                            ContextTransformation(mainLayer.context),
                            com.bumptech.glide.load.resource.bitmap.CenterCrop()
                        )
                ).
                transition(DrawableTransitionOptions.withCrossFade())

        }
        // The main request serves as thumbnail while the transformed original loads
        originalRequest?.clone()?.thumbnail(mainRequest)?.into(mainLayer)


    }

    /**
     * The target is sized to mainLayer's current width and height. Its transition argument goes
     * unused, so the drawable is set directly, and the callback runs only on success, since no
     * failure path exists here.
     */
    fun loadOriginalImage(message: Message, callback: (() -> Unit)?) {

        val url = LayerUrls.buildLayerUrl(message.id, LayerType.ORIGINAL.value)
        val opt = RequestOptions().centerCrop()

        Glide.with(mainLayer).asDrawable().
            load(AuthUrlFactory.toGlideUrl(url)).
            transition(DrawableTransitionOptions.withCrossFade()).
            apply(opt).
            into(object : SimpleTarget<Drawable>(mainLayer.width, mainLayer.height) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    mainLayer.setImageDrawable(resource)
                    callback?.invoke()
                }
            })


    }

    fun loadMainImage(message: Message, callback: () -> Unit) {

        // Locked messages get the CENSORED layer, and unlocked ones get ORIGINAL.
        val type = if (message.locked)
            LayerType.CENSORED else
            LayerType.ORIGINAL

        // The request is rebuilt only the first time, for another message, or when the lock state
        // moves the layer type, for example from CENSORED to ORIGINAL.
        if (mainRequest == null || currentType != type || currentId != message.id) {
            currentType = type
            currentId = message.id
            val url = LayerUrls.buildLayerUrl(message.id, type.value)
            // Listeners are kept when the builder is cloned, so this listener, and the callback
            // captured on the call that built it, serve every later reuse of this request;
            // loadTextLayer gets each call's own callback.
            mainRequest = Glide.with(mainLayer).asDrawable().
                load(AuthUrlFactory.toGlideUrl(url)).
                apply(RequestOptions().centerCrop()).
                transition(DrawableTransitionOptions.withCrossFade()).
                listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        progress.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        progress.visibility = View.GONE
                        mainLoaded = true
                        // Whichever of the main or text listener finishes second fires the
                        // callback. Both flags are reset only when the request is rebuilt, so
                        // until then every later ready event from either listener calls it again.
                        if (textLoaded) {
                            callback()
                        }
                        return false
                    }



                })

            // A preloaded original belongs to the previous message or type, so it is dropped here,
            // and preloadOriginal will build a new one on its next call.
            originalRequest = null
            mainLoaded = false
            textLoaded = false

        }

        // If preloadOriginal ran after the rebuild, the original acts as this request's thumbnail.
        // Otherwise the thumbnail is null.
        mainRequest?.clone()?.thumbnail(originalRequest)?.into(mainLayer)

        // The text layer is requested on every call, even when the main request was reused.
        loadTextLayer(message, callback)


    }

    /**
     * Takes the cropped variant of the layer, chosen by lock state like loadMainImage, and does
     * not touch the flags or cached requests.
     */
    fun loadMainLayer(message: Message) {

        val type = if (message.locked)
            LayerType.CENSORED_CROP else
            LayerType.ORIGINAL_CROP

        // The third argument is the screen width divided by 375; for example, 1080 px gives 2.88.
        val url = LayerUrls.buildLayerUrl(message.id, type.value, mainLayer.context.resources.displayMetrics.widthPixels / 375.0f)

        // The URL is stored as a view tag, so a repeat call for the same message, lock state and
        // screen width returns before showing the spinner.
        if (mainLayer.getTag(R.id.last_path) == url) {
            return
        }

        mainLayer.setTag(R.id.last_path, url)

        val opt = RequestOptions().centerCrop()

        // Both listener outcomes hide the spinner again, so it never stays visible after this
        // request finishes or fails.
        progress.visibility = View.VISIBLE

        Glide.with(mainLayer).asDrawable().load(AuthUrlFactory.toGlideUrl(url)).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                progress.visibility = View.GONE
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progress.visibility = View.GONE
                return false
            }

        }).apply(opt).into(mainLayer)

    }

    private fun loadTextLayer(message: Message, callback: () -> Unit) {

        val url = LayerUrls.buildLayerUrl(message.id, LayerType.TEXTLAYER.value)
        // dontAnimate makes the overlay appear without a crossfade, and centerInside keeps the
        // whole image inside the view.
        val opt = RequestOptions().dontAnimate().centerInside()

        // Each call captures its own message, so the bias applied below comes from the message
        // this request was made for.
        Glide.with(textLayer).asDrawable().load(AuthUrlFactory.toGlideUrl(url)).apply(opt).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // Without its text layer the message is shown all the same, so the callback still
                // follows the main layer.
                textLoaded = true
                if (mainLoaded) {
                    callback()
                }
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                textLoaded = true

                // Apply the message's text position to the text layer
                val constraintSet = ConstraintSet()
                // Cloning copies the current constraints of every child, so applyTo changes only
                // the text layer's vertical bias and leaves the other views as they were.
                constraintSet.clone(root)
                // The bias runs from 0 (top of the parent) to 1 (bottom); for example, 0.5 keeps
                // the overlay centred.
                constraintSet.setVerticalBias(textLayer.id, message.textPosition)
                constraintSet.applyTo(root)

                if (mainLoaded) {
                    callback()
                }

                return false
            }


        }).into(textLayer)
    }

    /**
     * Only the text overlay is toggled; the main image, particle field and spinner are not touched
     * by these two methods.
     */
    fun hideTextLayer() {
        hide(textLayer)
    }

    fun showTextLayer() {
        show(textLayer)
    }

}
