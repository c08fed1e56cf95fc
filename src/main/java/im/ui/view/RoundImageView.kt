/*
 * Draws the image clipped to a rounded rectangle, or to a speech-bubble shape whose triangle
 * sticks out of the left (mCornerType 2) or right (mCornerType 3) edge. Each image setter turns
 * the image into a bitmap. setup() then builds a BitmapShader, and updateShaderMatrix centre-crops
 * it into mDrawableRect. onDraw fills the path from the path getter with that shader. A Glide
 * GifDrawable instead has its private destRect overwritten by reflection and is drawn under a
 * clipPath. Calls to setup() made before a constructor body ends are deferred through the
 * initialized and pendingSetup flags, and the scale type is fixed at FIT_XY.
 */
package im.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import app.resourceids.StyleableIds

import com.bumptech.glide.load.resource.gif.GifDrawable

/**
 * Display rounded corner or bubble shaped image drawn through a path.
 * GIF drawables are drawn using Canvas's clipPath.
 */
open class RoundImageView : AppCompatImageView {

  /**
   * Bitmap form of the current image; setup() returns early while it is null, so no shader exists
   * until an image converts.
   */
  private var bitmap: Bitmap? = null

  /**
   * Rebuilt on every setup(); onDraw puts it into mPaint to fill the path.
   */
  var mBitmapShader: BitmapShader? = null

  private var bitmapWidth: Int = 0
  private var bitmapHeight: Int = 0

  /**
   * Pixel stroke width; setup() also insets mDrawableRect by this amount on each side and adds it
   * to the shader translation.
   */
  var borderWidth = 0
    set(value) {
      field = value
      this.setup(true)
    }

  /**
   * A border is drawn only when this is true and mCornerType is 1.
   */
  var mBorderExist: Boolean = false
    set(value) {
      field = value
      this.setup(true)
    }

  /**
   * Any value other than 2 or 3 takes the rounded-rectangle branch of the path getter.
   */
  var mCornerType = 1

  /**
   * The rect of the image when draw border to make sure the border inside of the bound.
   */
  val mDrawableRect = RectF()

  private val borderRect = RectF()
  private val shaderMatrix = Matrix()
  private val bitmapPaint = Paint()
  private val borderPaint = Paint()

  /**
   * Pushes the colour into borderPaint and redraws without rebuilding the shader.
   */
  private var borderColor: Int = Color.BLACK
    set(value) {
      field = value
      borderPaint.color = value
      invalidate()
    }

  val TAG = "RoundImageView"

  var mPaint = Paint()

  /**
   * the path to draw the round image.
   */
  val path: Path = Path()
  get() {
    // Every read rebuilds the same Path object from the measured size. It also leaves pathRect
    // holding the last rectangle it used, which onDraw reuses for the border.
    field.reset()

    field.moveTo(radius, 0f)
    var canvasWidth = measuredWidth
    val canvasHeight = measuredHeight
    when (mCornerType) {
      2 -> {

        // The triangle occupies x 0..triangleWidth and the body starts there; e.g. density 2 gives
        // triangleWidth 12, triangleHeight 14, triangleOffset 20, so the tip sits at (0, 27).
        val offset = triangleWidth.toFloat()
        pathRect.set(0f + offset, 0f, radius * 2 + offset, radius * 2)
        field.arcTo(pathRect, -90f, -90f)

        field.lineTo(0f + offset, triangleOffset - radius)

        field.lineTo(0f, (triangleOffset + triangleHeight / 2).toFloat())
        field.lineTo(0f + offset, triangleOffset + triangleHeight.toFloat())

        field.lineTo(0f + offset, canvasHeight.toFloat() - radius)
        pathRect[0f + offset, canvasHeight.toFloat() - radius * 2, radius * 2 + offset] = canvasHeight.toFloat()
        field.arcTo(pathRect, 180f, -90f)


        field.lineTo(canvasWidth.toFloat() - radius, canvasHeight.toFloat())

        pathRect[canvasWidth.toFloat() - radius * 2, canvasHeight.toFloat() - radius * 2, canvasWidth
            .toFloat()] = canvasHeight.toFloat()
        field.arcTo(pathRect, 90f, -90f)

        field.lineTo(canvasWidth.toFloat(), canvasHeight.toFloat() - radius)
        pathRect[canvasWidth.toFloat() - radius * 2, 0f, canvasWidth.toFloat()] = radius * 2
        field.arcTo(pathRect, 0f, -90f)
        field.lineTo(radius + offset, 0f)
        field.close()
      }
      3 -> {
        // The 18 is raw pixels while triangleWidth scales with density; at width 200 and density 2
        // the body ends at x 182 and the tip reaches x 194.
        canvasWidth -= 18
        pathRect[0f, 0f, radius * 2] = radius * 2
        field.arcTo(pathRect, -90f, -90f)

        field.lineTo(0f, canvasHeight.toFloat() - radius)
        pathRect[0f, canvasHeight.toFloat() - radius * 2, radius * 2] = canvasHeight.toFloat()
        field.arcTo(pathRect, 180f, -90f)

        field.lineTo(canvasWidth.toFloat() - radius, canvasHeight.toFloat())
        pathRect[canvasWidth.toFloat() - radius * 2, canvasHeight.toFloat() - radius *
            2, canvasWidth.toFloat()] = canvasHeight.toFloat()
        field.arcTo(pathRect, 90f, -90f)

        // The triangle is traced upward: its lower base point, then the tip at mid-height, then
        // the upper base point.
        field.lineTo(canvasWidth.toFloat(), triangleOffset + triangleHeight.toFloat())
        field.lineTo(canvasWidth.toFloat() + triangleWidth, (triangleOffset + triangleHeight / 2).toFloat())
        field.lineTo(canvasWidth.toFloat(), triangleOffset.toFloat())

        field.lineTo(canvasWidth.toFloat(), triangleOffset - radius)
        pathRect[canvasWidth.toFloat() - radius * 2, 0f, canvasWidth.toFloat()] = radius * 2
        field.arcTo(pathRect, 0f, -90f)
        field.lineTo(radius, 0f)
        field.close()
      }
      else -> {
        field.reset()
        field.moveTo(0f, 0f)
        // The rectangle is inset by half the border so a stroke centred on it stays inside the
        // view; border 4 on 100x80 gives (2, 2, 98, 78).
        val halfBorderWidth = borderWidth / 2f
        pathRect[halfBorderWidth, halfBorderWidth, canvasWidth - halfBorderWidth] = canvasHeight -
            halfBorderWidth
        field.addRoundRect(pathRect, cornerRadius, cornerRadius, Path.Direction.CW)
      }
    }

    return field
  }
  private var pathRect = RectF()

  /**
   * Converted from dp once at construction.
   */
  private var triangleHeight = dip2px(7f)
  private var triangleWidth = dip2px(6f)
  private var triangleOffset = dip2px(10f)

  /**
   * Both come from round_radius (default 10 px) in the attribute constructor; the single-argument
   * constructor leaves them at 0.
   */
  private var radius = 0f
  private var cornerRadius = 0f

  /**
   * Maps 0..1 to a 0..255 paint alpha, e.g. 0.5 gives 127.
   */
  var contentAlpha: Float = 1f
    set(value) {
      field = value
      mPaint.alpha = (field * 255).toInt()
      this.setup(true)
    }

  /**
   * A setter that runs before this body only marks pendingSetup, so the deferred work happens here
   * in one setup() call.
   */
  constructor(context: Context) : super(context) {
    frameLoader.isAccessible = true
    currentFrame.isAccessible = true
    this.initialized = true
    if (this.pendingSetup) {
      this.setup(true)
      this.pendingSetup = false
    }
  }


  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet, defStyle: Int = 0) : super(context,
      attrs, defStyle) {
    frameLoader.isAccessible = true
    currentFrame.isAccessible = true
    // Goes through super because this class's setScaleType only validates and stores nothing.
    super.setScaleType(DEFAULT_SCALE_TYPE)
    val typedArray = context.obtainStyledAttributes(attrs,
        StyleableIds.RoundImageView, defStyle, 0)
    // These setters call setup(), which is only queued because initialized is still false.
    borderWidth =typedArray.getDimensionPixelSize(
        StyleableIds.RoundImageView_round_border_width, 0)
    borderColor = typedArray.getColor(StyleableIds.RoundImageView_round_border_color,
        Color.BLACK)
    mBorderExist = typedArray.getBoolean(StyleableIds.RoundImageView_round_border_exist, false)
    radius = typedArray.getDimensionPixelSize(StyleableIds.RoundImageView_round_radius,
        10).toFloat()
    contentAlpha = typedArray.getFloat(StyleableIds.RoundImageView_content_alpha, 1f)
    cornerRadius = radius
    this.borderPaint.isAntiAlias = true
    this.borderPaint.strokeWidth = borderWidth.toFloat()
    this.borderPaint.style = Paint.Style.STROKE
    mCornerType = typedArray.getInt(StyleableIds.RoundImageView_cornerType, 1)
    typedArray.recycle()
    this.initialized = true
    if (this.pendingSetup) {
      this.setup(true)
      this.pendingSetup = false
    }
  }

  /**
   * Rounds to the nearest pixel: 6 dp at density 1.5 gives (0.5 + 9).toInt() = 9.
   */
  fun dip2px(dipValue: Float): Int {
    val density = this.resources.displayMetrics.density
    return (0.5f + dipValue * density).toInt()
  }

  override fun getScaleType(): ImageView.ScaleType {
    return DEFAULT_SCALE_TYPE
  }

  private var initialized = false
  private var pendingSetup = false

  /**
   * super.onDraw is not called, so ImageView's own drawing never happens; a null drawable draws
   * nothing.
   */
  override fun onDraw(canvas: Canvas) {
    if (drawable == null) {
      //ignore nothing to draw.
    }else {
      if (drawable is GifDrawable) {
        // Points GifDrawable's private destRect at mDrawableRect so frames land in the inset area.
        // A null field value raises the explicit NullPointerException.
        val field = gifDrawableClass.getDeclaredField("destRect")
        field.isAccessible = true
        val alpha = (contentAlpha * 255).toInt()
        drawable.alpha = alpha
        val obj = field.get(drawable) ?: throw NullPointerException("null cannot be cast to non-null type android.graphics.Rect")
        val rect = obj as Rect
        rect.set(
            mDrawableRect.left.toInt(),
            mDrawableRect.top.toInt(),
            mDrawableRect.right.toInt(),
            mDrawableRect.bottom.toInt()
        )
        // save/restore limits the clip to the GIF, so the border drawn next is not clipped.
        canvas.save()
        canvas.clipPath(path)
        drawable.draw(canvas)
        canvas.concat(shaderMatrix)
        canvas.restore()
        if (mCornerType == 1 && mBorderExist) {
          Log.i(TAG, "check radius:$cornerRadius")
          // pathRect still holds the inset rounded rectangle that the path getter just built for
          // corner type 1.
          canvas.drawRoundRect(
              pathRect, cornerRadius, cornerRadius, borderPaint
          )
        }
      } else {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        // The shader's local matrix places the bitmap in mDrawableRect; clearing the xfermode
        // gives plain source-over filling.
        mPaint.shader = mBitmapShader
        mPaint.xfermode = null
        canvas.drawPath(path, mPaint)
        if (mCornerType == 1 && mBorderExist) {
          Log.i(TAG, "check radius:$cornerRadius")
          canvas.drawRoundRect(pathRect, cornerRadius, cornerRadius, borderPaint)
        }
      }
    }
  }

  /**
   * A new size changes mDrawableRect and the shader matrix, so both are rebuilt.
   */
  override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
    super.onSizeChanged(width, height, oldWidth, oldHeight)
    setup(true)
  }

  override fun setImageBitmap(bitmap: Bitmap?) {
    super.setImageBitmap(bitmap)
    this.bitmap = bitmap
    setup(true)
  }

  override fun setImageDrawable(drawable: Drawable?) {
    super.setImageDrawable(drawable)
    bitmap = drawableToBitmap(drawable)
    setup(true)
  }

  override fun setImageResource(resId: Int) {
    super.setImageResource(resId)
    // Reads this.drawable after super has loaded the resource into it.
    bitmap = drawableToBitmap(this.drawable)
    setup(true)
  }

  override fun setScaleType(scaleType: ImageView.ScaleType) {
    // FIT_XY is accepted but not stored; any other type throws.
    if (scaleType != DEFAULT_SCALE_TYPE) {
      throw IllegalArgumentException(java.lang.String.format("ScaleType %s not supported.", scaleType))
    }
  }

  /**
   * @param drawable origin drawable, bitmap or color
   * @return bitmap.
   */
  private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
    if (drawable == null) {
      return null
    }
    // A BitmapDrawable hands back its own bitmap without copying.
    if (drawable is BitmapDrawable) {
      return drawable.bitmap
    }
    return try {
      // A colour becomes a 1x1 bitmap that the CLAMP shader stretches over the whole shape. Other
      // drawables are rendered at intrinsic size, forced to at least 1 because sizeless drawables
      // report -1.
      val createBitmap: Bitmap = if (drawable is ColorDrawable) {
        Bitmap.createBitmap(1, 1, BITMAP_CONFIG)
      } else {
        Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1), BITMAP_CONFIG)
      }
      val canvas = Canvas(createBitmap)
      drawable.setBounds(0, 0, canvas.width, canvas.height)
      drawable.draw(canvas)
      createBitmap
    } catch (e: OutOfMemoryError) {
      // Returning null makes setup() return early, so the previous shader stays in use.
      null
    }

  }

  /**
   * This method sets up objects that will be drawn on the screen from the origin bitmap.
   * This method creates the BitmapShader used to draw to canvas.
   * @param invalidateView: if is true will invalidate the whole view.
   */
  private fun setup(invalidateView: Boolean) {
    // Property setters reach here from constructors before flags exist, so the work is queued
    // instead.
    if (!initialized) {
      pendingSetup = true
      return
    }
    if (bitmap == null) {
      return
    }

    // CLAMP repeats edge pixels wherever the scaled bitmap does not cover the path.
    mBitmapShader = BitmapShader(bitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

    bitmapPaint.isAntiAlias = true
    bitmapPaint.shader = mBitmapShader
    bitmapPaint.alpha = (contentAlpha * 255).toInt()

    borderPaint.style = Paint.Style.STROKE
    borderPaint.isAntiAlias = true
    borderPaint.color = borderColor
    borderPaint.strokeWidth = borderWidth.toFloat()

    bitmapHeight = bitmap!!.height
    bitmapWidth = bitmap!!.width

    // For example, a 100x80 view with border 4 gives mDrawableRect (4, 4, 96, 76).
    borderRect[0f, 0f, width.toFloat()] = height.toFloat()

    mDrawableRect.set(
        borderWidth.toFloat(),
        borderWidth.toFloat(),
        borderRect.width() - borderWidth,
        borderRect.height() - borderWidth
    )

    updateShaderMatrix()
    if (invalidateView) invalidate()
  }

  /**
   * This method calculates the up left of bitmap to make it align to the center.
   */
  private fun updateShaderMatrix() {
    // Centre-crop: the aspect ratios are compared by cross-multiplying. A relatively wider bitmap
    // is scaled to the height with its sides cropped equally; otherwise it is scaled to the width.
    // For a 200x100 bitmap in a 92x72 rect, 14400 > 9200, so f = 0.72 and xydiff = (92 - 144) / 2
    // = -26, which gives a translation of (-21, 4) with border 4.
    shaderMatrix.set(null)
    val xydiff: Float
    val ydiff: Float
    val f: Float
    if (bitmapWidth * mDrawableRect.height() > mDrawableRect.width() * bitmapHeight) {
      f = mDrawableRect.height() / bitmapHeight.toFloat()
      xydiff = (mDrawableRect.width() - bitmapWidth * f) * 0.5f
      ydiff = 0f
    } else {
      f = mDrawableRect.width() / bitmapWidth.toFloat()
      xydiff = 0f
      ydiff = (mDrawableRect.height() - bitmapHeight * f) * 0.5f
    }

    shaderMatrix.setScale(f, f)
    shaderMatrix.postTranslate(
        ((xydiff + 0.5f).toInt() + borderWidth).toFloat(),
        ((ydiff + 0.5f).toInt() + borderWidth).toFloat()
    )

    // Non-null here because setup() assigns it just before calling.
    mBitmapShader!!.setLocalMatrix(shaderMatrix)
  }

  companion object {

    private val DEFAULT_SCALE_TYPE = ImageView.ScaleType.FIT_XY
    private val BITMAP_CONFIG = Bitmap.Config.ARGB_8888

    /**
     * Resolved when the companion object first initializes; Class.forName throws if Glide's
     * classes are absent.
     */
    private val gifStateClass = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable\$GifState")
    private val gifDrawableClass = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable")
    private val frameLoader = gifStateClass.getDeclaredField("frameLoader")
    private val currentFrame = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader").getDeclaredMethod("getCurrentFrame")
  }
}
