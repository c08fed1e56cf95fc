/*
 * A view that draws a symmetric fan of vertical bars for audio recording, sized by XML attributes.
 * The constructor reads those attributes, builds the paint from them and throws if the heights are
 * missing. Each changeLevel call moves level one step between 1 and 6 and redraws. onDraw turns
 * level into the number of bars on each side of the centre line, each bar 6 px shorter than the
 * one before it.
 */
package im.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.resourceids.StyleableIds

class RecordingAudioAnimView : View {
    /** 线条颜色 */
    var lineColor = 0
    /** 线条宽度 */
    var lineWidth = 0
    /** 线条的最大长度 */
    var maxLineHeight = -1
    /** 线条的最小长度 */
    var minLineHeight = -1
    /** 线条的间距 */
    var lineInterval = -1
    /** 等级 */
    var level = 0


    private val defaultLineWidth = 6
    private lateinit var paint: Paint
    private val defaultLineColor = Color.WHITE
    private val defaultLineInterval = 14
    private var rising = true
    private var levelMax = 6

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, style: Int) : super(
            context, attrs, style) {
        val typedArray =
            context.obtainStyledAttributes(attrs, StyleableIds.RecordingAudioAnimView)
        // Only attributes present in the typed array are visited. An attribute left out of XML
        // therefore keeps the field's initial value, not the default passed to the getter.
        for (i in 0 until typedArray.indexCount) {
            val index = typedArray.getIndex(i)
            applyAttribute(index, typedArray)
        }
        // The paint copies colour and width once here, so changing lineColor or lineWidth later
        // does not change what is drawn.
        paint = Paint()
        paint.color = lineColor
        paint.strokeWidth = lineWidth.toFloat()
        paint.style = Paint.Style.FILL
        typedArray.recycle()
        validateAttributes()
    }

    private fun validateAttributes() {
        // Both heights must come from attributes. Level is -1 only if it was read that way, since
        // the field otherwise starts at 0.
        if (maxLineHeight == -1 || minLineHeight == -1 || level == -1) {
            throw IllegalStateException("please set both max and min line height and level")
        }
    }

    private fun applyAttribute(attr: Int, typedArray: TypedArray) {
        if (attr == StyleableIds.RecordingAudioAnimView_audioLineColor) {
            lineColor = typedArray.getColor(attr, defaultLineColor)
        } else if (attr == StyleableIds.RecordingAudioAnimView_audioLineWidth) {
            lineWidth = typedArray.getDimensionPixelOffset(attr, defaultLineWidth)
        } else if (attr == StyleableIds.RecordingAudioAnimView_maxLineHeight) {
            maxLineHeight = typedArray.getDimensionPixelOffset(attr, -1)
        } else if (attr == StyleableIds.RecordingAudioAnimView_minLineHeight) {
            minLineHeight = typedArray.getDimensionPixelOffset(attr, -1)
        } else if (attr == StyleableIds.RecordingAudioAnimView_lineInterval) {
            lineInterval = typedArray.getDimensionPixelOffset(attr, defaultLineInterval)
        } else if (attr == StyleableIds.RecordingAudioAnimView_level) {
            level = typedArray.getInt(attr, -1)
        }
    }

    fun changeLevel(noGoodStaticMethodPlease: Int) {
        if (rising) {
            // Trace from 5 while rising: the next call gives 6. The call after that only flips
            // rising and leaves 6, then level falls 5, 4, 3, 2, 1. At 1 rising flips back, so the
            // next call gives 2.
            if (level < levelMax) level++ else rising = false
        } else {
            // The check runs after the decrement, so falling stops at 1 rather than 0.
            if(--level == 1) rising = true
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val top = paddingTop
        val bottom = measuredHeight - paddingBottom
        val left = paddingLeft
        val right = measuredWidth - paddingRight
        var tempStartY: Float
        var tempEndY: Float
        //绘制中间的
        val centerX = left + (right - left) / 2.toFloat()
        //额重新为了中心处的线考虑一下边距
        canvas.drawLine(
                centerX, top + (bottom - top - maxLineHeight) / 2.toFloat(), centerX,
                bottom - (bottom - top - maxLineHeight) / 2.toFloat(), paint)
        var i = 0
        while (i < level) {
            // Bar i is (i+1)*6 px shorter than maxLineHeight, trimmed 3 px at each end. Example:
            // content height 100 and maxLineHeight 60 give a centre line of 20..80, then 23..77
            // for i=0 and 26..74 for i=1. Drawing stops once i reaches 10.
            tempStartY = top + (bottom - top - maxLineHeight + (i + 1) * 6) / 2.toFloat()
            tempEndY = bottom - (bottom - top - maxLineHeight + (i + 1) * 6) / 2.toFloat()
            // 线条长度为负时停止绘制
            if (tempEndY - tempStartY < 0) break
            canvas.drawLine(centerX - lineInterval * i, tempStartY,
                    centerX - lineInterval * i, tempEndY, paint)
            i++
        }
        i = 0
        // Mirror of the loop above, to the right of the centre.
        while (i < level) {
            tempStartY = top + (bottom - top - maxLineHeight + (i + 1) * 6) / 2.toFloat()
            tempEndY = bottom - (bottom - top - maxLineHeight + (i + 1) * 6) / 2.toFloat()
            if (tempEndY - tempStartY < 0) break
            canvas.drawLine(centerX + lineInterval * i, tempStartY,
                    centerX + lineInterval * i, tempEndY, paint)
            i++
        }
    }
    constructor(context: Context) : this(context, null as AttributeSet?)
}
