/*
 * Generic holder typed by a view binding; its companion has a JVM-static stub that takes a holder
 * and a binding.
 */
package app.dialog

import androidx.viewbinding.ViewBinding

class PlaceholderHolder<T : ViewBinding> {
	companion object {
		/**
		 * 总是抛出[NullPointerException]。
		 */
		@Suppress("UNUSED_PARAMETER")
		@JvmStatic
		fun stub(placeholderHolder: PlaceholderHolder<*>, value: ViewBinding) {
			throw NullPointerException()
		}
	}
}
