/*
 * Creates one ImageView carrying the shared transition name "avatar" and loads a profile photo
 * into it, circle-cropped; createView must run before loadPhoto.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quavetro.quavetro.v2.data.model.Profile
import org.jetbrains.anko.imageView

class AvatarView {

    fun createView(root: ViewGroup)= with(root){
        imageView {
            id = View.generateViewId()
            avatar = this
            transitionName = "avatar"
        }
    }

    lateinit var avatar : ImageView

    fun loadPhoto(profile: Profile) {
        // A null photoUrl goes to Glide as it is, with no fallback image.
        Glide.with(avatar)
                .load(profile.photoUrl)
                .apply(RequestOptions().circleCrop())
                .into(avatar)
    }
}
