/*
 * Handles a request result by searching the accounts in the returned bundle for a card whose
 * account number and last four PAN digits match what the host fragment asks for, then passes that
 * card, or null if none matches, back to the host; nothing happens unless the fragment is a
 * SearchCardHost.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener

import android.os.Bundle

import ru.taltavia.faktura.multibank.model.AccountsInfo
import ru.taltavia.faktura.multibank.model.Card
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment

class SearchCardInAccountsListner(hostFragment: SearchCardHost) :
    InsteadOfContentRequestListener<DataDroidFragment>(hostFragment as DataDroidFragment, null) {

    override fun setBundle(resultData: Bundle?) {
        if (fragment is SearchCardHost) {

            val info = resultData!!.getParcelable<AccountsInfo>("com.ftc.faktura.extra.productResponse")!!
            val accountNum = (fragment as SearchCardHost).accountNumber
            val last4digits = (fragment as SearchCardHost).panTail

            var selectedCard: Card? = null
            for (it in info.accounts!!) {
                if (it.number.equals(accountNum)) {
                    for (limit in it.limits) {
                        for (card in limit.cards) {
                            if (card.last4Pan == last4digits) {
                                // No break follows a match, so a later match replaces an earlier
                                // one and the last matching card in account, limit and card order
                                // is returned.
                                selectedCard = card
                            }
                        }
                    }

                }
            }
            (fragment as SearchCardHost).endSearchCard(selectedCard)
        }
    }
}
