package com.torrara.archive.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Image loading through Glide. */
object GlideUtil {
    /** Loads [url] into [target]; [onLoaded] runs once the image is ready. */
    fun loadImage(context: Context, url: String?, target: ImageView, onLoaded: (() -> Unit)? = null) {
        Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, t: Target<Drawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(
                resource: Drawable?, model: Any?, t: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                onLoaded?.invoke()
                return false
            }
        }).into(target)
    }

    /** Loads [url] cropped to a circle. */
    fun loadCircleImage(context: Context, url: String?, target: ImageView) {
        Glide.with(context).load(url).circleCrop().into(target)
    }

    /** Loads a drawable resource; a GIF plays. */
    fun loadGif(context: Context, @DrawableRes resId: Int, target: ImageView) {
        Glide.with(context).load(resId).into(target)
    }

    /** Loads a splash-page image filling [target]. */
    fun loadSplashImage(context: Context, url: String?, target: ImageView) {
        Glide.with(context).load(url).centerCrop().into(target)
    }
}
