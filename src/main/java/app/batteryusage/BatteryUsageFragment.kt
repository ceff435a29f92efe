/*
 * Shows a battery usage chart with 0, 50 and 100 percent axis labels above a list of usage
 * entries. onViewCreated looks up the views, scales design sizes to the screen through
 * BatteryUtils, sets fonts and labels, then wires the listeners. Data arrives from a
 * HistoryViewModel shared at activity scope. UsageChartListener instances with codes 2 to 4
 * observe its LiveData and update the views. ActionClickListener code 0 handles the show-all
 * button.
 */
package app.batteryusage

import android.graphics.Typeface
import android.icu.text.NumberFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.util.BatteryUtils
import app.battery.usage.HistoryViewModel
import app.batteryusage.ui.BatteryUsageAdapter
import com.motorola.melrinia.R
import com.motorola.melrinia.widget.chart.ChartView
import java.util.Locale

class BatteryUsageFragment : Fragment() {
    /**
     * These are internal so the listener classes can reach them; they are set only in
     * onViewCreated, and reading one earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var mChartView: ChartView
    internal lateinit var mRecycleView: RecyclerView
    internal lateinit var mTvMax: TextView
    internal lateinit var mTvMiddle: TextView
    internal lateinit var mTvMin: TextView
    internal lateinit var mShowAll: TextView

    /**
     * The view model comes from the activity's store, factory and creation extras, so every
     * fragment of the same activity gets the same instance and its LiveData.
     */
    internal val viewModel: HistoryViewModel by createViewModelLazy(
        HistoryViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelCreationExtras },
        { requireActivity().defaultViewModelProviderFactory })
    /**
     * Built once per fragment instance with the fragment's lifecycleScope, so it outlives a
     * recreated view and is attached again to the new RecyclerView.
     */
    internal val adapter = BatteryUsageAdapter(lifecycleScope)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_battery_usage, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mChartView = view.findViewById(R.id.chart_view)
        val chartContainer = view.findViewById<View>(R.id.chart_container)
        // The chart gets a width scaled from 308 and a height scaled from 208; the chart container
        // gets that same height.
        BatteryUtils.scaleToScreen(requireContext(), 308).let {
            mChartView.layoutParams.width = it
        }
        BatteryUtils.scaleToScreen(requireContext(), 208).let {
            mChartView.layoutParams.height = it
            chartContainer.layoutParams.height = it
        }

        mShowAll = view.findViewById(R.id.btn_show_all)
        mRecycleView = view.findViewById(R.id.recycler_view)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        mRecycleView.layoutManager = linearLayoutManager

        mTvMax = view.findViewById(R.id.tv_level_max)
        mTvMiddle = view.findViewById(R.id.tv_level_middle)
        mTvMin = view.findViewById(R.id.tv_level_min)
        // The scaled value is applied as raw pixels with COMPLEX_UNIT_PX, so the system does not
        // scale it again.
        val axisTextSize = BatteryUtils.scaleToScreen(requireContext(), 12).toFloat()
        mTvMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, axisTextSize)
        mTvMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, axisTextSize)
        mTvMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, axisTextSize)

        val topTextView = view.findViewById<android.widget.TextView>(R.id.top_text)
        // Typeface.create with a null family and weights 800 and 700 gives bold variants of the
        // default family, not italic.
        topTextView.setTypeface(Typeface.create(null, 800, false))
        mShowAll?.setTypeface(Typeface.create(null, 700, false))

        // The format string takes one argument, filled in with 0, 50 and 100 formatted by
        // NumberFormat for the default locale.
        val axisText = requireActivity().getString(R.string.battery_usage_percent2)
        val numberFormat = NumberFormat.getInstance(Locale.getDefault())
        mTvMin?.text = String.format(axisText, numberFormat.format(0L))
        mTvMiddle?.text = String.format(axisText, numberFormat.format(50L))
        mTvMax?.text = String.format(axisText, numberFormat.format(100L))

        val chartHeight = BatteryUtils.scaleToScreen(requireContext(), 40)
        val containerHeight = BatteryUtils.scaleToScreen(requireContext(), 32)
        // lineHeight is read after setTextSize, so it reflects the new size; for example, if 40
        // scales to 120 px and the label line height is 36, maxHeight becomes 102.
        topTextView.maxHeight = chartHeight - mTvMax.lineHeight / 2
        val chartTopDivider = view.findViewById<View>(R.id.chart_top_divider)
        // The top divider gets the full scaled 40 height, while the bottom divider below is
        // shortened by half the max label's line height.
        chartTopDivider.layoutParams.height = chartHeight

        val chartBottomDivider = view.findViewById<View>(R.id.chart_bottom_divider)
        val chartBottomContainer = view.findViewById<View>(R.id.chart_bottom_container)
        chartBottomDivider.layoutParams.height = chartHeight - mTvMax.lineHeight / 2
        // The bottom container uses the scaled 32 height minus half the min label's line height.
        chartBottomContainer.layoutParams.height = containerHeight - mTvMin.lineHeight / 2

        mRecycleView?.adapter = adapter
        // The integer picks the listener's role: 0 for list items, 1 for chart checks, and 2 to 4
        // for the three LiveData observers.
        adapter.setListener(UsageChartListener(this, 0))

        // Code 0 makes ActionClickListener cast its target to BatteryUsageFragment, which matches
        // this.
        mShowAll.setOnClickListener(ActionClickListener(0, this))
        mChartView.setChartCheckListener(UsageChartListener(this, 1))
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not collect duplicate observers.
        viewModel.initialLiveData.observe(
            viewLifecycleOwner,
            UsageChartListener(this, 2))
        viewModel.detailLiveData.observe(
            viewLifecycleOwner,
            UsageChartListener(this, 3))
        viewModel.resultLiveData.observe(
            viewLifecycleOwner,
            UsageChartListener(this, 4))
    }
}
