/*
 * Fills a settings list where each row shows a title and description from two parallel string
 * arrays, and checks the row that matches the bean's type. The arrays are read once, when the
 * adapter is built. Each row's click goes to an OptionDialogClickListener that holds this adapter
 * and the row position.
 */
package app.batteryusage.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.TextView
import z2.BackgroundSettingBean
import app.settings.SettingsListener
import com.motorola.melrinia.R
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity

class BackgroundSettingAdapter(
    val context: BackgroundSettingActivity,
    val bean: BackgroundSettingBean
) :
    BaseAdapter() {
    /**
     * The list length comes from this array, so the descriptions array must have at least as many
     * entries or getView throws.
     */
    val titles = context.resources.getStringArray(R.array.background_setting_array)
    val descriptions =
        context.resources.getStringArray(R.array.background_setting_description_array)
    var listener: SettingsListener? = null

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Each call inflates a new row layout with no parent attached.
        val layout: View = LayoutInflater.from(context).inflate(R.layout.sb_main_settings, null, false)
        val titleView = layout.findViewById<CheckedTextView>(R.id.title_view)
        val descriptionView = layout.findViewById<TextView>(R.id.tv_description)
        titleView.text = titles[position]
        descriptionView.text = descriptions[position]
        // The listener gets the adapter and the position, not the bean.
        layout.setOnClickListener(OptionDialogClickListener(this, position))
        // Row 0 stands for type 1, row 1 for type 2, any other row for type 0
        val isChecked = bean.type == when (position) {
            0 -> 1
            1 -> 2
            else -> 0
        }
        titleView.isChecked = isChecked
        return layout
    }
}
