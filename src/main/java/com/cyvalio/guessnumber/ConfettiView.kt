/*
 * Animates 60 random squares with one 3-second linear animator: start scatters them over the
 * current width and above the top edge, each frame redraws them from the animator's fraction, and
 * the end clears the list and redraws once more. Positions are computed per frame, not stored, so
 * holding the fraction holds the burst.
 */
package com.cyvalio.guessnumber

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import app.random.randomFloat
import app.random.randomInt

/**
 * Throws a burst of coloured pieces that fall across the view; the burst stops once all have left it.
 */
class ConfettiView @JvmOverloads constructor(
   context: Context,
   attrs: AttributeSet? = null
) : View(context, attrs) {

   private class Piece(val x: Float, val y: Float, val speed: Float, val color: Int)

   private val colors = intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN)
   private val paint = Paint()
   private val size = 8 * resources.displayMetrics.density
   private var pieces = emptyList<Piece>()

   private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
      duration = 3000
      interpolator = LinearInterpolator()
      addUpdateListener { invalidate() }
      addListener(object : AnimatorListenerAdapter() {
         override fun onAnimationEnd(animation: Animator) {
            pieces = emptyList()
            invalidate()
         }
      })
   }

   /** True while a burst is falling and not paused. */
   val isRunning: Boolean
      get() = animator.isRunning && !animator.isPaused

   fun start() {
      // Pieces start up to half a height above the view and fall at least one and a half heights.
      pieces = List(60) {
         Piece(randomFloat(0f, width.toFloat()), randomFloat(-height / 2f, 0f), randomFloat(1.5f, 2f),
               colors[randomInt(0, colors.size - 1)])
      }
      animator.start()
   }

   /**
    * The owner must forward its pause and resume here; a paused animator keeps its fraction, so
    * the burst continues where it stopped.
    */
   fun onPause() = animator.pause()

   fun onResume() = animator.resume()

   override fun onDraw(canvas: Canvas) {
      // fall runs from 0 to height + size; with height 1000 and size 20, the slowest piece (speed
      // 1.5) starting at -500 ends at 1030, past the bottom.
      val fall = animator.animatedFraction * (height + size)
      for (piece in pieces) {
         paint.color = piece.color
         val y = piece.y + fall * piece.speed
         canvas.drawRect(piece.x, y, piece.x + size, y + size, paint)
      }
   }
}
