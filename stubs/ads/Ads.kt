// Stand-in for the ad SDK (package `ads`): no ad network is reached. A banner "loads" a moment later on
// the main looper: loaded when it has a unit id, failed when it has none.
package ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

open class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}

    open fun onAdLoaded() {}
}

/** A plain coloured box of the ad size. */
class AdView(context: Context) : View(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var adSize = AdSize.BANNER
    private var adUnitId = ""
    private var listener: AdListener? = null

    var isPaused = false
        private set
    var isDestroyed = false
        private set

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    fun setAdListener(adListener: AdListener) {
        listener = adListener
    }

    fun loadAd(request: AdRequest) {
        if (isDestroyed) return
        handler.postDelayed({
            if (adUnitId.isEmpty()) listener?.onAdFailedToLoad(LoadAdError(1, "No ad unit id"))
            else listener?.onAdLoaded()
        }, 1000)
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun destroy() {
        isDestroyed = true
        handler.removeCallbacksAndMessages(null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(resolveSize((adSize.width * density).toInt(), widthMeasureSpec),
                resolveSize((adSize.height * density).toInt(), heightMeasureSpec))
    }
}
