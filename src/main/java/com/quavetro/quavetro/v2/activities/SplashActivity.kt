package com.quavetro.quavetro.v2.activities

import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.login.LoginActivity
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor

/**
 * The launcher: shows the logo and hands over to LoginActivity, which routes on the stored session;
 * the logo moves on to the sign-in screen.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        frameLayout {
            val logo = imageView(R.drawable.dig_duck_logo) {
                transitionName = "logo"
            }.lparams(dip(100), dip(100)) {
                gravity = Gravity.CENTER
            }
            post {
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@SplashActivity, logo, "logo")
                startActivity(intentFor<LoginActivity>(), options.toBundle())
                supportFinishAfterTransition()
            }
        }
    }
}
