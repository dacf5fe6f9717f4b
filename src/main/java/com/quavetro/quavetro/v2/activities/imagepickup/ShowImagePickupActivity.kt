/*
 * Lets the user pick one image and returns its URI to the caller. onCreate builds the layout, and
 * onPostCreate asks for storage read permission if it is missing. The permission callback rebuilds
 * the whole layout whatever the answer. With permission, a loader feeds the grid's adapter, a URI
 * stream toggles the grid, and a tap finishes with the tapped item's URI.
 */
package com.quavetro.quavetro.v2.activities.imagepickup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager

import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.adapters.imagepickup.ImagePickerLoaderCallbacks
import com.quavetro.quavetro.v2.adapters.imagepickup.ImagePickerAdapter

import org.jetbrains.anko.matchParent

class ShowImagePickupActivity : AppCompatActivity() {

    /**
     * Set once a permission answer arrives so onPostCreate does not ask again.
     */
    private var permissionRequested = false

    /**
     * A null URI ends the picker as cancelled, with no data Intent.
     */
    private fun finishWithImage(img: Uri?) {
        if(img != null) {
            val intent = Intent()
            intent.data = img
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    private fun showMainLayout() {
        val permissionGranted = (ContextCompat.checkSelfPermission(this@ShowImagePickupActivity, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
        val layout = ImagePickupLayout(permissionGranted)
        layout.buildLayout(this).apply {
            // Falls back to full-screen params when the built root has none.
            setContentView(this, this.layoutParams ?: ViewGroup.LayoutParams(matchParent, matchParent))
        }
        layout.toolbarView.onGoBack { finish() }
        // Stops before touching layout.grid, which is never initialized without permission, so the
        // permission message stays shown.
        if (!permissionGranted) {
            return
        }
        val grid = layout.grid
        val loader = ImagePickerLoaderCallbacks(this)

        // Loader id 0 with no arguments; results reach the callbacks' adapter and uriStream.
        LoaderManager.getInstance(this).initLoader(0, null, loader)

        loader.uriStream.subscribe { uri ->
            layout.grid.visibility = if (uri == null) FrameLayout.GONE else FrameLayout.VISIBLE
            layout.noContent.setIconAndLabel(R.drawable.ic_big_photo_roll, R.string.no_images)
        }


        grid.adapter = loader.adapter
        grid.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            val adapter = parent.adapter as ImagePickerAdapter
            // The item at the tapped position is cast to Cursor and turned into the returned URI
            // by the adapter.
            finishWithImage(adapter.getUri(adapter.getItem(position) as Cursor))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMainLayout()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (ContextCompat.checkSelfPermission(this@ShowImagePickupActivity, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED && !permissionRequested) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),100)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // requestCode and grantResults are ignored; showMainLayout rechecks the permission itself
        // and replaces the content view.
        permissionRequested = true
        showMainLayout()
    }

}
