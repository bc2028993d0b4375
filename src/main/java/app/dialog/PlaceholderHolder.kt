package app.dialog

import k1.a_2

class PlaceholderHolder<T : a_2> {
	companion object {
		/**
		 * 总是抛出[NullPointerException]。
		 */
		@Suppress("UNUSED_PARAMETER")
		@JvmStatic
		fun stub(placeholderHolder: PlaceholderHolder<*>, value: a_2) {
			// Code after a call to stub is never reached.
			throw NullPointerException()
		}
	}
}
