/*
 * Binds one of four list kinds, fixed per adapter instance by viewType: app battery-usage rows
 * (0), background-app option rows (1), background-setting rows (2) and dated background records
 * with header rows (3). The rows for every mode are kept in items, while context and extra are
 * reused per mode: extra carries a coroutine scope in mode 0 and a search string in modes 1 and 2,
 * and context supplies the Context for reason strings in mode 3. onCreateViewHolder picks the
 * layout from the mode, and in mode 3 from the row type that getItemViewType derives from each
 * record's beanType. Clicks go to listener objects that receive this adapter together with the
 * bound item or position.
 */
package app.batteryusage.ui

import android.content.Context
import android.graphics.Typeface
import android.icu.text.NumberFormat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import app.click.ActionClickListener
import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.R
import z2.AppBatteryUsage
import z2.BackgroundSettingBean
import z2.SmartBackgroundRecord
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Adapter for RecyclerView to show battery usage (mode 0), background app options (mode 1),
 * background settings (mode 2) or background records (mode 3).
 */
class BatteryUsageAdapter(val viewType: Int) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  // Data to show in the RecyclerView
  @JvmField var items: List<Any?>? = null
  // Used for the reason texts of background records
  @JvmField var context: Any? = null
  // Coroutine scope in mode 0, search filter in modes 1 and 2
  @JvmField var extra: Any? = null

  /**
   * Secondary constructor for mode 0; onBindViewHolder launches icon and label loading in this
   * scope, so without it no loading is started for rows lacking a cached icon.
   */
  constructor(scope: LifecycleCoroutineScope) : this(0) {
    this.extra = scope
  }

  /**
   * The listener is kept in context; mode 3 later casts that field to Context to resolve reason
   * strings, so there it has to be a Context whenever a reason applies.
   */
  fun setListener(listener: Any?) {
    context = listener
  }

  /**
   * Every mode counts items and reports 0 when it is null; mode 2 also requires items to be an
   * ArrayList because of the cast.
   */
  override fun getItemCount(): Int {
    return when (viewType) {
        0 -> {
          if (items != null) (items as List<Any?>).size else 0
        }
        1,3 -> {
          if (items != null) (items as List<Any?>).size else 0
        }
        2 -> {
          if (items != null) (items as ArrayList<Any?>).size else 0
        }
        else -> items?.size ?: 0
    }
  }

  /**
   * In modes 0 to 2 the layout follows the adapter mode alone; the viewType parameter only matters
   * in mode 3, where it is the row type from getItemViewType.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (this.viewType) {
      0 -> {
        var layoutView = LayoutInflater.from(parent.context).inflate(R.layout.battery_item, parent, false)
        BatteryUsageViewHolder(layoutView)
      }

      1 -> {
        var layoutView = LayoutInflater.from(parent.context).inflate(R.layout.dgmc_item_app, parent, false)
        ContentViewHolder(layoutView).also {
          it.iconView = layoutView.findViewById(R.id.iv_icon)
          it.labelView = layoutView.findViewById(R.id.tv_label)
          it.contentView = layoutView.findViewById(R.id.tv_content)
        }
      }

      2 -> {
        var layoutView = LayoutInflater.from(parent.context).inflate(R.layout.dgmc_item_setting, parent, false)
        SettingViewHolder(layoutView).also {
          it.iconView = layoutView.findViewById(R.id.iv_icon)
          it.labelView = layoutView.findViewById(R.id.tv_label)
          it.settingsView = layoutView.findViewById(R.id.iv_settings)
        }
      }

      else -> {
        // Here viewType is the parameter, not the adapter mode: 1 builds a date header and
        // anything else a record row. Both inflate without a parent, so the root layout params in
        // the XML are not applied against the RecyclerView.
        val holder: RecyclerView.ViewHolder
        // view type 1 is a header row
        if (viewType == 1) {
          val parentView = LayoutInflater.from(parent.context).inflate(R.layout.background_item_title, null)
          holder = HeaderViewHolder(parentView).also {
            it.textView = parentView.findViewById(R.id.header_title)
          }
        } else {
          val parentView = LayoutInflater.from(parent.context).inflate(R.layout.alarm_item_row, null)
          holder = RecordViewHolder(parentView).also {
            it.iconView = parentView.findViewById(R.id.record_icon)
            it.actionView = parentView.findViewById(R.id.action)
            it.titleView = parentView.findViewById(R.id.record_title)
            it.timeView = parentView.findViewById(R.id.time)
            it.reasonView = parentView.findViewById(R.id.reason)
            it.dividerView = parentView.findViewById(R.id.divider)
            it.container = parentView.findViewById(R.id.layout_nav)
          }
        }

        holder
      }
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (viewType){
      0 -> {
        var viewHolder: BatteryUsageViewHolder = holder as BatteryUsageViewHolder;
        // Null entries in items leave the row unbound.
        val usage = items?.get(position) as AppBatteryUsage?
        if (usage != null) {
          val itemView = viewHolder.itemView
          // The tag records which usage this view currently shows; the background load compares
          // against it before writing.
          itemView.tag = items?.get(position) as AppBatteryUsage?
          if (usage.icon != null ) {
            viewHolder.iconView.setImageBitmap(usage.icon);
            viewHolder.labelView.text = usage.label
          } else{
            // With no cached icon, icon and label are loaded on the IO dispatcher and applied on
            // Main; a null scope means nothing is loaded.
            val scope = extra as LifecycleCoroutineScope?
            scope?.launch(Dispatchers.IO) {
              try {
                // load icon
                val icon = BatteryUtils.getPackageIcon(usage)
                val label = BatteryUtils.getPackageLabel(usage)
                launch(Dispatchers.Main) {
                  // Only apply if the holder still shows this item
                  if (itemView.tag == usage) {
                    viewHolder.iconView.setImageBitmap(icon)
                    viewHolder.labelView.text = label
                    // Caching them in usage lets later binds of the same item take the synchronous
                    // branch above.
                    usage.icon = icon
                    usage.label = label
                  }
                  itemView.isClickable = !(usage.hidden)
                }
              } catch (e: Exception) {
                // Load failures are only logged; the row keeps whatever icon and label it already
                // had.
                SmartLog.e(TAG, e.message)
              }
            }
          }
          // System entries show a dash instead of a percentage.
          if (usage.system == true) {
            viewHolder.percentView.text = "-"
          } else {
            var format = itemView.context.resources.getString(R.string.accelerate_battery_percentage)
            // Share of device consumption in percent, e.g. consume 3 of deviceConsume 200 gives
            // 1.5, shown as 1 through toInt; 1 of 200 gives 0.5 and takes the less-than branch.
            val percent = usage.consume * 100 / usage.deviceConsume
            if (percent > 1.0) {
              viewHolder.percentView.text = String.format(format, percent.toInt())
            } else {
              // At or below one percent the text is the less-than string filled with the locale's
              // rendering of the number 1.
              format = NumberFormat.getInstance(Locale.getDefault())
                .format(1L)
              viewHolder.percentView.text = String.format(itemView.context.getString(R.string.accelerate_less_than_percent_usage), format)
            }
          }
          // The click hands the adapter, the usage and code 1 to ActionClickListener; hidden
          // usages are made non-clickable.
          itemView.setOnClickListener(ActionClickListener(this, usage, 1))
          itemView.isClickable = !(usage.hidden)
        }
      }
      1 -> {
        var itemView = holder as ContentViewHolder;
        var context = itemView.itemView.context
        var app = items?.get(position) as BackgroundSettingBean?
        if (app != null) {
          var value = app.icon
          itemView.iconView.setImageBitmap(value)
          // A non-null extra is the current search text, whose matches in the label get
          // highlighted.
          var filterList = extra as String?

          if (filterList != null) {
            val label = app.label
            val span = SpannableString(label)
            // quote makes the search text literal, so dots or brackets match themselves; both
            // sides are lowercased with the default locale so matching ignores case, while spans
            // go on the original label at the same offsets, e.g. search "ma" in "Maps Mail" marks
            // 0 to 2 and 5 to 7.
            val pattern = Pattern.compile(Pattern.quote(filterList.lowercase(Locale.getDefault())))
            val matcher = pattern.matcher(SpannableString(label!!.lowercase(Locale.getDefault())))
            while (matcher.find()) {
              // Set the span to start and end positions of the match
              val start = matcher.start()
              val end = matcher.end()
              // Set the search term text color
              span.setSpan(ForegroundColorSpan(context.getColor(R.color.blue)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
              // Set the search term as bold
              span.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            itemView.labelView.text = span
          } else {
            itemView.labelView.text = app.label
          }

          var typeArray =
            context.resources.getStringArray(R.array.smartbackground_option_entries)
          // Maps the bean type to an option entry index: type 0 shows entry 2, type 2 shows entry
          // 1, and every other type, such as 1 or -1, shows entry 0.
          val text = typeArray[when (app.type) {
            0 -> 2
            2 -> 1
            else -> 0
          }]
          itemView.contentView.text = text
          itemView.iconView.setImageBitmap(app.icon)
          // Passes the bean with code 2, where usage rows pass code 1.
          itemView.itemView.setOnClickListener(ActionClickListener(this, app, 2))
        }
      }

      2 -> {
        var holder = holder as SettingViewHolder;
        // Mode 2 reads items as an ArrayList, matching getItemCount.
        var bindData = items as ArrayList<Any?>?;
        val app = bindData?.get(position) as BackgroundSettingBean?
        if (app != null){
          val itemView = holder.itemView
          val context = itemView.context
          var value = app.icon
          holder.iconView.setImageBitmap(value)
          var label = app.label
          var filterList = extra as String?
          if (filterList != null) {
            val span = SpannableString(label)
            // Same literal, case-insensitive highlighting as mode 1; the label must be non-null
            // whenever a search text is set.
            val pattern = Pattern.compile(Pattern.quote(filterList.lowercase(Locale.getDefault())))
            val matcher = pattern.matcher(SpannableString(label!!.lowercase(Locale.getDefault())))

            while (matcher.find()) {
              // Set the span to start and end positions of the match
              val start = matcher.start()
              val end = matcher.end()
              // Set the search term text color
              span.setSpan(ForegroundColorSpan(context.getColor(R.color.blue)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
              // Set the search term as bold
              span.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            holder.labelView.text = span
          } else {
            holder.labelView.text = app.label
          }

          // The settings icon and the whole row both report the bean, with codes 0 and 1, so
          // listeners can tell them apart.
          holder.settingsView.setOnClickListener(BeanClickListener(this, app, 0))
          holder.itemView.setOnClickListener(BeanClickListener(this, app, 1))
        }
      }
      else -> {
        // Mode 3 needs a non-null record and application context; otherwise the holder is left as
        // it was.
        val record = items!![position] as SmartBackgroundRecord?
        val appContext = BaseApplication.getAppContext()

        if (record != null && appContext != null) {
          // The holder class, chosen through getItemViewType, decides between showing the date
          // label and the full record.
          if (holder is HeaderViewHolder) {
            holder.textView.text = record.dateLabel
          } else if (holder is RecordViewHolder) {
            holder.titleView.text = record.label
            holder.iconView.setImageBitmap(record.icon)
            holder.timeView.text = record.timeLabel

            val type = record.type
            val action = record.actions

            val content = context as Context?
            val resId = if (type == 2) {
              R.string.background_action_reason_force_stop
            } else if (type == 4) {
              R.string.background_action_reason_permission
            } else if (type == 8) {
              R.string.background_action_reason_network
            } else if (type == 16) {
              R.string.background_action_reason_population
            } else if (type == 1) {
              if (action == 256) {
                R.string.background_action_reason_kill_job
              } else if (action == 512) {
                R.string.background_action_reason_no_job
              } else {
                0
              }
            } else {
              0
            }
            // Setting empty text for 0 keeps a recycled row from showing the previous record's
            // reason.
            holder.reasonView.text = if (resId != 0) content!!.getString(resId) else ""

            val isLast = record.isLast
            // INVISIBLE rather than GONE hides the last divider while keeping its space.
            holder.dividerView.visibility = if (isLast) View.INVISIBLE else View.VISIBLE
            // Both listeners get the adapter position: code 0 for the row container, 1 for the
            // action view.
            holder.container.setOnClickListener(RecordClickListener(this, position, 0))
            holder.actionView.setOnClickListener(RecordClickListener(this, position, 1))
          }
        }
      }
    }
  }

  /**
   * Mode 3 uses the position as the item id; other modes return the default RecyclerView id.
   */
  override fun getItemId(position: Int): Long {
    return when (viewType) {
      3 -> {
        position.toLong()
      }
      else -> super.getItemId(position)
    }
  }

  /**
   * In mode 3, beanType -2 becomes row type 1 and every other value, including -1, becomes row
   * type 2, which onCreateViewHolder maps back to header and record layouts.
   */
  override fun getItemViewType(position: Int): Int {
    return when (viewType){
      3 -> {
        val type = (items!![position] as SmartBackgroundRecord).beanType
        // -2 marks a header row
        if (type == -1 || type != -2) 2 else 1
      }
       else -> super.getItemViewType(position)
    }
  }

  companion object {
    private const val TAG = "AppBatteryUsageAdapter"
  }

}
