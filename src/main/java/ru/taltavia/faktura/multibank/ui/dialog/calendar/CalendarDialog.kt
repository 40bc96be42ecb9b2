/*
 * Shows a single-date picker dialog whose state lives in a CalendarViewModel scoped to the host
 * activity. onViewCreated seeds the picker from the last date stored under dateControlTag when
 * saving is enabled, and otherwise from dateControl or the current time. It then applies any
 * stored period bounds and restyles the year header. A day tapped within the shown year is sent in
 * milliseconds to the listener given to setListner, is optionally stored as the last date, and the
 * dialog closes.
 */
package ru.taltavia.faktura.multibank.ui.dialog.calendar

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import java.util.Calendar
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.forms.DateControl

open class CalendarDialog : DialogFragment(), DatePicker.OnDateChangedListener {

	/**
	 * onDateChanged invokes this, so setListner must run before the user picks a day or the
	 * lateinit access throws.
	 */
	private lateinit var listner: ((Long) -> Unit)

	// Set while the picker is changed from code, so onDateChanged ignores those updates
	protected var isNowSetDats = false

	/**
	 * The resource name, type and package passed to Resources.getIdentifier to find the platform
	 * year header inside the picker.
	 */
	private val YEAR_NAME_ID = "date_picker_header_year"

	private val ID = "id"

	private val ANDROID = "android"

	var dateControlTag: String? = null

	var dateControl: DateControl? = null

	private var lastYear = 0

	private var isSaveAndLoadLastDate = true

	fun setIsSaveAndLoadLastDate(isSave: Boolean) {
		isSaveAndLoadLastDate = isSave
	}

	protected lateinit var mViewModel: CalendarViewModel

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		// With activity scope, every dialog in the same activity shares these stored dates; the !!
		// throws if the fragment is detached.
		mViewModel = activity?.let {
			ViewModelProviders.of(it).get(CalendarViewModel::class.java)
		}!!
		return inflater.inflate(R.layout.dialog_calendar, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)


		val now = dateControl?.getDate() ?: Calendar.getInstance()

		lastYear = now.get(Calendar.YEAR)

		val date = mViewModel.getLastDate(dateControlTag)
		// lastYear follows the restored year, so the first day tapped in it counts as a pick.
		if (date != null && isSaveAndLoadLastDate) {
			lastYear = date.year
			requireView().findViewById<DatePicker>(R.id.date_picker).init(date.year, date.mounth, date.day, this)
		} else {
			requireView().findViewById<DatePicker>(R.id.date_picker).init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), this)
		}

		val periodDate = mViewModel.getPeriodDate(dateControlTag)
		if (periodDate != null && periodDate.isCorrectPeriod()) {
			isNowSetDats = true
			val datePicker = requireView().findViewById<DatePicker>(R.id.date_picker)
			datePicker.minDate = periodDate.getMinDate()
			datePicker.maxDate = periodDate.getMaxDate()
			isNowSetDats = false
		}

		changeYearSize()
	}

	// Restyles the platform year header of the DatePicker, if present
	private fun changeYearSize() {
		val yearPicker: TextView? = requireView().findViewById<DatePicker>(R.id.date_picker)
				.findViewById(Resources.getSystem().getIdentifier(YEAR_NAME_ID, ID, ANDROID))
		yearPicker?.let { picker ->
			picker.textSize = resources.getDimension(R.dimen.text_date_piker)
			(picker.layoutParams as LinearLayout.LayoutParams).let { params ->
				params.bottomMargin = resources.getDimension(R.dimen.margin_date_piker).toInt()
				params.topMargin = resources.getDimension(R.dimen.margin_date_piker).toInt()
				picker.layoutParams = params
			}
			picker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edite, 0)
		}
	}


	override fun onDateChanged(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
		if (isNowSetDats) {
			return
		}
		// Switching years also fires this callback: with lastYear Y and the user choosing Y+1,
		// only lastYear changes and the dialog stays open until a day in Y+1 is tapped.
		if (lastYear != year) {
			lastYear = year
			return
		}
		dateControlTag?.let {
			if (isSaveAndLoadLastDate) {
				mViewModel.setLastDate(it, year, month, dayOfMonth)
			}
		}
		// Only the year, month and day are replaced, so the reported milliseconds keep the current
		// time of day.
		val calendar = Calendar.getInstance()
		calendar.set(year, month, dayOfMonth)
		listner.invoke(calendar.timeInMillis)

		dismiss()
	}

	fun setListner(listner: (Long) -> Unit) {
		this.listner = listner
	}
}
