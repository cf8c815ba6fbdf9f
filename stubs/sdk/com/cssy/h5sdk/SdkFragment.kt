// Stand-in for the com.cssy H5 SDK's SdkFragment: no page is fetched. It shows the page url and
// lists the events the host emits to the page; the host activity is the page's IJSBridge.
package com.cssy.h5sdk

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.json.JSONObject

class SdkFragment : Fragment() {

    /** The events emitted to the page, oldest first, as "event data". */
    val emittedEvents = mutableListOf<String>()

    /** The host activity, which the page calls. */
    val bridge: IJSBridge get() = requireActivity() as IJSBridge

    private var eventsText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        eventsText = TextView(context).apply {
            setTextColor(Color.DKGRAY)
            text = emittedEvents.joinToString("\n")
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(TextView(context).apply {
                setTextColor(Color.BLACK)
                text = requireArguments().getString(KEY_URL)
            })
            addView(eventsText)
        }
    }

    override fun onDestroyView() {
        eventsText = null
        super.onDestroyView()
    }

    fun emitToH5(event: String, data: JSONObject? = null) {
        emittedEvents.add(if (data == null) event else "$event $data")
        eventsText?.text = emittedEvents.joinToString("\n")
    }

    companion object {
        private const val KEY_URL = "url"

        @JvmStatic
        fun newInstance(url: String): SdkFragment =
            SdkFragment().apply { arguments = Bundle().apply { putString(KEY_URL, url) } }
    }
}
