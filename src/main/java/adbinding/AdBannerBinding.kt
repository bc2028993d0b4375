/*
 * Binds a merge layout to a caller's parent: inflate attaches the merged views to it first, then
 * the constructor looks them up, so the parent doubles as the root.
 */
package adbinding

import adresources.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding

/**
 * The view binding of layout/ad_banner.xml, a merge layout inflated into [parent].
 */
class AdBannerBinding private constructor(private val parent: ViewGroup) : ViewBinding {
   /**
    * Throws if the parent holds no view with this id.
    */
   val adTextView: TextView = ViewCompat.requireViewById(parent, R.id.adTextView)

   override fun getRoot(): View = parent

   companion object {
      @JvmStatic
      fun inflate(inflater: LayoutInflater, parent: ViewGroup): AdBannerBinding {
         inflater.inflate(R.layout.ad_banner, parent)
         return AdBannerBinding(parent)
      }
   }
}
