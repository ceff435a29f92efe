/*
 * Sets up a battery-usage screen with two charts (a main chart and a day chart), their percentage
 * axis labels, a "show all" control and a scrolling app list. onViewCreated converts fixed design
 * sizes to pixels through BatteryUtils.scaleToScreen, then sizes the charts, guidelines, spacers
 * and labels before any data arrives. An activity-scoped HistoryViewModel supplies every data
 * stream. Each stream is observed with viewLifecycleOwner, and chart taps, list taps and LiveData
 * updates are routed through ChartNodeCallbacks objects that receive this fragment and an integer
 * mode.
 */
package app.batteryusage

import app.accelerate.util.BatteryUtils
import app.batteryusage.ui.BatteryUsageAdapter
import app.battery.usage.HistoryViewModel
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motorola.melrinia.R
import com.motorola.melrinia.widget.chart.ChartView
import java.text.NumberFormat
import java.util.Locale

class BatteryUsageFragment2 : Fragment() {

  /**
   * Scoped to the host activity, so the same instance and its state outlive this fragment's view
   * and are shared with other fragments of that activity.
   */
  internal val viewModel: HistoryViewModel by activityViewModels()

  /**
   * These lateinit views are assigned only in onViewCreated, and reading one before that throws
   * UninitializedPropertyAccessException; the internal ones are visible to other code in the
   * module.
   */
  internal lateinit var daySelectLayout: View
  internal lateinit var mTvTopLevel: TextView
  internal lateinit var mTvHalfLevel: TextView
  internal lateinit var mTvBottomLevel: TextView
  private lateinit var mTvDayTopLevel: TextView
  private lateinit var mTvDayHalfLevel: TextView
  private lateinit var mTvDayBottomLevel: TextView
  internal lateinit var mChartView: ChartView
  private lateinit var mRecycleView: RecyclerView
  internal lateinit var mShowAll: TextView
  internal lateinit var mDayChartView: ChartView

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_battery_usage2, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The fragment instance can outlive its view, so cached entries are dropped together with the
    // view hierarchy.
    itemCache.clear()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val topGuideline = view.findViewById<View>(R.id.top_percentage_line)
    val bottomGuideline = view.findViewById<View>(R.id.bottom_percentage_line)

    // Both guidelines get the same scaled height (208) as the two charts below, so their heights
    // match at any screen scale.
    topGuideline.layoutParams.height = BatteryUtils.scaleToScreen(requireContext(), 208)
    bottomGuideline.layoutParams.height = BatteryUtils.scaleToScreen(requireContext(), 208)

    mTvTopLevel = view.findViewById(R.id.tv_top_level)
    mTvHalfLevel = view.findViewById(R.id.tv_half_level)
    mTvBottomLevel = view.findViewById(R.id.tv_bottom_level)

    mTvDayTopLevel = view.findViewById(R.id.tv_day_top_level)
    mTvDayHalfLevel = view.findViewById(R.id.tv_day_half_level)
    mTvDayBottomLevel = view.findViewById(R.id.tv_day_bottom_level)

    mDayChartView = view.findViewById(R.id.day_chart_view)
    mChartView = view.findViewById(R.id.chart_view)

    val chartTip = view.findViewById<TextView>(R.id.battery_usage_chart_tip)
    // A null family means the default font, and weight 800 requests extra-bold.
    chartTip.typeface = Typeface.create(null, 800, false)

    val chartLabelString = requireActivity().getString(R.string.battery_usage_percent2)
    val numberFormat = NumberFormat.getInstance(Locale.getDefault())

    // chartLabelString takes one argument; the number is first formatted for the default locale,
    // so 100 uses the locale's digits.
    mTvTopLevel.text = String.format(chartLabelString, numberFormat.format(100))
    mTvHalfLevel.text = String.format(chartLabelString, numberFormat.format(50))
    mTvBottomLevel.text = String.format(chartLabelString, numberFormat.format(50))

    mChartView.layoutParams.width = BatteryUtils.scaleToScreen(requireContext(), 308)
    mChartView.layoutParams.height = BatteryUtils.scaleToScreen(requireContext(), 208)

    mDayChartView.layoutParams.width = BatteryUtils.scaleToScreen(requireContext(), 308)
    mDayChartView.layoutParams.height = BatteryUtils.scaleToScreen(requireContext(), 208)

    val topGuidelineHeight = BatteryUtils.scaleToScreen(requireContext(), 40)
    val bottomGuidelineHeight = BatteryUtils.scaleToScreen(requireContext(), 32)
    // lineHeight is read here, before setTextSize further down, so it reflects the text size from
    // the layout. For example, a scaled height of 40px and a 16px line gives 40 - 8 = 32px.
    chartTip.maxHeight = topGuidelineHeight - (mTvTopLevel.lineHeight / 2)

    val topSpace = view.findViewById<View>(R.id.top_space)
    val bottomSpace = view.findViewById<View>(R.id.bottom_space)
    val dayTopSpace = view.findViewById<View>(R.id.day_top_space)
    val dayBottomSpace = view.findViewById<View>(R.id.day_bottom_space)

    // The day spacers are shortened by half a label line, the same as the tip. Both use the main
    // chart's label line heights.
    dayTopSpace.layoutParams.height = topGuidelineHeight - (mTvTopLevel.lineHeight / 2)
    dayBottomSpace.layoutParams.height = bottomGuidelineHeight - (mTvBottomLevel.lineHeight / 2)

    val dayHalfGuideline = view.findViewById<View>(R.id.day_half_percentage_line)

    // The size is already in pixels, so COMPLEX_UNIT_PX keeps the text from being scaled a second
    // time by density.
    val textSize = BatteryUtils.scaleToScreen(requireContext(), 12).toFloat()

    mTvTopLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    mTvHalfLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    mTvBottomLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

    mTvDayTopLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    mTvDayHalfLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    mTvDayBottomLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

    mTvDayTopLevel.text = String.format(chartLabelString, numberFormat.format(100))
    mTvDayHalfLevel.text = String.format(chartLabelString, numberFormat.format(50))

    mTvBottomLevel.text = String.format(chartLabelString, numberFormat.format(0))
    mTvBottomLevel.text = String.format(chartLabelString, numberFormat.format(0))
    mTvDayBottomLevel.text = String.format(chartLabelString, numberFormat.format(0))

    mShowAll = view.findViewById(R.id.btn_show_all)
    // Weight 700 is bold on the default family.
    mShowAll.typeface = Typeface.create(null, 700, false)

    daySelectLayout = view.findViewById(R.id.layout_select_day)

    mRecycleView = view.findViewById(R.id.recycler_view)

    mRecycleView.layoutManager = LinearLayoutManager(requireContext())
    mRecycleView.adapter = adapter

    // A tapped app opens its details on the 14-day tab.
    adapter.setListener(ChartNodeCallbacks(this, 0))

    // "Show all" restores the whole 14 days.
    mShowAll.setOnClickListener(ActionClickListener(1, this))

    // The mode of each ChartNodeCallbacks picks the view it updates.
    viewModel.itemsLiveData.observe(viewLifecycleOwner, ChartNodeCallbacks(this, 2))

    // Mode 0 is shared with the list listener, while the day chart uses mode 1, so the two charts
    // take different paths.
    mChartView.setChartCheckListener(ChartNodeCallbacks(this, 0))

    viewModel.statusLiveData.observe(viewLifecycleOwner, ChartNodeCallbacks(this, 5))

    viewModel.clearLiveData.observe(viewLifecycleOwner, ChartNodeCallbacks(this, 6))

    viewModel.summaryLiveData.observe(viewLifecycleOwner, ChartNodeCallbacks(this, 7))

    viewModel.filteredLiveData.observe(viewLifecycleOwner, ChartNodeCallbacks(this, 3))

    mDayChartView.setChartCheckListener(ChartNodeCallbacks(this, 1))

    viewModel.batteryLevelLiveData.observe(viewLifecycleOwner) { list ->
      PercentLabelUpdater(this, chartLabelString, numberFormat, topSpace, topGuidelineHeight, bottomSpace, bottomGuidelineHeight, dayHalfGuideline).onChanged(list)

      // After the updater has run, the day axis labels are reset to 100, 50 and 0. Each
      // buildString holds a single append, so the text equals the formatted string.
      mTvDayTopLevel.text = buildString {
        append(String.format(chartLabelString, numberFormat.format(100)))
      }

      mTvDayHalfLevel.text = buildString {
        append(String.format(chartLabelString, numberFormat.format(50)))
      }

      mTvDayBottomLevel.text = buildString {
        append(String.format(chartLabelString, numberFormat.format(0)))
      }
    }
  }

  /**
   * lifecycleScope follows the fragment rather than its view, and the adapter is created with the
   * fragment, so one adapter serves every recreated view.
   */
  internal val adapter = BatteryUsageAdapter(lifecycleScope)

  /**
   * Keys and values are untyped; this map is emptied in onDestroyView.
   */
  private val itemCache = mutableMapOf<Any, Any>()
}
