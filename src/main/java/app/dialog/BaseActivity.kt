/*
 * Base activity that creates an Analytics instance from the application context on the first
 * trackEvent call and forwards each event to its logEvent.
 */
package app.dialog

import androidx.appcompat.app.AppCompatActivity
import common.Analytics

/**
 * 用来增强[AppCompatActivity]的能力
 *
 * - 封装了统计分析
 *   [trackEvent]
 */
abstract class BaseActivity : AppCompatActivity() {

	private val analytics: Analytics by lazy {
		Analytics(applicationContext)
	}

	fun trackEvent(category: String, actionName: String, actionData: String) {
		analytics.logEvent(category, actionName, actionData)
	}

}
