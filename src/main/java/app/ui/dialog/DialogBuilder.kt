/*
 * Replaces the builder's title with a header built on first use of setTitle or setSubtitle,
 * holding a title and a subtitle that stays hidden until setSubtitle gives it text. setView also
 * keeps the content view so callers can read it back through view.
 */
package app.ui.dialog

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * AlertDialog builder whose title is its own view ([titleView]) with an optional subtitle below
 * it; [view] is the content view given to setView.
 */
open class DialogBuilder(context: Context) : AlertDialog.Builder(context) {
    private var contentView: View? = null
    val view: View? get() = contentView
    var titleView: TextView? = null
        private set
    private var subtitleView: TextView? = null

    override fun setView(view: View?): AlertDialog.Builder {
        contentView = view
        return super.setView(view)
    }

    override fun setTitle(titleId: Int): AlertDialog.Builder {
        // Does not call the base setTitle; the text goes only into the custom header, and the
        // builder itself is returned for chaining.
        titleHeader().first.setText(titleId)
        return this
    }

    fun setSubtitle(subtitleId: Int): DialogBuilder {
        titleHeader().second.apply {
            setText(subtitleId)
            visibility = View.VISIBLE
        }
        return this
    }

    open fun createDialog(): AlertDialog = create()

    private fun titleHeader(): Pair<TextView, TextView> {
        // Both text views are made together, so testing titleView alone is enough and the header
        // is built once, whichever setter comes first.
        if (titleView == null) {
            // 24 dp in pixels for the current density, e.g. 72 px at density 3; the bottom padding
            // stays 0.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics).toInt()
            val header = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, 0)
            }
            titleView = TextView(context).apply {
                setTextAppearance(androidx.appcompat.R.style.TextAppearance_AppCompat_Title)
            }
            subtitleView = TextView(context).apply {
                setTextAppearance(androidx.appcompat.R.style.TextAppearance_AppCompat_Body1)
                visibility = View.GONE
            }
            header.addView(titleView)
            header.addView(subtitleView)
            setCustomTitle(header)
        }
        return Pair(titleView!!, subtitleView!!)
    }
}
