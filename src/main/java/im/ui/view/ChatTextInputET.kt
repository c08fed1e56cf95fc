/*
 * An emoji edit text that, once a ToggleListener is attached, shows a two-state switch icon as its
 * right compound drawable and reports the state to that listener. Each constructor loads the on
 * and off icons at 30 dp square and installs a text watcher. The watcher hides the icon while the
 * text is empty and otherwise redraws it for the current state. Taps near the right edge flip the
 * state through switchOn() or switchOff() and then call toggleSwitch with the new value. Without a
 * listener the watcher does nothing and touches go to the base class.
 */
package im.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import app.res.DrawableRes2
import ak.im.doc.DensityUtils

class ChatTextInputET : AsimEmojiEditText {
    /**
     * Current switch state. The field shares its name with the switchOn() method, so inside the
     * class switchOn without parentheses reads this field.
     */
    private var switchOn: Boolean = false
    var listener: ToggleListener? = null
    /**
     * Pixel slack, not scaled by density, added on both sides of the right icon's tap area in
     * onTouchEvent.
     */
    val FIVE_DP = 12

    /**
     * All three constructors repeat the same setup. Property initializers such as the null
     * drawables below run before this body, so the drawables loaded here are kept.
     */
    constructor(context: Context) : super(context) {
        val size = DensityUtils.dipToPx(context, 30f)
        switchOnDrawable = ContextCompat.getDrawable(context, DrawableRes2.ic_other_tool_on)
        // Bounds must be set first because setCompoundDrawables draws with whatever bounds the
        // drawable already has.
        switchOnDrawable?.setBounds(0, 0, size, size)
        switchOffDrawable = ContextCompat.getDrawable(context, DrawableRes2.ic_other_tool_off)
        switchOffDrawable?.setBounds(0, 0, size, size)
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if(listener == null) return
                // Empty text clears all four compound drawables, not only the right one. It also
                // resets the state to off and tells the listener, so the switch comes back off
                // once text is typed again.
                if(s == null || s.isEmpty()) {
                    setSwitchOn(false)
                    setCompoundDrawables(null, null, null, null)
                    listener?.toggleSwitch(false)
                }else{
                    // Non-empty text redraws the icon for the state kept in the field, which
                    // restores it after the empty case removed it.
                    if(isSwitchOn())
                        switchOn()
                    else
                        switchOff()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
    var switchOnDrawable: Drawable? = null
    var switchOffDrawable: Drawable? = null

    fun setSwitchOn(on:Boolean) {
        switchOn = on
    }
    fun isSwitchOn():Boolean = switchOn
    fun switchOff() {
        switchOn = false
        val drawables = compoundDrawables
        // Without a listener the off state removes the right drawable instead of showing the off
        // icon; the other three sides are kept.
        val draw = if(listener == null) null else switchOffDrawable
        setCompoundDrawables(drawables[0], drawables[1], draw, drawables[3])
    }

    fun switchOn() {
        switchOn = true
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], switchOnDrawable, drawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(listener == null) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            // The hit test uses x only. The zone runs from 12 px left of the right drawable area
            // to 12 px past the right padding edge. Example: width 1000, paddingRight 20 and
            // totalPaddingRight 110 give 878 < x < 992. With no right drawable the two edges
            // coincide, leaving a 24 px strip.
            if (event.x + FIVE_DP > width - totalPaddingRight && event.x - FIVE_DP < width - paddingRight) {
                // A disabled view falls through to the base handling, so the state is unchanged.
                if (isEnabled) {
                    if (switchOn)
                        switchOff()
                    else
                        switchOn()
                    // The listener gets the state after the flip. Returning true keeps this up
                    // event from the base class.
                    listener?.toggleSwitch(switchOn)
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Attaching a listener enables the watcher, the off icon and the touch toggle. It does not
     * redraw by itself, so the icon appears only after the next text change or switch call.
     */
    fun setMimoTalkSwitchListener(l: ToggleListener) {
        listener = l
    }

    constructor(context: Context, attrs: AttributeSet):super(context, attrs){
        val size = DensityUtils.dipToPx(context, 30f)
        switchOnDrawable = ContextCompat.getDrawable(context, DrawableRes2.ic_other_tool_on)
        switchOnDrawable?.setBounds(0, 0, size, size)
        switchOffDrawable = ContextCompat.getDrawable(context, DrawableRes2.ic_other_tool_off)
        switchOffDrawable?.setBounds(0, 0, size, size)
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if(listener == null) return
                if(s == null || s.isEmpty()) {
                    setSwitchOn(false)
                    setCompoundDrawables(null, null, null, null)
                    listener?.toggleSwitch(false)
                }else{
                    if(isSwitchOn())
                        switchOn()
                    else
                        switchOff()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
    constructor(context: Context, attrs:AttributeSet, defStyle:Int):super(context, attrs, defStyle) {
        val size = DensityUtils.dipToPx(context, 30f)
        switchOnDrawable = ContextCompat.getDrawable(context, DrawableRes2.ic_other_tool_on)
        switchOnDrawable?.setBounds(0, 0, size, size)
        switchOffDrawable = ContextCompat.getDrawable(context, DrawableRes2.ic_other_tool_off)
        switchOffDrawable?.setBounds(0, 0, size, size)
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if(listener == null) return
                if(s == null || s.isEmpty()) {
                    setSwitchOn(false)
                    setCompoundDrawables(null, null, null, null)
                    listener?.toggleSwitch(false)
                }else{
                    if(isSwitchOn())
                        switchOn()
                    else
                        switchOff()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
}
