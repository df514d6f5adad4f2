/*
 * Lets the signed-in user attach an email address in two steps: request a code for the typed
 * address, then submit that code. On server code 1, requestEmailCode starts the countdown and
 * remembers the address in codeEmail. On server code 1, bindEmail writes that address into the
 * current user, saves it through UserDao, returns result 155 and finishes. Both requests disable
 * the code button while in flight and re-enable it on any response. bindListener must run before
 * any click, since it sets the lateinit views and the timer.
 */
package com.zenvono.pay.activity

import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenvono.commonapi.ApiClient
import com.zenvono.pay.SdkManager
import com.zenvono.pay.dao.UserDao
import com.zenvono.pay.net.ApiResponseCallback
import com.zenvono.pay.utils.CodeCountDown
import com.zenvono.pay.utils.ResourceUtil
import com.zenvono.pay.view.ClearEditText

class BindEmailActivity : BaseActivity() {
    private lateinit var emailEditText: ClearEditText
    private lateinit var codeEditText: EditText
    private lateinit var hintView: TextView
    private lateinit var codeButton: Button
    private lateinit var bindButton: Button
    private lateinit var timer: CodeCountDown
    // 验证码发往的地址：绑定的是它，不是之后改过的输入
    private var codeEmail: String? = null

    public override fun getAnfanTitle(): String  = getString("bind_email")


    override fun onCreateView(): View  = inflateViewByXML("activity_bound_email")


    override fun bindListener() {
        emailEditText = findViewByName("et_phone") as ClearEditText
        codeEditText = findViewByName("et_code") as EditText
        hintView = findViewByName("tv_hint") as TextView
        val currentUser = SdkManager.getInstance().getCurrentUser()
        // The !! throws if no user is signed in, so this screen needs an active session.
        val oldEmail = currentUser!!.email
        if (!TextUtils.isEmpty(oldEmail)) {
            // The old address is appended to the resource text, so the user sees what a new
            // binding would replace.
            hintView.text = getString("old_bind_email_hint") + oldEmail
            hintView.visibility = View.VISIBLE
        } else {
            hintView.visibility = View.GONE
        }
        codeButton = findViewByName("anfan_btn_getcode") as Button
        bindButton = findViewByName("anfan_bound_phone_boundbtn") as Button
        val drawableLeft = ResourceUtil.getResourceId(this, "ico_mail")
        emailEditText.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, drawableLeft), null, null, null)
        emailEditText.hint = ResourceUtil.getString(this, "bind_need_email")
        // Input is capped at 30 characters.
        emailEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        emailEditText.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
        timer = CodeCountDown(this, codeButton)
        bindViewListener(codeButton, bindButton)
    }

    override fun onClick(v: View?) {
        // The base class sees every click first; only the two buttons are handled here, and any
        // other view falls through.
        super.onClick(v)
        if (v === codeButton) {
            requestEmailCode()
        } else {
            if (v === bindButton) {
                bindEmail()
            }
        }
    }

    private fun bindEmail() {
        val email = codeEmail ?: emailEditText.text.toString()
        val emailCode = codeEditText.text.toString()
        // Only emptiness is checked; the server decides whether the code is valid.
        if (TextUtils.isEmpty(emailCode)) {
            showToast(getString("bind_need_email_code"))
        } else {
            // The request carries only the code, while the address the code was sent to is
            // captured above so the local user record can be updated on success.
            ApiClient.accountApi().bindEmail(this@BindEmailActivity, emailCode, object : ApiResponseCallback(this) {
                override fun beginOnNetWork() {

                    this@BindEmailActivity.showLoading()
                    // Only the code button is disabled during the bind request.
                    this@BindEmailActivity.codeButton.isClickable = false

                }

                override fun failedOnError(errCode: Int, errMsg: String) {

                    this@BindEmailActivity.dismissLoading()
                    // A network failure reuses the code-failure message.
                    showShortToast(getString("code_get_fail"))
                    this@BindEmailActivity.codeButton.isClickable = true

                }

                override fun succeedOnResponse(code: Int, response: String) {

                    try {
                        this@BindEmailActivity.dismissLoading()
                        this@BindEmailActivity.codeButton.isClickable = true
                        // Only server code 1 counts as success; any other code shows the raw
                        // response text.
                        if (code == 1) {
                            val user = SdkManager.getInstance().getCurrentUser()
                            user!!.email = email
                            UserDao.getInstance(activity).saveUser(user)
                            showShortToast(getString("af_bind_succ"))
                            // Result 155 tells the calling screen that the binding succeeded.
                            this@BindEmailActivity.setResult(155)
                            this@BindEmailActivity.finish()
                        } else {
                            showShortToast(response)
                        }
                    } catch (e: Exception) {
                        // An exception while applying a successful bind is shown as the same
                        // failure toast.
                        showShortToast(getString("code_get_fail"))
                        e.printStackTrace()
                    }

                }
            })
        }
    }

    private fun requestEmailCode() {
        val email = emailEditText.text.toString()
        // Only emptiness is checked; the field's input type does not enforce an address format.
        if (TextUtils.isEmpty(email)) {
            showToast(getString("bind_need_email"))
        } else {
            ApiClient.accountApi().sendEmailCode(this@BindEmailActivity, email, object : ApiResponseCallback(this) {
                override fun beginOnNetWork() {

                    this@BindEmailActivity.showLoading()
                    this@BindEmailActivity.codeButton.isClickable = false

                }

                override fun failedOnError(errCode: Int, errMsg: String) {

                    this@BindEmailActivity.dismissLoading()
                    showShortToast(getString("code_get_fail"))
                    this@BindEmailActivity.codeButton.isClickable = true

                }

                override fun succeedOnResponse(code: Int, response: String) {

                    try {
                        this@BindEmailActivity.dismissLoading()
                        this@BindEmailActivity.codeButton.isClickable = true
                        if (code == 1) {
                            timer.start()
                            // The address is recorded only after a successful send, so a failed
                            // request leaves the previously confirmed address in place.
                            codeEmail = email
                        } else {
                            showShortToast(response)
                        }
                    } catch (e: Exception) {
                        // Here exceptions are only logged, with no toast shown.
                        e.printStackTrace()
                    }

                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs the countdown's finish handling when the screen is destroyed.
        timer.onFinish()
    }
}
