/*
 * Binds a merge layout of a track and three labels to a caller's parent: inflate attaches the
 * views to it first, then the constructor looks each one up, so the parent doubles as the root.
 */
package appbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cyvalio.guessnumber.R

/**
 * The view binding of layout/indicator_view.xml, a merge layout inflated into [parent].
 */
class IndicatorViewBinding private constructor(private val parent: ViewGroup) : ViewBinding {
   /**
    * Each lookup throws if the parent lacks that id.
    */
   val track: View = ViewCompat.requireViewById(parent, R.id.track)
   val rangeStart: TextView = ViewCompat.requireViewById(parent, R.id.rangeStart)
   val rangeEnd: TextView = ViewCompat.requireViewById(parent, R.id.rangeEnd)
   val rangeQuestion: TextView = ViewCompat.requireViewById(parent, R.id.rangeQuestion)

   override fun getRoot(): View = parent

   companion object {
      @JvmStatic
      fun inflate(inflater: LayoutInflater, parent: ViewGroup): IndicatorViewBinding {
         inflater.inflate(R.layout.indicator_view, parent)
         return IndicatorViewBinding(parent)
      }
   }
}
