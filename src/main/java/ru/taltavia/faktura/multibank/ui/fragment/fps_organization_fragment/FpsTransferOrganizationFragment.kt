/*
 * Shows and submits a form for a transfer to an organization, built from the screen's orderForm.
 * createForm lays out the organization name, amount, optional commission and total rows, source
 * account and optional purpose. It also stores the organization name that createRequest then
 * passes to FpsTransferOrgRequest. Server errors come back through FpsTransferOrgRequestListener
 * into showCustomErrorDialog. That method either asks the user to confirm or, when the form
 * changed on the server, replaces orderForm, clears the form and checks it again. A successful
 * request pushes the confirmation screen onto the back stack.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_organization_fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.FpsTransferOrgRequest
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage
import ru.taltavia.faktura.multibank.model.FormParams
import ru.taltavia.faktura.multibank.model.Order
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmDialog
import ru.taltavia.faktura.multibank.ui.fragment.ConfirmedPaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.PaymentsWithTemplatesFragment
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.listener.RequestListener
import ru.taltavia.faktura.network.request.Request

class FpsTransferOrganizationFragment : PaymentFragment() {

    /**
     * Set from orderForm in createForm and later sent with the request; it stays null if there is
     * no order form.
     */
    private var toTSCNameValue: String? = null

    override fun getTitleName(): String {
        return getString(R.string.transfer_to_organization)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changeArrowColor()
    }

    override fun createForm() {
        formLayout.addTitleWithImage(R.string.empty, R.drawable.logo_sbp_blue)

        if (orderForm != null) {
            toTSCNameValue = orderForm?.toTSCName
        }

        formLayout.addTextbox(
            Field.newTextbox(
                "orgName", toTSCNameValue, orderForm?.toName, true
            )
        ).setViceVerse()

        formLayout.addTextbox(
            Field.newTextbox(
                "amount", R.string.payment_sum, R.string.empty,
                orderForm?.sumS, true, true, true
            ), this
        )?.run {
            // A null order form or a null flag leaves the amount editable.
            setReadOnly(orderForm?.isReadOnlySum ?: false)
        }

        // Commission rows appear only when a commission exists and is filled. A commissionAmount
        // of exactly 0.0 shows a read-only text saying no commission is charged. Any other value,
        // for example 12.5, is shown as "12.5" with its currency.
        orderForm?.commission?.also {
            if (it.isFilled) {
                if (it.commissionAmount == 0.0) {
                    formLayout.addTextbox(
                        Field.newTextbox(
                            null, R.string.commission_sum, R.string.empty, null, false, false, false
                        ), this
                    )?.run {
                        setNewDefValue(getString(R.string.pay_commission_is_not_charged))
                        setReadOnly(true)
                    }
                } else {
                    formLayout.addTextbox(
                        Field.newTextbox(
                            "commissionAmount",
                            R.string.commission_sum,
                            R.string.empty,
                            null,
                            true, true, false
                        ), this
                    )?.run {
                        setNewDefValue(it.commissionAmount.toString())
                        setCurrency(it.commissionCurrency)
                        setReadOnly(true)
                    }
                }

                // The total row is always created but starts hidden. It becomes visible only when
                // totalAmount is non-zero, so a total of 0.0 stays GONE.
                formLayout.addTextbox(
                    Field.newTextbox(
                        null, R.string.total_sum, R.string.empty, null,
                        true, true,
                        false
                    ).setReadOnly(true)
                )?.run {
                    visibility = View.GONE
                    setReadOnly(true)
                    if (it.totalAmount != 0.0) {
                        setNewDefValue(it.totalAmount.toString())
                        setCurrency(it.totalCurrency)
                        visibility = View.VISIBLE
                    }
                }
            }
        }

        // The last argument is true only when an existing order is set on this fragment.
        formLayout.addAccountsControl(
            Field.newCombobox(
                "from",
                R.string.payment_from,
                AccountComboboxType.FPS_ORGANIZATION,
                orderForm?.from, order != null
            ),
            this
        )?.run {
            setBigTitle()
        }

        // The purpose field is added only when the purpose is non-null and non-empty; a string of
        // spaces still counts as present.
        orderForm?.purpose.also {
            if (it != null && it.isNotEmpty())
                formLayout.addTextbox(
                    Field.newTextbox(
                        "purpose", R.string.payment_purpose, it,
                        orderForm?.isReadOnlyPurpose ?: false
                    )
                )
        }
        viewsState.setBtnText(R.string.btn_pay)
    }

    /**
     * Uses the name captured in createForm, so a request built before the form is created carries
     * a null name.
     */
    override fun createRequest(): Request {
        return FpsTransferOrgRequest(toTSCNameValue, formLayout, templateId, pfmCategoryCode)
    }

    override fun getOrderType(): Order.Type {
        return Order.Type.FPS_TRANSFER_ORG
    }

    override fun showCustomErrorDialog(
        ex: CustomRequestException,
        request: Request,
        typeListener: Int
    ): Boolean {
        var result = true
        when (ex.errorCode) {
            // operation has to be confirmed by the user
            1 -> {
                // The server's message is used only when it is non-empty and SSL validation is
                // off. Otherwise the request's own confirm message is used, and if that is also
                // null the dialog gets no message.
                val message = ex.message
                val builder = ConfirmDialog
                    .createBuilder(this)
                    .setTargetFragment(this, 1)
                if (!TextUtils.isEmpty(message) && !Request.isSslValidationEnabled())
                    builder.setMessage(message)
                else if (request.confirmDialogMessage != null)
                    builder.setMessage(request.confirmDialogMessage)

                // Reads the OTP message from the request bundle under "otp_key". It is null when
                // the bundle or the entry is missing.
                val otpMessage = request.bundle?.getParcelable<OtpMessage>("otp_key")
                builder.setOtpMessage(otpMessage)
                // The dialog holds the request as verifiedRequest, with this fragment as target
                // under request code 1.
                builder.show().verifiedRequest = request
            }
            // form data changed on the server, rebuild the form
            6 -> {
                // The new parameters are read from the error details under "json/fpsTransferOrg".
                // If they are missing, orderForm becomes null.
                val formParams = ex.details.getParcelable<FormParams>("json/fpsTransferOrg")

                orderForm = formParams?.orderForm

                // The old fields are cleared before checkForm runs, so the form is processed again
                // against the replaced orderForm.
                formLayout.clearForm()
                UiUtils.hideKeyboard(activity)
                UiUtils.showCenterToast(context, R.string.data_from_changed)
                checkForm()
            }
            else -> result = super.showCustomErrorDialog(ex, request, typeListener)
        }
        // True means the error was handled here. For any other code, the superclass decides.
        return result
    }

    override fun onCancelButtonClicked(requestCode: Int): Boolean {
        // Cancelling with request code ConfirmDialog.CANCEL_CODE or 17 returns to the
        // payments-with-templates screen instead of the default handling.
        return if (requestCode == ConfirmDialog.CANCEL_CODE
            || requestCode == 17
        ) {
            replaceLastFragment(PaymentsWithTemplatesFragment())
            true
        } else
            super.onCancelButtonClicked(requestCode)
    }

    override fun getVerifyListener(): RequestListener {
        return FpsTransferOrgRequestListener(this)
    }

    private fun changeArrowColor() {
        // Tints the back arrow with the white color resource using SRC_ATOP. The icon is only set
        // when the activity is an AppCompatActivity with a support action bar.
        val backArrow = resources.getDrawable(R.drawable.ic_arrow_back)
        backArrow.setColorFilter(
            resources.getColor(R.color.chatui_white),
            PorterDuff.Mode.SRC_ATOP
        )

        (activity as? AppCompatActivity)?.supportActionBar?.setHomeAsUpIndicator(backArrow)
    }

    override fun getAnalyticsCategory(): String {
        return Analytics.Category.TRANSFERS
    }

    override fun getAnalyticsScreenName(): String {
        return Analytics.SCREEN_FPS_TRANSFER_ORGANIZATION
    }

    /**
     * Verify listener for this screen; on success it adds a ConfirmedPaymentFragment built from
     * the result data to the back stack.
     */
    private class FpsTransferOrgRequestListener(fragment: FpsTransferOrganizationFragment) :
        OverContentRequestListener<FpsTransferOrganizationFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            fragment.addToBackStack(ConfirmedPaymentFragment.newInstance(resultData, fragment, true), null)
        }

        override fun onRequestCustomError(request: Request, ex: CustomRequestException) {
            // Only requests still tracked in requestList are handled, and each is removed first so
            // the same error is processed once.
            if (requestList.contains(request)) {
                requestList.remove(request)

                viewState?.run {
                    // For error code 17 the progress indicator is left showing; every other code
                    // hides it before the dialog logic runs.
                    if (ex.errorCode != 17)
                        progressHide()
                }

                // Forwards to the fragment with this listener's type, so codes 1 and 6 get the
                // handling defined above.
                fragment.showCustomErrorDialog(ex, request, type)
            }
        }
    }
}
