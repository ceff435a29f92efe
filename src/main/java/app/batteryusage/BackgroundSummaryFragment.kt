/*
 * Summarises the background-app settings in three rows: allowed, disallowed and smart. Each row
 * opens its own screen through a NavigationClickListener, and a DescriptionObserver keeps its
 * description text current. Both take the same index, 0, 1 or 2, for the same row. The text views
 * and dot are bound before the observers are registered because those observers write into them.
 */
package app.batteryusage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.battery.usage.AppListViewModel
import com.motorola.melrinia.R

class BackgroundSummaryFragment : Fragment() {
    // Cache of looked-up views, cleared when the view is destroyed
    private val cache: MutableMap<Int, View> = LinkedHashMap()
    lateinit var mTvAllowDescription: TextView
        private set
    /**
     * Scoped to the activity, so the three lists come from the same view model instance that other
     * fragments of that activity use.
     */
    private val viewModel: AppListViewModel by activityViewModels()
    lateinit var mTvDisAllowDescription: TextView
        private set
    lateinit var mTvSmartDescription: TextView
        private set
    lateinit var mImageDot: ImageView
        private set

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?, bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_background_summary, viewGroup, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // Only the observer for the allowed list shows or hides this dot.
        mImageDot = view.findViewById(R.id.iv_dot)
        mTvAllowDescription = view.findViewById(R.id.tv_allow_description)
        mTvDisAllowDescription = view.findViewById(R.id.tv_disallow_description)
        mTvSmartDescription = view.findViewById(R.id.tv_smart_background)
        // Each row gets its own listener carrying the row's index, and that listener picks the
        // target screen only when it is clicked.
        view.findViewById<LinearLayout>(R.id.LinearLayout_background_allow)
            .setOnClickListener(NavigationClickListener(this, 0))
        view.findViewById<LinearLayout>(R.id.LinearLayout_background_disallow)
            .setOnClickListener(NavigationClickListener(this, 1))
        view.findViewById<LinearLayout>(R.id.LinearLayout_background_smart)
            .setOnClickListener(NavigationClickListener(this, 2))
        // The index pairs each list with its text: allowedList with allow, disallowedList with
        // disallow, and unconfiguredList with smart.
        viewModel.allowedList.observe(
            viewLifecycleOwner,
            DescriptionObserver(this, 0)
        )
        viewModel.disallowedList.observe(
            viewLifecycleOwner,
            DescriptionObserver(this, 1)
        )
        viewModel.unconfiguredList.observe(viewLifecycleOwner, DescriptionObserver(this, 2))
    }
}
