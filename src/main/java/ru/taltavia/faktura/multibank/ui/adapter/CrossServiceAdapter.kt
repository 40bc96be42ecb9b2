/*
 * Binds offered cross services into RecyclerView rows, each showing a name, a description with an
 * optional details link, an underlined offer link, a toggle, an icon, a card tail, a term, a sum
 * and a licence. The toggles act as a single-choice group: the click listener tracks the last
 * checked CheckBox and its position, unchecks the previous one and updates the items' isSelected
 * flags, while the checked-change listener swaps the frame and icon. getSelectedPosition picks a
 * default row from sum and each item's thresholds until the user has clicked a toggle. Setting
 * items sorts them by priority and drops the tracked CheckBox; setting sum or clearing rebinds
 * every row.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.CardType
import ru.taltavia.faktura.multibank.model.CrossService
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.ui.fragment.WebViewFragment
import ru.taltavia.faktura.multibank.util.ActionUtils
import ru.taltavia.faktura.multibank.util.NumberUtils

class CrossServiceAdapter(private val baseFragment: BaseFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * CheckBox of the selected row, kept so it can be unchecked when another row is clicked; null
     * after items are replaced or the selected row is unchecked.
     */
    private var lastChecked: CheckBox? = null
    /**
     * Index into items for lastChecked; only read while lastChecked is not null.
     */
    private var lastCheckedPosition: Int = 0
    /**
     * Set on the first toggle click and not reset in this class, so from then on
     * getSelectedPosition stops choosing a default.
     */
    private var isUserTouchControl = false

    /**
     * Compared against each item's switchMinSum in getSelectedPosition; a change rebinds all rows,
     * but the selection is only recomputed when getSelectedPosition is called.
     */
    var sum: Double? = 0.0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    var items: ArrayList<CrossService> = ArrayList()
        set(data) {
            if (data.size > 1) {
                // sortBy sorts the passed list in place, so the caller's list is reordered as
                // well; lists of zero or one item are kept as they are.
                data.sortBy { it.priority }
            }

            field = data
            // The old reference points to a CheckBox bound to the previous data, so it is dropped.
            lastChecked = null
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout
                .item_cross_service, parent, false)


        // The holder stores nothing, so every bind looks its views up with findViewById.
        return CrossServiceHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        val view = holder.itemView

        val description: String = data.description
        val detailsLink: String = data.detailsLink

        view.findViewById<TextView>(R.id.crossServicesName).text = data.name

        // With a details link, the description and the link are joined by a space and only the
        // link part is clickable; a tap passes a WebViewFragment built from data.detailsText to
        // baseFragment.innerClick.
        if (!TextUtils.isEmpty(detailsLink)) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    baseFragment.innerClick(WebViewFragment.newInstance(data.detailsText, R.string.ab_title,
                            false).apply { setClientWithPDFAndRedirect(true) })
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Removes the underline from the details link, unlike the offer link below.
                    ds.isUnderlineText = false
                }
            }

            val text = "$description $detailsLink"
            val detailDescription = SpannableString(text)

            // Starting the search at description.length finds the appended link even if the
            // description contains the same text; e.g. description "ab" and link "cd" give "ab cd"
            // and a span from 3 to 5.
            detailDescription.setSpan(clickableSpan, text.indexOf(detailsLink, description.length), text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            view.findViewById<TextView>(R.id.crossServicesDescription).movementMethod = LinkMovementMethod.getInstance()
            view.findViewById<TextView>(R.id.crossServicesDescription).text = detailDescription

        } else {
            view.findViewById<TextView>(R.id.crossServicesDescription).text = description
        }

        val s = SpannableString(data.offerLink)
        s.setSpan(UnderlineSpan(), 0, s.length, 0)
        view.findViewById<TextView>(R.id.crossServiceOfferLink).text = s

        view.findViewById<TextView>(R.id.crossServiceOfferLink).setOnClickListener {
            ActionUtils.actionView(baseFragment.activity, data.offerFile)
        }

        /* Если сервис выделен, то при пересоздании вьюхи (при листании) запоминаем его как выбранный */
        if (data.isSelected) {
            lastChecked = view.findViewById(R.id.crossServiceToggle)
            lastCheckedPosition = position
        }

        /* Устанавливаем tag для обработчика */
        view.findViewById<CheckBox>(R.id.crossServiceToggle).tag = position
        // The position comes from the tag at click time, so a recycled CheckBox reports the row it
        // is currently bound to.
        view.findViewById<CheckBox>(R.id.crossServiceToggle).setOnClickListener {
            isUserTouchControl = true
            val checkBox = it as CheckBox
            val clickedPosition = checkBox.tag as Int

            if (checkBox.isChecked) {
                if (lastChecked != null) {
                    // Unchecking the old CheckBox fires its checked-change listener, which also
                    // resets that row's frame and icon; the old item's flag is cleared by
                    // position.
                    lastChecked?.isChecked = false
                    items[lastCheckedPosition].isSelected = false
                }

                lastChecked = checkBox
                lastCheckedPosition = clickedPosition
            } else {
                // Unchecking the selected row leaves no row tracked.
                lastChecked = null
            }

            items[clickedPosition].isSelected = checkBox.isChecked
        }

        // Fires for taps and for programmatic isChecked changes alike, so it writes the state back
        // into data each time.
        view.findViewById<CheckBox>(R.id.crossServiceToggle).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view.findViewById<CardView>(R.id.crossServicesPlace).setBackgroundResource(R.drawable.cross_service_selected_frame)
            } else {
                view.findViewById<CardView>(R.id.crossServicesPlace).setBackgroundResource(R.drawable.cross_service_unselected_frame)
            }
            setCrossServicesImage(view, data)
            data.isSelected = isChecked
        }

        // Set after the new listener is attached, so a state change on a recycled CheckBox updates
        // this row's data and frame; the image is set again for the case where the state did not
        // change and the listener did not fire.
        view.findViewById<CheckBox>(R.id.crossServiceToggle).isChecked = data.isSelected
        setCrossServicesImage(view, data)

        setCardInfo(view, data)

        data.periodToMonth?.let {
            // The term text is only set when periodToMonth is present; its integer value also
            // selects the plural form.
            val month = it.toInt()
            view.findViewById<TextView>(R.id.crossServicesTerm).text =
                    view.resources.getQuantityString(R.plurals.month_placeholder, month, month)
        }

        data.serviceAmount?.let {
            view.findViewById<TextView>(R.id.crossServicesSum).text =
                    view.context.getString(R.string.rub_sum_placeholder,
                            NumberUtils.formatSum(it))
        }

        view.findViewById<TextView>(R.id.crossServicesLicence).text = data.licence
    }

    /**
     * Returns NO_ONE_SELECTED when the user has already toggled a row or no row qualifies.
     * Otherwise it clears all flags and selects the first row in priority order. A row qualifies
     * when sum is at least its switchMinSum, for example 1500 against 1000. If either value is
     * null, the row qualifies only when wayPay is "Y".
     */
    fun getSelectedPosition(): Int {
        /* Если у пользователя обновляется переключение, то автоматически не переключаем */
        if (isUserTouchControl) {
            return NO_ONE_SELECTED
        }
        /* Прводим структуры в исходное */
        for (crossService in items) {
            // All flags are cleared first, so at most one item ends up selected.
            crossService.isSelected = false
        }
        val position = items.firstOrNull {
            if (sum == null || it.switchMinSum == null) {
                it.wayPay == "Y"
            } else {
                sum!! >= it.switchMinSum!!
            }
        }?.let {
            // firstOrNull returns the first qualifying item in priority order, and indexOf turns
            // it into its position.
            items.indexOf(it)
        } ?: NO_ONE_SELECTED

        if (position != NO_ONE_SELECTED) {
            items[position].isSelected = true
            // Rebinding makes every row's CheckBox show the new flags.
            notifyDataSetChanged()
        }

        return position
    }

    private fun setCardInfo(view: View, data: CrossService) {
        data.cardInfo?.let {
            view.findViewById<ImageView>(R.id.crossServicesPaySystemImage).setImageResource(it.cardType.icon)
            // For the default card type the icon and number are made INVISIBLE, so the layout
            // keeps their space.
            if (it.cardType != CardType.DEFAULT) {
                view.findViewById<ImageView>(R.id.crossServicesPaySystemImage).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.crossServicesCard).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.crossServicesPaySystemImage).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.crossServicesCard).visibility = View.INVISIBLE
            }
            // Only the last six characters of the number are shown; e.g. a 16-digit number shows
            // its final 6, and a number of 6 or fewer characters is shown whole.
            val cardNum = if (it.num.length > LAST_PART_LENGTH) {
                it.num.substring(it.num.length - LAST_PART_LENGTH)
            } else {
                it.num
            }
            view.findViewById<TextView>(R.id.crossServicesCard).text = cardNum
        }
    }

    /**
     * Reads the CheckBox's current state rather than data.isSelected, so it must run after
     * isChecked is set. The icon string is checked for card, life and realty in that order; e.g.
     * "life" while checked gives ic_health and while unchecked ic_health_off, and a null, empty or
     * unmatched icon hides the image.
     */
    fun setCrossServicesImage(view: View, data: CrossService) {
        var imageSrc: Int
        val icon = data.icon
        val imageView = view.findViewById<ImageView>(R.id.crossServicesImage)

        // Visibility is reset first, because a recycled view may have been hidden for an earlier
        // row.
        imageView.visibility = View.VISIBLE

        if (!icon.isNullOrEmpty()) {
            when (view.findViewById<CheckBox>(R.id.crossServiceToggle).isChecked) {
                true -> {
                    imageSrc = if (icon.contains(CARD)) {
                        R.drawable.ic_umbrella
                    } else if (icon.contains(LIFE)) {
                        R.drawable.ic_health
                    } else if (icon.contains(REALTY)) {
                        R.drawable.ic_safety_keyhole
                    } else {
                        imageView.visibility = View.INVISIBLE
                        R.drawable.ic_umbrella
                    }
                }
                false -> {
                    imageSrc = if (icon.contains(CARD)) {
                        R.drawable.ic_umbrella_off
                    } else if (icon.contains(LIFE)) {
                        R.drawable.ic_health_off
                    } else if (icon.contains(REALTY)) {
                        R.drawable.ic_safety_keyhole_off
                    } else {
                        imageView.visibility = View.INVISIBLE
                        R.drawable.ic_umbrella
                    }
                }
            }
        } else {
            imageSrc = R.drawable.ic_umbrella
            imageView.visibility = View.INVISIBLE
        }

        view.findViewById<ImageView>(R.id.crossServicesImage).setImageResource(imageSrc)
    }

    class CrossServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Returned by getSelectedPosition when no row is chosen.
         */
        const val NO_ONE_SELECTED = -1
        const val CARD = "card"
        const val LIFE = "life"
        const val REALTY = "realty"
        const val LAST_PART_LENGTH = 6
    }
}
