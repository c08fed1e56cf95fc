/*
 * Drives a pen-settings panel for a handwriting view. It reads each pen type's size and colour,
 * plus the last pen type, from a private preferences file. It binds these to a size seek bar, a
 * size preview, a horizontal colour palette and four pen-type tabs, and pushes every change to the
 * attached PDFHandWriteView through setPenInfo. Pen types are 0 ball (also the fallback for
 * unknown values), 1 brush, 2 pencil and 3 water, and each has its own size and colour keys. The
 * constructor only opens the preferences, so initLayout must run next to build the views and
 * listeners that updatePen and the seek bar depend on.
 */
package app.talrarel

import ak.im.ui.activity.IBaseActivity
import ak.im.utils.Log

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.res.ColorRes2
import app.res.DimenRes
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.ViewIds

import com.almetix.iapppdf.emdev.ui.AbstractActionActivity.context
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView

import kotlin.math.max
import kotlin.math.min

/**
 * Pen state lives in fields shared by all listeners; the lateinit views are assigned in initViews,
 * so touching them before initLayout throws.
 */
@Suppress("unused")
class TalraRelView(private val iBase: IBaseActivity) {

    /**
     * Its progress is the pen size minus minSize, so it ranges over 0..maxSize above each type's
     * minimum.
     */
    private lateinit var seekBar: SeekBar
    private lateinit var settingView: View
    /**
     * A square whose width and height follow the size while dragging; resetLinePreview collapses
     * it to 0 by 0 outside a drag.
     */
    private lateinit var linePreview: TextView
    /**
     * Null until initLayout; every push to it uses ?., so pen state still updates and saves
     * without a handwriting view.
     */
    private var handWriteView: PDFHandWriteView? = null
    private var colorAdapter: PenColorAdapter? = null
    private var prefs: SharedPreferences? = null
    /**
     * One editor, taken once in initPrefs and reused for every write in this class.
     */
    private var prefsEditor: SharedPreferences.Editor? = null

    /**
     * Current colour as a resolved ARGB int, not a resource id.
     */
    private var penColor = 0
    private var penSize = 0
    private var penType = 0
    /**
     * Lower bound for penSize of the current type, set by updateMinSize.
     */
    private var minSize = 0
    private var resources: Resources? = null
    private var packageName: String? = null
    private var penTypeLayout: View? = null
    private var penTypeText: TextView? = null
    private var penTypeIndicator: View? = null
    private var pencilTypeLayout: View? = null
    private var pencilTypeText: TextView? = null
    private var pencilTypeIndicator: View? = null
    private var brushTypeLayout: View? = null
    private var brushTypeText: TextView? = null
    private var brushTypeIndicator: View? = null
    private var waterPenTypeLayout: View? = null
    private var waterPenText: TextView? = null
    private var waterPenIndicator: View? = null
    private var talraRelLayout: View? = null
    /**
     * Preference key for the last chosen pen type, 0 to 3.
     */
    private var penTypeKey = "penType"

    /**
     * These defaults double as minimum sizes, because updateMinSize uses the same numbers, so a
     * type's default is also its smallest allowed size.
     */
    private val brushDefaultSize = 70
    private val ballDefaultSize = 2
    private val pencilDefaultSize = 5
    private val waterDefaultSize = 30
    /**
     * Width of the size range above minSize, not an absolute cap; brush sizes run 70..120.
     */
    private val maxSize = 50

    private val brushSizeKey = "brushPenSize"
    private val brushColorKey = "brushPenColor"

    private val ballSizeKey = "ballPenSize"
    private val ballColorKey = "ballPenColor"

    private val pencilSizeKey = "pencilPenSize"
    private val pencilColorKey = "pencilPenColor"

    private val waterSizeKey = "waterPenSize"
    private val waterColorKey = "waterPenColor"

    /**
     * Runs before the properties declared below this block are initialised, so initPrefs may touch
     * only fields declared above it, such as prefs and prefsEditor.
     */
    init {
        initPrefs()
    }

    fun getChangeColor(): Int {
        return penColor
    }

    fun getChangeType(): Int {
        return penType
    }

    /**
     * Picks the colour key of the current penType, so penType must be set first; an unsaved colour
     * reads as black.
     */
    private fun getSavedColor(): Int {
        val key = when (penType) {
            1 -> brushColorKey
            2 -> pencilColorKey
            3 -> waterColorKey
            else -> ballColorKey
        }
        return prefs!!.getInt(key, Color.BLACK)
    }

    /**
     * Takes the size key itself and uses the matching default; an unknown key falls back to the
     * ball default of 2.
     */
    private fun getSavedSize(penName: String): Float {
        val defValue = when (penName) {
            waterSizeKey -> waterDefaultSize
            brushSizeKey -> brushDefaultSize
            pencilSizeKey -> pencilDefaultSize
            else -> ballDefaultSize
        }
        return prefs!!.getFloat(penName, defValue.toFloat())
    }

    private fun getSavedPenType(penTypeName: String): Int {
        return prefs!!.getInt(penTypeName, 0)
    }

    fun getIBase(): IBaseActivity {
        return iBase
    }

    /**
     * Clamps the size into [minSize, minSize + maxSize], moves the seek bar, marks the palette
     * entry and tab, then pushes size, colour and type to the handwriting view. Example: a brush
     * saved at 30 gets minSize 70, so penSize = min(120, max(70, 30)) = 70 and progress 0; a ball
     * saved at 60 becomes min(52, 60) = 52 with progress 50.
     */
    private fun updatePen(size: Int, color: Int) {
        updateMinSize()
        penSize = min(minSize + maxSize, max(minSize, size))
        // Setting progress fires onProgressChanged when the value changes, which resizes the
        // preview, so the preview is collapsed right after.
        seekBar.progress = penSize - minSize
        resetLinePreview()

        penColor = color
        // May overwrite penColor with the first palette colour when color matches no entry.
        selectColor(penColor)
        //更新画笔颜色按钮选择
        colorAdapter?.notifyDataSetChanged()
        // Each branch gives one tab a black indicator and the larger dark text and greys out the
        // other three; the else branch covers type 0 and any unknown value.
        when (penType) {
            1 -> {
                penTypeIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.transparent_absolute))
                pencilTypeIndicator?.setBackgroundColor(
                    iBase.getColor(ColorRes2.transparent_absolute)
                )
                brushTypeIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.zhf_black_3))
                waterPenIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.transparent_absolute))

                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel value that getDimension
                // returns.
                penTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                penTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))

                pencilTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                pencilTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))

                brushTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.select_pen_type_text_size)
                )
                brushTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_black_3))

                waterPenText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                waterPenText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))
            }

            2 -> {
                penTypeIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.transparent_absolute))
                pencilTypeIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.zhf_black_3))
                brushTypeIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.transparent_absolute))
                waterPenIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.transparent_absolute))

                penTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                penTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))

                pencilTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.select_pen_type_text_size)
                )
                pencilTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_black_3))

                brushTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                brushTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))

                waterPenText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                waterPenText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))
            }

            3 -> {
                penTypeIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.transparent_absolute))
                pencilTypeIndicator?.setBackgroundColor(
                    iBase.getColor(ColorRes2.transparent_absolute)
                )
                brushTypeIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.transparent_absolute))
                waterPenIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.zhf_black_3))

                penTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                penTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))

                pencilTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                pencilTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))

                brushTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                brushTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))

                waterPenText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.select_pen_type_text_size)
                )
                waterPenText?.setTextColor(iBase.getColor(ColorRes2.zhf_black_3))
            }

            else -> {
                penTypeIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.zhf_black_3))
                pencilTypeIndicator?.setBackgroundColor(
                    iBase.getColor(ColorRes2.transparent_absolute)
                )
                brushTypeIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.transparent_absolute))
                waterPenIndicator?.setBackgroundColor(iBase.getColor(ColorRes2.transparent_absolute))

                penTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.select_pen_type_text_size)
                )
                penTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_black_3))

                pencilTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                pencilTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))

                brushTypeText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                brushTypeText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))

                waterPenText?.setTextSize(
                    0,
                    iBase.context.resources.getDimension(DimenRes.unselect_pen_type_text_size)
                )
                waterPenText?.setTextColor(iBase.getColor(ColorRes2.zhf_gray_9))
            }
        }
        // Runs last so the view gets the clamped size and the colour possibly corrected by
        // selectColor.
        handWriteView?.setPenInfo(penSize.toFloat(), penColor, penType)
    }

    /**
     * Zero width and height hide the preview square; the margins keep whatever the last drag set.
     */
    private fun resetLinePreview() {
        val penLayout = linePreview.layoutParams as RelativeLayout.LayoutParams
        penLayout.width = 0
        penLayout.height = 0
        linePreview.layoutParams = penLayout
    }

    @SuppressLint("CommitPrefEdits")
    private fun initPrefs() {
        // Reads the statically imported context rather than one from iBase.
        prefs = context.getSharedPreferences("pen_info", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
    }

    /**
     * Loads the saved type, size and colour, wires the seek bar, palette and tab listeners, and
     * defers the first updatePen to the view's message queue; returns the panel found inside the
     * given layout.
     */
    private fun initViews(view: View): View {
        resources = context.resources
        packageName = context.packageName
        settingView = view.findViewById<View>(ViewIds.talraRel)
        seekBar = settingView.findViewById(ViewIds.seekBar)
        // Progress 0..50 maps to sizes minSize..minSize + 50.
        seekBar.max = maxSize
        penType = getSavedPenType(penTypeKey)
        // shared by the pen type click listeners and the posted update
        var color = getSavedColor()

        val size = getSavedSize(
            when (penType) {
                1 -> brushSizeKey
                2 -> pencilSizeKey
                3 -> waterSizeKey
                else -> ballSizeKey
            }
        )
        // Truncates the stored float; clamping to the type's range waits for the posted updatePen.
        penSize = size.toInt()
        Log.d("AreaSignDialog", "penSize = " + penSize)
        // minSize must match penType before any progress is converted to a size.
        updateMinSize()
        Log.d("AreaSignDialog", "penSize1 = " + penSize)
        penColor = color
        linePreview = view.findViewById(ViewIds.textshow)
        // The listener reads minSize on each call, so it follows type changes made later by the
        // tab clicks.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val penLayout = linePreview.layoutParams as RelativeLayout.LayoutParams
                penSize = progress + minSize
                // The first progress event seen records the preview's baseline size and margins;
                // they are never reset, so later drags of any pen type are measured from that
                // first size.
                if (originalSize == -1) {
                    originalSize = penSize
                    originalMarginStart = penLayout.marginStart
                    originalMarginBottom = penLayout.bottomMargin
                }
                penLayout.width = penSize
                penLayout.height = penSize
                // Half the growth, by integer division, is taken off both margins so the square
                // grows roughly about a fixed centre: from baseline 10 to size 21, dis is 5 and
                // both margins move in by 5.
                val dis = (penSize - originalSize) / 2
                penLayout.marginStart = originalMarginStart - dis
                penLayout.bottomMargin = originalMarginBottom - dis
                linePreview.layoutParams = penLayout
                // Stores the same value already written to penSize above.
                setPenSizeFromProgress(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                resetLinePreview()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Saving happens only on release, not on every progress step.
                resetLinePreview()
                savePenData()
            }
        })
        selectColor(penColor)
        val colorRecyclerView: RecyclerView? =
            settingView.findViewById(ViewIds.pen_color_selector)
        val ctx = context
        val colors = penColors
        val penColorAdapter = PenColorAdapter(ctx, colors)
        // setItemClick must come before the adapter is attached, because onCreateViewHolder hands
        // the listener to each holder when it is created.
        penColorAdapter.setItemClick { v ->
            val colorItem = (v.tag as ColorItem)
            penColorAdapter.resetSelectState()
            penColor = iBase.getColor(colorItem.resId)
            colorItem.isSelect = true
            penColorAdapter.notifyDataSetChanged()
            handWriteView?.setPenInfo(penSize.toFloat(), penColor, penType)
            // Stored under the colour key of the current pen type, so each type remembers its own
            // colour.
            savePenColor(penColor)
        }
        colorAdapter = penColorAdapter
        colorRecyclerView!!.adapter = colorAdapter
        val layout =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colorRecyclerView.layoutManager = layout
        penTypeLayout = view.findViewById(ViewIds.penTypeLayout)
        pencilTypeLayout = view.findViewById(ViewIds.pencilTypeLayout)
        brushTypeLayout = view.findViewById(ViewIds.brushTypeLayout)
        waterPenTypeLayout = view.findViewById(ViewIds.waterPenTypeLayout)
        penTypeText = view.findViewById(ViewIds.penTypeTV)
        pencilTypeText = view.findViewById(ViewIds.pencilTypeTV)
        brushTypeText = view.findViewById(ViewIds.brushTypeTV)
        waterPenText = view.findViewById(ViewIds.waterPenTypeTV)
        penTypeIndicator = view.findViewById(ViewIds.penTypeIndicator)
        pencilTypeIndicator = view.findViewById(ViewIds.pencilTypeIndicator)
        brushTypeIndicator = view.findViewById(ViewIds.brushTypeIndicator)
        waterPenIndicator = view.findViewById(ViewIds.waterPenTypeIndicator)
        // Each tab sets the type first, so getSavedColor and the updateMinSize inside updatePen
        // see the new type; it then loads that type's saved colour and size.
        penTypeLayout?.setOnClickListener {
            penType = 0
            savePenType(0)
            color = getSavedColor()
            penSize = getSavedSize(ballSizeKey).toInt()
            updatePen(penSize, color)
        }
        pencilTypeLayout?.setOnClickListener {
            penType = 2
            savePenType(2)
            color = getSavedColor()
            penSize = getSavedSize(pencilSizeKey).toInt()
            updatePen(penSize, color)
        }
        brushTypeLayout?.setOnClickListener {
            penType = 1
            savePenType(1)
            color = getSavedColor()
            penSize = getSavedSize(brushSizeKey).toInt()
            updatePen(penSize, color)
        }
        waterPenTypeLayout?.setOnClickListener {
            penType = 3
            savePenType(3)
            color = getSavedColor()
            penSize = getSavedSize(waterSizeKey).toInt()
            updatePen(penSize, color)
        }
        // The posted update reads penSize and color when it runs, so a tab click handled before
        // then decides the values shown.
        settingView.post {
            updatePen(penSize, color)
        }
        return settingView
    }

    /**
     * Keyed by the current penType, so penType must already match the colour being saved.
     */
    private fun savePenColor(penColor: Int) {
        val key = when (penType) {
            1 -> brushColorKey
            2 -> pencilColorKey
            3 -> waterColorKey
            else -> ballColorKey
        }
        prefsEditor?.putInt(key, penColor)
        prefsEditor?.apply()
    }

    /**
     * Same numbers as the default sizes; unknown types use the ball minimum.
     */
    private fun updateMinSize() {
        minSize = when (penType) {
            0 -> ballDefaultSize
            1 -> brushDefaultSize
            2 -> pencilDefaultSize
            3 -> waterDefaultSize
            else -> ballDefaultSize
        }
    }

    /**
     * img is null when the inflated item lacks the pen_color id; onBindViewHolder then skips
     * binding.
     */
    class ColorViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var img: ImageView?

        init {
            img = item.findViewById<View>(ViewIds.pen_color) as ImageView?
        }
    }

    /**
     * resId is a colour resource resolved to ARGB when compared or chosen, shapeResId is the
     * drawable shown, and isSelect picks the larger item size.
     */
    class ColorItem(val resId: Int, val shapeResId: Int, var isSelect: Boolean = false)

    class PenColorAdapter(
        private val context: Context, private val penColorArray: Array<ColorItem>
    ) : RecyclerView.Adapter<ColorViewHolder>() {
        private var itemClickListener: View.OnClickListener? = null


        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemCount(): Int {
            return penColorArray.size
        }

        /**
         * Only clears the flags; without notifyChange the caller must refresh the list itself, as
         * the palette click does.
         */
        fun resetSelectState(notifyChange: Boolean = false) {
            for (color in penColorArray) {
                color.isSelect = false
            }
            if (notifyChange)
                notifyDataSetChanged()
        }

        fun setItemClick(itemClickListener: View.OnClickListener?) {
            this.itemClickListener = itemClickListener
        }

        fun getItemClick(): View.OnClickListener? {
            return itemClickListener
        }

        /**
         * Gives the selected item the larger size and stores its ColorItem in the tag for the
         * click listener to read.
         */
        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            val img = holder.img
            if (img != null) {
                val colorItem = penColorArray[position]
                img.setImageResource(colorItem.shapeResId)
                if (colorItem.isSelect) {
                    img.layoutParams.width = img.context.resources.getDimensionPixelSize(
                        DimenRes.pen_color_select_item_wh
                    )
                    img.layoutParams.height = img.context.resources.getDimensionPixelSize(
                        DimenRes.pen_color_select_item_wh
                    )
                } else {
                    img.layoutParams.width = img.context.resources.getDimensionPixelSize(
                        DimenRes.pen_color_unselect_item_wh
                    )
                    img.layoutParams.height = img.context.resources.getDimensionPixelSize(
                        DimenRes.pen_color_unselect_item_wh
                    )
                }
                img.tag = colorItem
            }
        }

        /**
         * The listener is captured when the holder is created; a later setItemClick call reaches
         * only holders created after it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val inflater = LayoutInflater.from(context).inflate(
                LayoutRes2.pen_color_item, parent, false
            )
            val img = ColorViewHolder(inflater)
            img.img?.setOnClickListener(itemClickListener)
            return img
        }
    }

    /**
     * Same mapping as onProgressChanged: size = progress + minSize.
     */
    private fun setPenSizeFromProgress(i: Int) {
        penSize = i + minSize
    }

    /**
     * Order matters: when no entry matches the current colour, selectColor falls back to the first
     * item.
     */
    private var penColors = arrayOf(
        ColorItem(ColorRes2.pen_color_1, DrawableRes2.shape_pen_color1),
        ColorItem(ColorRes2.pen_color_2, DrawableRes2.shape_pen_color2),
        ColorItem(ColorRes2.pen_color_3, DrawableRes2.shape_pen_color3),
        ColorItem(ColorRes2.pen_color_4, DrawableRes2.shape_pen_color4),
        ColorItem(ColorRes2.pen_color_5, DrawableRes2.shape_pen_color5),
        ColorItem(ColorRes2.pen_color_6, DrawableRes2.shape_pen_color6),
        ColorItem(ColorRes2.pen_color_7, DrawableRes2.shape_pen_color7),
        ColorItem(ColorRes2.pen_color_8, DrawableRes2.shape_pen_color8),
        ColorItem(ColorRes2.pen_color_9, DrawableRes2.shape_pen_color9)
    )
    /**
     * -1 means no drag baseline has been recorded yet.
     */
    private var originalSize = -1
    private var originalMarginStart = -1
    private var originalMarginBottom = -1

    /**
     * Uses commit, a synchronous write, whereas the colour and size writes use apply, which writes
     * in the background.
     */
    private fun savePenType(penType: Int) {
        prefsEditor?.putInt(penTypeKey, penType)
        prefsEditor?.commit()
    }

    /**
     * Marks each palette entry whose resolved colour equals color, and flag records whether any
     * matched. With no match, the first entry is selected and penColor becomes its colour, so an
     * unsaved black turns into the first palette colour unless it equals a palette entry. An empty
     * palette returns with nothing changed.
     */
    private fun selectColor(color: Int) {
        if (penColors.isNullOrEmpty()) return
        var flag = false
        for (colorItem in penColors) {
            val colorV = ContextCompat.getColor(context, colorItem.resId)
            if (!flag) {
                flag = color == colorV
            }
            colorItem.isSelect = color == colorV
        }

        if (!flag) {
            penColors[0].isSelect = true
            penColor = ContextCompat.getColor(context, penColors[0].resId)
        }
    }

    /**
     * Returns the current integer size as a float, the same value passed to setPenInfo.
     */
    fun getPenStrokWidth(): Float {
        return penSize.toFloat()
    }

    /**
     * Must run before any listener or updatePen can fire; a null layout throws here.
     */
    fun initLayout(talraRelLayout: View?, handWriteView1: PDFHandWriteView?) {
        this.talraRelLayout = talraRelLayout
        handWriteView = handWriteView1
        initViews(talraRelLayout!!)
    }

    fun returnTalraRelLayout(): View? {
        return talraRelLayout
    }

    /**
     * Pushes the current state to the handwriting view, then saves the type, the colour and the
     * size under the current type's keys; the seek bar calls it on release.
     */
    fun savePenData() {
        handWriteView?.setPenInfo(penSize.toFloat(), penColor, penType)
        savePenType(penType)
        savePenColor(penColor)
        val key = when (penType) {
            1 -> brushSizeKey
            2 -> pencilSizeKey
            3 -> waterSizeKey
            else -> ballSizeKey
        }
        prefsEditor?.putFloat(key, penSize.toFloat())
        prefsEditor?.apply()
    }
}
