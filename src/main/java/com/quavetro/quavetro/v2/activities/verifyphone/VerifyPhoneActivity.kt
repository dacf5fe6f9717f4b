/*
 * Runs a two-step phone sign-in screen. The user enters a number, the activity asks
 * AccountViewModel to send a code, and then the same layout switches to a code-entry step; the
 * activity finishes once the code verifies. onCreate builds the VerifyPhoneScreen layout and wires
 * the toolbar, the accept button and the keyboard Done actions. The submit methods check the input
 * and either turn the field red or call requestCode or verifyCode, which disable the accept button
 * until a result arrives. The number and the current step are saved to the instance-state bundle,
 * so a recreated activity reopens on the code step.
 */
package com.quavetro.quavetro.v2.activities.verifyphone

import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.extensions.color
import com.quavetro.quavetro.v2.extensions.hideViews
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter
import com.quavetro.quavetro.v2.viewmodels.AccountViewModel
import org.koin.android.ext.android.inject
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource

class VerifyPhoneActivity : AppCompatActivity() {

    private val profileData: ProfileAdapter by inject()
    private val accountViewModel: AccountViewModel by inject()
    /**
     * Full number taken from countryPicker.formattedFullNumber just before requesting a code; it
     * is shown in the code-step title and saved across recreation.
     */
    private var phone = ""
    private lateinit var layout: VerifyPhoneScreen
    /**
     * Becomes true only in showCodeStepFor; on restore it decides whether to rebuild the code
     * step.
     */
    private var awaitingCode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layout = VerifyPhoneScreen().apply {
            val view = this@VerifyPhoneActivity.createView()
            val params = view.layoutParams
            // Falls back to match-parent params when the created view carries none.
            setContentView(view, params ?: ViewGroup.LayoutParams(matchParent,
                matchParent
            ))
        }.apply {
            toolbarView.onGoBack { finish() }
            acceptButton.setOnClickListener {
                submitPhoneFor(phoneInput)
            }
            // Links the phone field to the picker so formattedFullNumber can be built from what
            // the user typed.
            countryPicker.registerCarrierNumberEditText(phoneInput)
            phoneInput.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhoneFor(phoneInput)
                    v.clearFocus()
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs.
                false
            }
            codeInput.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCodeFor(codeInput)
                    v.clearFocus()
                }
                false
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            awaitingCode = getBoolean(AT_CODE)
            // The default keeps phone non-null when the key is absent.
            phone = getString(PHONE, "")

            // Runs after onCreate, so layout already exists when the code step is rebuilt.
            if(awaitingCode) {
                showCodeStepFor(phone)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.apply {
            putString(PHONE, phone)
            putBoolean(AT_CODE, awaitingCode)
        }

        super.onSaveInstanceState(outState)
    }

    private fun showCodeStepFor(phone: String) = layout.apply {
        // Animates the visibility and text changes that follow.
        TransitionManager.beginDelayedTransition(contentHolder)
        label.text = "${getString(R.string.verify_sms_title)} $phone"

        desc.setText(R.string.enter_sms_code)
        acceptButton.setText(R.string.finish)

        hideViews(countrySelector, phoneInput)

        codeInput.visibility = View.VISIBLE
        // Replaces the phone-submit listener, so the same button now submits the code.
        acceptButton.setOnClickListener { v ->
            submitCodeFor(codeInput)
        }
        awaitingCode = true
    }

    private fun showInputError(value: EditText) {
        value.apply {
            textColor = color(R.color.red)
            textColorResource = R.color.red
        }
    }

    private fun submitPhoneFor(value: EditText) {
        value.apply {
            // Rejects empty text or any number PhoneNumberValidator refuses; only a valid number
            // triggers a request.
            if(text == null || text.isEmpty()
                || !PhoneNumberValidator.isValid(text)) showInputError(this)
            else {
                this@VerifyPhoneActivity.layout.apply {
                    phone = countryPicker.formattedFullNumber
                    requestCode(phone)
                }
            }
        }
    }

    private fun submitCodeFor(value: EditText) {
        value.apply {
            // Requires at least six characters, so "12345" is rejected while "123456" goes to
            // verifyCode.
            if(text == null || text.isEmpty() ||
                text.length < 6) showInputError(this)
            else {
                verifyCode(text.toString())
            }
        }
    }

    private fun requestCode(phone: String) = layout.run {
        acceptButton.isEnabled = false

        // Each call observes a new LiveData; any result re-enables the button, Success moves to
        // the code step, and any other Resource marks the phone field red.
        accountViewModel.loginWithPhone(phone).observe(this@VerifyPhoneActivity, Observer {
            acceptButton.isEnabled = true

            when(it) {
                is Resource.Success -> showCodeStepFor(phone)
                else -> showInputError(phoneInput)
            }
        })
    }

    private fun verifyCode(code: String) = layout.run {
        acceptButton.isEnabled = false

        accountViewModel.verifyPinCode(code).observe(this@VerifyPhoneActivity, Observer {
            acceptButton.isEnabled = true

            when(it) {
                is Resource.Success -> {
                    // A verified code closes the screen and returns to the caller.
                    finish()
                }
                else -> showInputError(codeInput)
            }
        })
    }

    companion object {
        /**
         * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
         */
        const val AT_CODE = "AT_CODE"
        const val PHONE = "PHONE"
    }
}
