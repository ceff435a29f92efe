/*
 * Shows the source list of apps in a RecyclerView, with a placeholder when that list is empty.
 * onViewCreated binds the placeholder and list views, subscribes a BackgroundAppsListener to the
 * activity-scoped view model's sourceList, and gives the adapter a second listener for item
 * clicks.
 */
package app.batteryusage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.battery.usage.AppListViewModel
import app.batteryusage.ui.BatteryUsageAdapter
import com.motorola.melrinia.R

class BackgroundAppsFragment : Fragment() {
    // Cache of looked-up views, cleared when the view is destroyed
    private val cache: MutableMap<Int, View> = LinkedHashMap()
    lateinit var mEmptyView: LinearLayout
        private set
    lateinit var mRecycleView: RecyclerView
        private set
    private val viewModel: AppListViewModel by activityViewModels()

    /**
     * Built once per fragment instance, so it outlives view recreation and is attached to each new
     * RecyclerView in onViewCreated.
     */
    val adapter: BatteryUsageAdapter = BatteryUsageAdapter(1)

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?, bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_background_apps, viewGroup, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        mEmptyView = view.findViewById(R.id.ll_placeholder)
        // LiveData delivers values only once the view lifecycle is started, after this method
        // returns, so mEmptyView is already set when onChanged first runs.
        viewModel.sourceList.observe(
            viewLifecycleOwner,
            BackgroundAppsListener(this)
        )
        mRecycleView = view.findViewById(R.id.recycler_view)
        mRecycleView.layoutManager = LinearLayoutManager(requireContext())
        mRecycleView.adapter = adapter
        adapter.context = BackgroundAppsListener(this)
    }
}
