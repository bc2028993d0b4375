/*
 * Tweens a float on one ValueAnimator per instance: a subclass calls animate with a duration and
 * keyframes, each frame passes this wrapper to the listener so it can read value, and the
 * animator's end is forwarded as well.
 */
package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

/**
 * Animates a float [value] on a [ValueAnimator], reporting each frame and the end to [listener].
 */
open class TweenAnimator(listener: Listener) {

   interface Listener {
      fun onAnimationUpdate(animator: TweenAnimator)

      fun onAnimationEnd()
   }

   private val animator = ValueAnimator().apply {
      addUpdateListener { listener.onAnimationUpdate(this@TweenAnimator) }
      addListener(object : AnimatorListenerAdapter() {
         override fun onAnimationEnd(animation: Animator) = listener.onAnimationEnd()
      })
   }

   /**
    * Read it from the listener's callbacks, once animate has set float values.
    */
   val value: Float
      get() = animator.animatedValue as Float

   protected fun animate(duration: Long, vararg values: Float) {
      animator.setFloatValues(*values)
      animator.duration = duration
      animator.start()
   }
}

/**
 * A short horizontal shake: 0 to +distance to -distance, smaller each time, back to 0.
 */
class ShakeAnimator(distance: Float, listener: Listener) : TweenAnimator(listener) {
   /**
    * With distance 10 the keyframes are 0, 10, -10, 5, -5, 0, spaced evenly over 400 ms.
    */
   private val values = floatArrayOf(0f, distance, -distance, distance / 2, -distance / 2, 0f)

   fun start() = animate(400, *values)
}

class SlideAnimator(listener: Listener) : TweenAnimator(listener) {
   fun start(from: Float, to: Float) = animate(300, from, to)
}
