/*
 * Gives typed access to every view of the calculator screen layout so callers avoid their own id
 * lookups. The inflate methods build the view tree from the layout resource and pass its root to
 * bind. bind looks up each child by resource id in a fixed order, lets the views it does not check
 * come back as null, and throws at the first missing required view. The private constructor only
 * stores what bind found, so instances exist only through bind or inflate. getRoot returns the
 * root ConstraintLayout, which is the same view that was handed to bind.
 */
package app.calc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.res.LayoutRes2;
import app.res2.ResourceIds;

/**
 * ViewBinding for activity_calc_main.xml layout
 */
public final class CalcMainBinding implements ViewBinding {
    /**
     * Root of the inflated tree, returned by getRoot; bind stores the same object here and in
     * contentLayout, so the two fields always refer to one view.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final Button addButton;
    @NonNull
    public final ImageButton backspaceButton;
    @NonNull
    public final Button clearButton;
    @NonNull
    public final ConstraintLayout constraintLayout2;
    @NonNull
    public final ConstraintLayout constraintLayout3;
    @NonNull
    public final Button cosinusButton;
    @NonNull
    public final Button degreeButton;
    /**
     * Nullable because bind never checks this lookup, so the field is null whenever the inflated
     * layout has no view with this id; callers must test it before use.
     */
    @Nullable
    public final TextView degreeTextView;
    /**
     * Filled from the view with id devideButton, so the field name and the resource id differ in
     * spelling; a search by one name will not find the other.
     */
    @NonNull
    public final Button divideButton;
    @NonNull
    public final Button divideBy100Button;
    @NonNull
    public final Button eButton;
    @NonNull
    public final Button eightButton;
    /**
     * Nullable like degreeTextView: bind skips the missing-view check for both emptyScientistMode
     * fields, so either may be null independently of the other.
     */
    @Nullable
    public final Button emptyScientistMode1;
    @Nullable
    public final Button emptyScientistMode2;
    @NonNull
    public final Button equalsButton;
    @NonNull
    public final Button exponentButton;
    @NonNull
    public final Button factorialButton;
    @NonNull
    public final Button fiveButton;
    @NonNull
    public final Button fourButton;
    @NonNull
    public final Guideline guideline1;
    @NonNull
    public final Guideline guideline2;
    /**
     * Found through the resource id history_recylcle_view, whose spelling differs from this field
     * name; renaming the id in the layout requires changing the lookup in bind.
     */
    @NonNull
    public final RecyclerView historyRecyclerView;
    @NonNull
    public final EditText input;
    @NonNull
    public final HorizontalScrollView inputHorizontalScrollView;
    @NonNull
    public final Button invButton;
    @NonNull
    public final Button logarithmButton;
    /**
     * Not a separate child; bind passes the cast root view for this parameter too, so
     * contentLayout == getRoot() holds for every instance.
     */
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final Button multiplyButton;
    @NonNull
    public final Button naturalLogarithmButton;
    @NonNull
    public final Button nineButton;
    @NonNull
    public final Button oneButton;
    @NonNull
    public final Button parenthesesButton;
    @NonNull
    public final Button piButton;
    @NonNull
    public final Button pointButton;
    @NonNull
    public final EditText resultDisplay;
    @NonNull
    public final TableRow scientistModeRow2;
    @NonNull
    public final TableRow scientistModeRow3;
    /**
     * Nullable because bind does not require it; code that wires a click listener on this button
     * or on settingsButton must handle null.
     */
    @Nullable
    public final ImageButton scientistModeSwitchButton;
    @Nullable
    public final ImageButton settingsButton;
    @NonNull
    public final Button sevenButton;
    @NonNull
    public final Button sinusButton;
    @NonNull
    public final Button sixButton;
    /**
     * Looked up by the id sliding_layout; typed as the sliding panel class, so the view under that
     * id must be that class, or one derived from it, for the assignment to work.
     */
    @NonNull
    public final SlidingUpPanelLayout slidingLayout;
    /**
     * Typed as plain View, so any widget under the id sliding_layout_button satisfies the lookup;
     * callers get no button-specific methods without a cast.
     */
    @NonNull
    public final View slidingLayoutButton;
    @NonNull
    public final Button squareButton;
    @NonNull
    public final Button substractButton;
    @NonNull
    public final TableLayout tableLayout;
    @NonNull
    public final Button tangentButton;
    @NonNull
    public final Button threeButton;
    @NonNull
    public final Button twoButton;
    @NonNull
    public final Button zeroButton;

    private CalcMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button addButton,
            @NonNull ImageButton backspaceButton, @NonNull Button clearButton,
            @NonNull ConstraintLayout constraintLayout2, @NonNull ConstraintLayout constraintLayout3,
            @NonNull Button cosinusButton, @NonNull Button degreeButton, @Nullable TextView degreeTextView, @NonNull Button devideButton,
            @NonNull Button devideBy100Button, @NonNull Button eButton,
            @NonNull Button eightButton, @Nullable Button emptyScientistMode1, @Nullable Button emptyScientistMode2,
            @NonNull Button equalsButton, @NonNull Button exponentButton, @NonNull Button factorialButton,
            @NonNull Button fiveButton, @NonNull Button fourButton, @NonNull Guideline guideline1,
            @NonNull Guideline guideline2, @NonNull RecyclerView historyRecyclerView, @NonNull EditText input,
            @NonNull HorizontalScrollView inputHorizontalScrollView, @NonNull Button invButton,
            @NonNull Button logarithmButton, @NonNull ConstraintLayout contentLayout, @NonNull Button multiplyButton,
            @NonNull Button naturalLogarithmButton, @NonNull Button nineButton,
            @NonNull Button oneButton, @NonNull Button parenthesesButton, @NonNull Button piButton,
            @NonNull Button pointButton, @NonNull EditText resultDisplay, @NonNull TableRow scientistModeRow2,
            @NonNull TableRow scientistModeRow3, @Nullable ImageButton scientistModeSwitchButton, @Nullable ImageButton settingsButton, @NonNull Button sevenButton,
            @NonNull Button sinusButton, @NonNull Button sixButton, @NonNull SlidingUpPanelLayout slidingLayout,
            @NonNull View slidingLayoutButton, @NonNull Button squareButton, @NonNull Button substractButton,
            @NonNull TableLayout tableLayout, @NonNull Button tangentButton, @NonNull Button threeButton,
            @NonNull Button twoButton, @NonNull Button zeroButton) {
        this.rootLayout = rootView;
        this.addButton = addButton;
        this.backspaceButton = backspaceButton;
        this.clearButton = clearButton;
        this.constraintLayout2 = constraintLayout2;
        this.constraintLayout3 = constraintLayout3;
        this.cosinusButton = cosinusButton;
        this.degreeButton = degreeButton;
        this.degreeTextView = degreeTextView;
        // The parameters keep the devide spelling of the resource ids while the public fields use
        // divide, so this pair of assignments is where the two names meet.
        this.divideButton = devideButton;
        this.divideBy100Button = devideBy100Button;
        this.eButton = eButton;
        this.eightButton = eightButton;
        this.emptyScientistMode1 = emptyScientistMode1;
        this.emptyScientistMode2 = emptyScientistMode2;
        this.equalsButton = equalsButton;
        this.exponentButton = exponentButton;
        this.factorialButton = factorialButton;
        this.fiveButton = fiveButton;
        this.fourButton = fourButton;
        this.guideline1 = guideline1;
        this.guideline2 = guideline2;
        this.historyRecyclerView = historyRecyclerView;
        this.input = input;
        this.inputHorizontalScrollView = inputHorizontalScrollView;
        this.invButton = invButton;
        this.logarithmButton = logarithmButton;
        this.contentLayout = contentLayout;
        this.multiplyButton = multiplyButton;
        this.naturalLogarithmButton = naturalLogarithmButton;
        this.nineButton = nineButton;
        this.oneButton = oneButton;
        this.parenthesesButton = parenthesesButton;
        this.piButton = piButton;
        this.pointButton = pointButton;
        this.resultDisplay = resultDisplay;
        this.scientistModeRow2 = scientistModeRow2;
        this.scientistModeRow3 = scientistModeRow3;
        this.scientistModeSwitchButton = scientistModeSwitchButton;
        this.settingsButton = settingsButton;
        this.sevenButton = sevenButton;
        this.sinusButton = sinusButton;
        this.sixButton = sixButton;
        this.slidingLayout = slidingLayout;
        this.slidingLayoutButton = slidingLayoutButton;
        this.squareButton = squareButton;
        this.substractButton = substractButton;
        this.tableLayout = tableLayout;
        this.tangentButton = tangentButton;
        this.threeButton = threeButton;
        this.twoButton = twoButton;
        this.zeroButton = zeroButton;
    }

    /**
     * Satisfies ViewBinding; the returned view is the one inflate attaches to a parent or an
     * activity sets as content.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * @param rootView root view of the inflated layout, a ConstraintLayout
     */
    @NonNull
    public static CalcMainBinding bind(@NonNull View rootView) {
        // Holds the id of the most recent lookup; after a break it still names the view that was
        // missing, which the error message after the block relies on.
        int id;
        // The labeled block gives each failed required lookup a single exit: break jumps past the
        // return to the error path, so the only normal way out is the return at the end.
        missingId:
        {
            // Lookups run in a fixed order and stop at the first null. For example, if addButton
            // is found but backspaceButton is not, id equals ResourceIds.backspaceButton at the
            // break and the exception names that view, even if later views are missing too.
            id = ResourceIds.addButton;
            Button addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            id = ResourceIds.backspaceButton;
            ImageButton backspaceButton = ViewBindings.findChildViewById(rootView, id);
            if (backspaceButton == null) {
                break missingId;
            }

            id = ResourceIds.clearButton;
            Button clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = ResourceIds.constraintLayout2;
            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout2 == null) {
                break missingId;
            }

            id = ResourceIds.constraintLayout3;
            ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout3 == null) {
                break missingId;
            }

            id = ResourceIds.cosinusButton;
            Button cosinusButton = ViewBindings.findChildViewById(rootView, id);
            if (cosinusButton == null) {
                break missingId;
            }

            id = ResourceIds.degreeButton;
            Button degreeButton = ViewBindings.findChildViewById(rootView, id);
            if (degreeButton == null) {
                break missingId;
            }

            // optional view, may be absent
            id = ResourceIds.degreeTextView;
            // No null check follows, so a missing view leaves degreeTextView null and binding
            // continues; the same pattern is used for the emptyScientistMode pair,
            // scientistModeSwitchButton and settingsButton.
            TextView degreeTextView = ViewBindings.findChildViewById(rootView, id);

            id = ResourceIds.devideButton;
            Button devideButton = ViewBindings.findChildViewById(rootView, id);
            if (devideButton == null) {
                break missingId;
            }

            id = ResourceIds.devideBy100Button;
            Button devideBy100Button = ViewBindings.findChildViewById(rootView, id);
            if (devideBy100Button == null) {
                break missingId;
            }

            id = ResourceIds.eButton;
            Button eButton = ViewBindings.findChildViewById(rootView, id);
            if (eButton == null) {
                break missingId;
            }

            id = ResourceIds.eightButton;
            Button eightButton = ViewBindings.findChildViewById(rootView, id);
            if (eightButton == null) {
                break missingId;
            }

            // optional views, may be absent
            id = ResourceIds.emptyScientistMode1;
            // Both empty placeholder buttons are optional, so a layout variant may omit one, both
            // or neither without bind failing.
            Button emptyScientistMode1 = ViewBindings.findChildViewById(rootView, id);

            id = ResourceIds.emptyScientistMode2;
            Button emptyScientistMode2 = ViewBindings.findChildViewById(rootView, id);

            id = ResourceIds.equalsButton;
            Button equalsButton = ViewBindings.findChildViewById(rootView, id);
            if (equalsButton == null) {
                break missingId;
            }

            id = ResourceIds.exponentButton;
            Button exponentButton = ViewBindings.findChildViewById(rootView, id);
            if (exponentButton == null) {
                break missingId;
            }

            id = ResourceIds.factorialButton;
            Button factorialButton = ViewBindings.findChildViewById(rootView, id);
            if (factorialButton == null) {
                break missingId;
            }

            id = ResourceIds.fiveButton;
            Button fiveButton = ViewBindings.findChildViewById(rootView, id);
            if (fiveButton == null) {
                break missingId;
            }

            id = ResourceIds.fourButton;
            Button fourButton = ViewBindings.findChildViewById(rootView, id);
            if (fourButton == null) {
                break missingId;
            }

            id = ResourceIds.guideline1;
            Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
            if (guideline1 == null) {
                break missingId;
            }

            id = ResourceIds.guideline2;
            Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
            if (guideline2 == null) {
                break missingId;
            }

            // The lookup id uses the history_recylcle_view spelling; the field it fills is
            // historyRecyclerView.
            id = ResourceIds.history_recylcle_view;
            RecyclerView historyRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (historyRecyclerView == null) {
                break missingId;
            }

            id = ResourceIds.input;
            EditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            id = ResourceIds.inputHorizontalScrollView;
            HorizontalScrollView inputHorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
            if (inputHorizontalScrollView == null) {
                break missingId;
            }

            id = ResourceIds.invButton;
            Button invButton = ViewBindings.findChildViewById(rootView, id);
            if (invButton == null) {
                break missingId;
            }

            id = ResourceIds.logarithmButton;
            Button logarithmButton = ViewBindings.findChildViewById(rootView, id);
            if (logarithmButton == null) {
                break missingId;
            }

            // Casting the root rather than looking it up means a root of another type fails with
            // ClassCastException instead of the missing-view message; since the cast comes after
            // the earlier lookups, a missing earlier required view is reported first.
            ConstraintLayout mainLayout = (ConstraintLayout) rootView;

            id = ResourceIds.multiplyButton;
            Button multiplyButton = ViewBindings.findChildViewById(rootView, id);
            if (multiplyButton == null) {
                break missingId;
            }

            id = ResourceIds.naturalLogarithmButton;
            Button naturalLogarithmButton = ViewBindings.findChildViewById(rootView, id);
            if (naturalLogarithmButton == null) {
                break missingId;
            }

            id = ResourceIds.nineButton;
            Button nineButton = ViewBindings.findChildViewById(rootView, id);
            if (nineButton == null) {
                break missingId;
            }

            id = ResourceIds.oneButton;
            Button oneButton = ViewBindings.findChildViewById(rootView, id);
            if (oneButton == null) {
                break missingId;
            }

            id = ResourceIds.parenthesesButton;
            Button parenthesesButton = ViewBindings.findChildViewById(rootView, id);
            if (parenthesesButton == null) {
                break missingId;
            }

            id = ResourceIds.piButton;
            Button piButton = ViewBindings.findChildViewById(rootView, id);
            if (piButton == null) {
                break missingId;
            }

            id = ResourceIds.pointButton;
            Button pointButton = ViewBindings.findChildViewById(rootView, id);
            if (pointButton == null) {
                break missingId;
            }

            id = ResourceIds.resultDisplay;
            EditText resultDisplay = ViewBindings.findChildViewById(rootView, id);
            if (resultDisplay == null) {
                break missingId;
            }

            id = ResourceIds.scientistModeRow2;
            TableRow scientistModeRow2 = ViewBindings.findChildViewById(rootView, id);
            if (scientistModeRow2 == null) {
                break missingId;
            }

            id = ResourceIds.scientistModeRow3;
            TableRow scientistModeRow3 = ViewBindings.findChildViewById(rootView, id);
            if (scientistModeRow3 == null) {
                break missingId;
            }

            // optional views, may be absent
            id = ResourceIds.scientistModeSwitchButton;
            // Optional like the other unchecked lookups; assigning to id here still updates it,
            // which is harmless because no break can follow these two lookups before id is set
            // again.
            ImageButton scientistModeSwitchButton = ViewBindings.findChildViewById(rootView, id);

            id = ResourceIds.settingsButton;
            ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);

            id = ResourceIds.sevenButton;
            Button sevenButton = ViewBindings.findChildViewById(rootView, id);
            if (sevenButton == null) {
                break missingId;
            }

            id = ResourceIds.sinusButton;
            Button sinusButton = ViewBindings.findChildViewById(rootView, id);
            if (sinusButton == null) {
                break missingId;
            }

            id = ResourceIds.sixButton;
            Button sixButton = ViewBindings.findChildViewById(rootView, id);
            if (sixButton == null) {
                break missingId;
            }

            id = ResourceIds.sliding_layout;
            // The sliding panel view comes from an external library; the lookup only confirms a
            // view with this id exists and is returned typed as the panel class.
            SlidingUpPanelLayout slidingLayout = ViewBindings.findChildViewById(rootView, id);
            if (slidingLayout == null) {
                break missingId;
            }

            id = ResourceIds.sliding_layout_button;
            // Only presence is checked; the declared type View accepts whatever widget the layout
            // uses for this id.
            View slidingLayoutButton = ViewBindings.findChildViewById(rootView, id);
            if (slidingLayoutButton == null) {
                break missingId;
            }

            id = ResourceIds.squareButton;
            Button squareButton = ViewBindings.findChildViewById(rootView, id);
            if (squareButton == null) {
                break missingId;
            }

            id = ResourceIds.substractButton;
            Button substractButton = ViewBindings.findChildViewById(rootView, id);
            if (substractButton == null) {
                break missingId;
            }

            id = ResourceIds.tableLayout;
            TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
            if (tableLayout == null) {
                break missingId;
            }

            id = ResourceIds.tangentButton;
            Button tangentButton = ViewBindings.findChildViewById(rootView, id);
            if (tangentButton == null) {
                break missingId;
            }

            id = ResourceIds.threeButton;
            Button threeButton = ViewBindings.findChildViewById(rootView, id);
            if (threeButton == null) {
                break missingId;
            }

            id = ResourceIds.twoButton;
            Button twoButton = ViewBindings.findChildViewById(rootView, id);
            if (twoButton == null) {
                break missingId;
            }

            id = ResourceIds.zeroButton;
            Button zeroButton = ViewBindings.findChildViewById(rootView, id);
            if (zeroButton == null) {
                break missingId;
            }

            // The cast root is passed twice, as rootView and as contentLayout; the argument order
            // must match the constructor's long parameter list exactly, since many neighbouring
            // parameters share the Button type and a swap would compile silently.
            return new CalcMainBinding(mainLayout, addButton, backspaceButton, clearButton,
                    constraintLayout2, constraintLayout3, cosinusButton, degreeButton, degreeTextView, devideButton,
                    devideBy100Button, eButton, eightButton, emptyScientistMode1, emptyScientistMode2,
                    equalsButton, exponentButton, factorialButton, fiveButton, fourButton,
                    guideline1, guideline2, historyRecyclerView, input, inputHorizontalScrollView,
                    invButton, logarithmButton, mainLayout, multiplyButton, naturalLogarithmButton,
                    nineButton, oneButton, parenthesesButton, piButton, pointButton, resultDisplay,
                    scientistModeRow2, scientistModeRow3, scientistModeSwitchButton, settingsButton, sevenButton, sinusButton,
                    sixButton, slidingLayout, slidingLayoutButton, squareButton, substractButton,
                    tableLayout, tangentButton, threeButton, twoButton, zeroButton);
        }
        // Reached only through a break, so id names the first missing required view;
        // getResourceName turns it into its full resource name for the message and throws
        // Resources.NotFoundException if the id is unknown to the resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports the missing required view as a NullPointerException carrying its resource name,
        // so a layout lacking a required id fails at bind time rather than on later use of a null
        // field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CalcMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment, so the root's layout parameters from the layout file
        // are not resolved against any container; suited to screens where the root becomes the
        // activity content.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CalcMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachment off and adds the view afterwards, because LayoutInflater
        // returns the parent instead of the inflated view when it attaches, and bind needs the
        // inflated root itself.
        View root = inflater.inflate(LayoutRes2.activity_calc_main, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, since the view is added to it
            // directly; with attachToParent false, parent only supplies layout parameters and may
            // be null.
            parent.addView(root);
        }
        // Binding runs after any attachment, so a missing required view throws only after the root
        // has already been added to parent.
        return bind(root);
    }
}
