/*
 * Turns the calendar dialog into a range picker in which day picks alternate between filling the
 * start and the end, tracked by isStart, while startMs and endMs hold the choices or null.
 * setPeriod must run before the view is created, because onViewCreated reads the lateinit
 * controlTag, and setListener must run before OK is pressed. onViewCreated stores the default
 * bounds in the shared view model and wires the buttons and labels. It calls the base
 * onViewCreated last, which initializes the picker and registers this class as its date listener.
 */
package ru.taltavia.faktura.multibank.ui.dialog.calendar

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import java.util.Calendar
import java.util.Date
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.util.PeriodUtils
import ru.taltavia.faktura.multibank.util.TimeUtils

class PeriodDialog : CalendarDialog() {

	companion object {
		const val WITHOUT_DATE: Long = 0
		/**
		 * These are the default picker bounds; onViewCreated also compares against them to tell
		 * whether setPeriod supplied both bounds.
		 */
		const val MAX_NUL_PERIOD_VALUE: Long = 2208962243745

		const val MIN_NUL_PERIOD_VALUE: Long = -2208961660251
	}

	private val DELAY: Long = 300

	private var defStartMs = MIN_NUL_PERIOD_VALUE

	private var defEndMs = MAX_NUL_PERIOD_VALUE

	/**
	 * Captured once, when the dialog object is created; clearing the range and tapping the end
	 * label cap maxDate here.
	 */
	private var CURENT_DATE: Long = Calendar.getInstance().time.time

	private var FUTURE_DATE = CURENT_DATE * 2

	private var isUpdate = false

	private var isNeedSetValue = false

	private var startMs: Long? = null

	private var endMs: Long? = null


	private var isStart = true

	private lateinit var controlTag: String

	fun setListener(onDateSetListener: OnDateSetListener) {
		listener = onDateSetListener
	}

	/**
	 * The defaults change only when both arguments are non-null; for example, setPeriod(0, 0, tag)
	 * keeps defStartMs at MIN_NUL_PERIOD_VALUE and sets defEndMs to FUTURE_DATE, so no labels are
	 * pre-filled.
	 */
	fun setPeriod(startMs: Long?, endMs: Long?, controlTag: String, isNeedSetValue: Boolean = false) {

		if (startMs != null && endMs != null) {
			defStartMs = if (startMs != WITHOUT_DATE) {
				startMs
			} else {
				defStartMs
			}
			defEndMs = if (endMs != WITHOUT_DATE) {
				endMs
			} else {
				FUTURE_DATE
			}
		}

		this.controlTag = controlTag
		this.isNeedSetValue = isNeedSetValue
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		mViewModel = activity?.let {
			ViewModelProviders.of(it).get(CalendarViewModel::class.java)
		}!!

		return inflater.inflate(R.layout.dialog_period, container, false)
	}


	private lateinit var listener: OnDateSetListener

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Stores the defaults under controlTag only when nothing is stored yet, so the first
		// bounds given for a tag persist in the activity-scoped view model.
		getPeriodDate()
		val datePicker = requireView().findViewById<DatePicker>(R.id.date_picker)

		datePicker.minDate = defStartMs
		datePicker.maxDate = defEndMs

		// Both labels are pre-filled only when the caller supplied both bounds and asked for it.
		if (isNeedSetValue && defStartMs != MIN_NUL_PERIOD_VALUE && defEndMs != MAX_NUL_PERIOD_VALUE) {
			startMs = defStartMs
			endMs = defEndMs
			requireView().findViewById<TextView>(R.id.text_start).text = TimeUtils.formatDate(Date(startMs!!))
			requireView().findViewById<TextView>(R.id.text_end).text = TimeUtils.formatDate(Date(endMs!!))
		}

		requireView().findViewById<TextView>(R.id.button_ok_period).setOnClickListener {
			// If either side is unset, the inner or outer let yields null, so run reports (null,
			// 0, 0); only a full range gets a name from PeriodUtils.
			startMs?.let { stMs ->
				endMs?.let { enMs ->
					val start = Calendar.getInstance()
					start.time = Date(stMs)
					val end = Calendar.getInstance()
					end.time = Date(enMs)

					listener.onDateSet(PeriodUtils.getNameForPeriod(context, false, start, end), stMs, enMs)
				}
			} ?: run {
				listener.onDateSet(null, 0, 0)
			}

			dismiss()
		}
		requireView().findViewById<TextView>(R.id.button_clear_period).setOnClickListener {
			startMs = null
			endMs = null

			requireView().findViewById<TextView>(R.id.text_start).setText(R.string.period_start)
			requireView().findViewById<TextView>(R.id.text_end).setText(R.string.period_end)

			isStart = true
			requireView().findViewById<TextView>(R.id.text_start).setTextColor(resources.getColor(R.color.logo_btn_bg))
			requireView().findViewById<TextView>(R.id.text_end).setTextColor(resources.getColor(R.color.logo_btn_bg_disable))

			val datePicker = requireView().findViewById<DatePicker>(R.id.date_picker)
			datePicker.maxDate = CURENT_DATE
			datePicker.minDate = MIN_NUL_PERIOD_VALUE
			datePicker.invalidate()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				datePicker.invalidateOutline()
			}
		}

		// setStartTime also triggers this through performClick; it drops the start, makes start
		// the active side and lifts minDate so an earlier day can be picked.
		requireView().findViewById<TextView>(R.id.text_start).setOnClickListener {
			requireView().findViewById<TextView>(R.id.text_start).setTextColor(resources.getColor(R.color.logo_btn_bg))
			requireView().findViewById<TextView>(R.id.text_end).setTextColor(resources.getColor(R.color.logo_btn_bg_disable))
			isStart = true
			startMs = null
			val datePicker = requireView().findViewById<DatePicker>(R.id.date_picker)
			datePicker.minDate = MIN_NUL_PERIOD_VALUE
			datePicker.invalidate()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				datePicker.invalidateOutline()
			}
		}

		// Drops the end, makes end the active side and caps maxDate at CURENT_DATE; setEndTime
		// triggers this through performClick.
		requireView().findViewById<TextView>(R.id.text_end).setOnClickListener {
			requireView().findViewById<TextView>(R.id.text_start).setTextColor(resources.getColor(R.color.logo_btn_bg_disable))
			requireView().findViewById<TextView>(R.id.text_end).setTextColor(resources.getColor(R.color.logo_btn_bg))
			isStart = false
			endMs = null
			val datePicker = requireView().findViewById<DatePicker>(R.id.date_picker)
			datePicker.maxDate = CURENT_DATE
			datePicker.invalidate()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				datePicker.invalidateOutline()
			}
		}

		super.onViewCreated(view, savedInstanceState)
	}

	private fun getPeriodDate() {
		if (mViewModel.getPeriodDate(controlTag) == null) {
			mViewModel.setPeriodDate(controlTag, defStartMs, defEndMs)
		}
	}

	override fun onDateChanged(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
		if (isNowSetDats || isUpdate) {
			return
		}

		// Raised while this method runs, so any date callback caused by the label clicks and bound
		// changes below is ignored.
		isNowSetDats = true

		val calendar = Calendar.getInstance()
		calendar.set(year, month, dayOfMonth)

		if (isStart) {
			val end = endMs
			// A start later than the chosen end first clears the end through its tap handler and
			// resets the end label.
			if (end != null && calendar.time.time > end) {
				requireView().findViewById<TextView>(R.id.text_end).performClick()
				requireView().findViewById<TextView>(R.id.text_end).setText(R.string.period_end)
			}
			setStartTime(calendar.time.time, TimeUtils.formatDate(calendar.time))
			isStart = false
		} else {
			setEndTime(calendar.time.time, TimeUtils.formatDate(calendar.time))
			// Re-applies the existing start and its label text, which re-runs the start tap
			// handler and then restores startMs and minDate; the next pick fills the start again.
			setStartTime(startMs, requireView().findViewById<TextView>(R.id.text_start).text.toString())
			isStart = true
		}

		val datePicker = requireView().findViewById<DatePicker>(R.id.date_picker)
		datePicker.invalidate()
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			datePicker.invalidateOutline()
		}

		isNowSetDats = false
	}

	/**
	 * Moves the picker to day 1 of the given month after DELAY milliseconds, posted on the calling
	 * thread's looper; isUpdate stays true until that posted jump runs.
	 */
	fun updateDate(calendar: Calendar?) {
		isUpdate = true
		if (calendar != null) {
			Handler().postDelayed({
				requireView().findViewById<DatePicker>(R.id.date_picker).updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1)
				isUpdate = false
			}, DELAY)
		}
	}

	/**
	 * performClick first runs the start tap handler, which clears startMs and resets minDate; the
	 * given value then overwrites startMs and, when non-null, becomes the new minDate.
	 */
	private fun setStartTime(startMs: Long?, start: String) {
		requireView().findViewById<TextView>(R.id.text_start).performClick()
		this.startMs = startMs
		requireView().findViewById<TextView>(R.id.text_start).text = start
		requireView().findViewById<TextView>(R.id.text_start).setTextColor(resources.getColor(R.color.logo_btn_bg_disable))
		requireView().findViewById<TextView>(R.id.text_end).setTextColor(resources.getColor(R.color.logo_btn_bg))

		if (this.startMs != null) {
			val datePicker = requireView().findViewById<DatePicker>(R.id.date_picker)
			datePicker.minDate = this.startMs!!
		}
	}

	/**
	 * Follows the same pattern for the end: the tap handler clears endMs and caps maxDate at
	 * CURENT_DATE, and the picked day then becomes maxDate.
	 */
	private fun setEndTime(endMs: Long, end: String) {
		requireView().findViewById<TextView>(R.id.text_end).performClick()
		this.endMs = endMs
		requireView().findViewById<TextView>(R.id.text_end).text = end
		if (this@PeriodDialog.endMs != null) {
			requireView().findViewById<DatePicker>(R.id.date_picker).maxDate = this@PeriodDialog.endMs!!
		}
	}

	/**
	 * name is null and both times are 0 when the range is incomplete.
	 */
	interface OnDateSetListener {
		fun onDateSet(name: String?, startMs: Long, endMs: Long)
	}
}
