/*
 * Keeps a queue of cards to delete and the card last chosen, and deletes the queued cards through
 * a PaymentFragment host in one pass. Each deletion sends a delete request, removes the card
 * through the host's helper and fires eventDeletingCard.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_webview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.crashlytics.android.Crashlytics
import ru.taltavia.faktura.multibank.api.datadroid.request.DeleteMPICardRequest
import ru.taltavia.faktura.multibank.model.B2PCard
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment
import ru.taltavia.faktura.network.request.Request

class CardWebViewModel : ViewModel() {


    var lastSelectedCard: B2PCard? = null

    val cardListForDeleting = ArrayList<B2PCard>()

    val eventDeletingCard = MutableLiveData<Unit>()

    fun sendDeletingCardRequest(host: PaymentFragment, isSavedToTemplate: Boolean) {
        for (card in cardListForDeleting) {
            if (!isSavedToTemplate) {
                deleteCard(host, card)
                continue
            }
            // When the payment is saved to a template, only the last selected card is spared and
            // every other queued card is deleted. After the loop, both the queue and the selection
            // are reset.
            if (card != lastSelectedCard)
                deleteCard(host, card)
        }
        cardListForDeleting.clear()
        lastSelectedCard = null
    }

    private fun deleteCard(host: PaymentFragment, card: B2PCard) {
        Crashlytics.log("DROID-10744 CardWebViewModel we deleting")
        host.sendRequest(DeleteMPICardRequest(card.id))
        host.accountsRequestHelper.dellOtherCard(card)
        eventDeletingCard.value = Unit
    }

}
