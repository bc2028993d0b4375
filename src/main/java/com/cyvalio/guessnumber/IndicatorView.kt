/*
 * Shows the current guessing range over a track. A start label is pushed right by its start margin
 * and an end label is pulled left by its end margin, with a question mark between them. Values map
 * to pixels through scale, which is track width divided by range. The track width is known only
 * after layout, so setRange runs then. updateRange either snaps the labels to the track ends and
 * shakes the question mark, or slides the one bound that moved. It keeps the last bounds so the
 * next call can compare against them.
 */
package com.cyvalio.guessnumber

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import animation.ShakeAnimator
import animation.SlideAnimator
import animation.TweenAnimator
import appbinding.IndicatorViewBinding

class IndicatorView @JvmOverloads constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
   
   private val binding: IndicatorViewBinding =
         IndicatorViewBinding.inflate(LayoutInflater.from(context), this)
   
   private val shakeAnimator: ShakeAnimator
   private var slideAnimator: SlideAnimator
   /**
    * The track's width in pixels, which stays 0 until the first layout pass.
    */
   private var trackWidth: Int = 0
   private var scale: Float = 0f
   
   //region inner
   
   private enum class Direction {
      NONE, FROM_RIGHT_TO_LEFT, FROM_LEFT_TO_RIGHT
   }
   
   /* convenience fields */
   
   private var minValue: Int = 0
   private var maxValue: Int = 0
   private var range: Int = 0
   
   /**
    * The bounds passed to the previous updateRange call, which the next call compares with its own
    * bounds to choose a direction.
    */
   private var lastStart: Int = 0
   private var lastEnd: Int = 100
   
   /**
    * updateRange sets this, slide frames read it to choose a label, and the end of a slide resets
    * it to NONE.
    */
   private var direction: Direction = Direction.NONE
   
   //endregion
   
   init {
      minValue = 0
      maxValue = 100
      range = maxValue - minValue
      
      lastStart = minValue
      lastEnd = maxValue
      
      direction = Direction.NONE
      
      shakeAnimator = ShakeAnimator(resources.getDimension(R.dimen.indicator_shake_distance),
            object : TweenAnimator.Listener {
               override fun onAnimationUpdate(animator: TweenAnimator) {
                  binding.rangeQuestion.translationX = animator.value
               }
               
               override fun onAnimationEnd() {
               }
            })
      
      slideAnimator = SlideAnimator(object : TweenAnimator.Listener {
         override fun onAnimationUpdate(animator: TweenAnimator) {
            val value = animator.value.toInt()
            // A left-to-right slide moves the start label, and any other direction moves the end
            // label.
            if (direction === Direction.FROM_LEFT_TO_RIGHT) {
               setRangeStartIndicator(value)
            } else {
               setRangeEndIndicator(value)
            }
            
            // The labels move on every frame, so the room for the question mark is checked again
            // each time.
            updateRangeQuestionVisibility()
         }
         
         override fun onAnimationEnd() {
            direction = Direction.NONE
         }
      })
      
      setupLayout()
      
      // If the view is already laid out, the track width is read now. Otherwise a listener waits
      // for the first layout pass and removes itself, so that setRange runs only once.
      if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
         this.trackWidth = binding.track.width
         setRange(minValue, maxValue)
      } else {
         addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                  view: View,
                  left: Int,
                  top: Int,
                  right: Int,
                  bottom: Int,
                  oldLeft: Int,
                  oldTop: Int,
                  oldRight: Int,
                  oldBottom: Int
            ) {
               view.removeOnLayoutChangeListener(this)
               this@IndicatorView.trackWidth = binding.track.width
               setRange(minValue, maxValue)
            }
         })
      }
   }
   
   /* setup */
   private fun setupLayout() {
      layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
      
      TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.rangeStart, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
      TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.rangeEnd, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
   }
   
   private fun updateRangeQuestionVisibility() {
      // This is the room in pixels between the labels. A question mark 40 px wide in a 30 px gap
      // is hidden.
      val gap = binding.rangeEnd.left - binding.rangeStart.right
      val size = binding.rangeQuestion.width
      
      binding.rangeQuestion.visibility =
            if (size > gap) INVISIBLE else VISIBLE
   }
   
   private fun setRangeEndIndicator(i: Int) {
      val rangeEnd = binding.rangeEnd
      val params = rangeEnd.layoutParams as ConstraintLayout.LayoutParams
      // The end margin counts from the right, so the pixel position i from the left becomes
      // trackWidth - i. For example, i equal to trackWidth gives a margin of 0.
      params.marginEnd = trackWidth - i
      rangeEnd.layoutParams = params
   }
   
   private fun setRangeStartIndicator(i: Int) {
      val rangeStart = binding.rangeStart
      val params = rangeStart.layoutParams as ConstraintLayout.LayoutParams
      params.marginStart = i
      rangeStart.layoutParams = params
   }
   
   
   fun setRange(min: Int, max: Int) {
      this.minValue = min
      this.maxValue = max
      this.range = max - min
      
      // This gives pixels per unit, so a 600 px track over 0..100 gives 6. If layout has not
      // happened yet, trackWidth is 0 and so is scale.
      this.scale = trackWidth.toFloat() / range
      
      updateRange(min, max, true)
   }
   
   fun updateRange(min: Int, max: Int, immediate: Boolean) {
      // A rising start takes precedence over a falling end, so going from 0..100 to 40..80 slides
      // only the start.
      direction = when {
        lastStart < min -> Direction.FROM_LEFT_TO_RIGHT
        lastEnd > max -> Direction.FROM_RIGHT_TO_LEFT
        else -> Direction.NONE
      }
      
      // When the update is immediate or the bounds did not narrow, both labels snap to the track
      // ends.
      if (direction === Direction.NONE || immediate) {
         setRangeStartIndicator(0)
         setRangeEndIndicator(trackWidth)
         updateRangeQuestionVisibility()
         
         shakeAnimator.start()
      } else {
         // With scale 6, going from 0..100 to 40..100 slides the start label from 0 to 240 px.
         val start =
               if (direction === Direction.FROM_LEFT_TO_RIGHT) lastStart * scale else lastEnd * scale
         val end =
               if (direction === Direction.FROM_LEFT_TO_RIGHT) min * scale else max * scale
         
         slideAnimator.start(start, end)
      }
      
      // The new bounds are stored even while a slide is still running.
      lastStart = min
      lastEnd = max
      
      binding.rangeStart.text = "$lastStart"
      binding.rangeEnd.text = "$lastEnd"
   }
}
