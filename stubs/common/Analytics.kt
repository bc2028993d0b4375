// Stand-in for the analytics service: events are written to the Android log, nothing is sent.
package common

import android.content.Context
import android.util.Log

/**
 * Ignores the context and logs each event at info level.
 */
class Analytics(context: Context) {
    fun logEvent(category: String, actionName: String, actionData: String) {
        Log.i("Analytics", "$category/$actionName $actionData")
    }
}
