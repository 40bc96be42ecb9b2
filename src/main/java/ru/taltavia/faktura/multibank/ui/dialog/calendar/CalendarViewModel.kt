/*
 * Keeps per-tag calendar choices in a ViewModel so they outlive configuration changes of the
 * owning screen. Each tag maps to the last picked year, month and day, and to an allowed start–end
 * range in milliseconds, held in two separate maps. Setting a tag again replaces its earlier
 * value, and a null tag reads as null.
 */
package ru.taltavia.faktura.multibank.ui.dialog.calendar

import androidx.lifecycle.ViewModel

class CalendarViewModel : ViewModel() {

    class LastDate(val year: Int, val mounth: Int, val day: Int)

    class PeriodDate(private val startMs: Long, private val endMs: Long) {
        /**
         * Equal start and end count as a valid period.
         */
        fun isCorrectPeriod(): Boolean = startMs <= endMs

        fun getMinDate(): Long = startMs

        fun getMaxDate(): Long = endMs
    }

    private val lastDates = HashMap<String, LastDate>()

    private val periods = HashMap<String, PeriodDate>()

    fun getLastDate(tag: String?): LastDate? = tag?.let { lastDates[it] }

    fun setLastDate(tag: String, year: Int, month: Int, day: Int) {
        lastDates[tag] = LastDate(year, month, day)
    }

    fun getPeriodDate(tag: String?): PeriodDate? = tag?.let { periods[it] }

    fun setPeriodDate(tag: String, start: Long, end: Long) {
        periods[tag] = PeriodDate(start, end)
    }
}
