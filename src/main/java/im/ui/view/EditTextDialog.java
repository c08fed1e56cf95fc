/*
 * Shows a dialog whose layout holds an edit field, which the constructor looks up once after the
 * superclass is built with that layout. Both getters return the field's current text, and the
 * setters limit input length and line count.
 */
package im.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import app.res.LayoutRes2;
import app.res.ViewIds;

public class EditTextDialog extends CommonDialog{

	public EditTextDialog(Context context) {
		super(context, LayoutRes2.dialog_edittext);
		initView();
	}

	private EditText editText;

	private void initView(){
		editText = (EditText) findViewById(ViewIds.dialog_edit);
	}

	public String getEditeInput(){
		return editText.getText().toString();
	}

	public String getInputText(){
		return editText.getText().toString();
	}

	public void setMaxInputLength(int maxInputLength){
		// Replaces any filters already on the field with a single length filter.
		InputFilter[] filters = {new InputFilter.LengthFilter(maxInputLength)};
		editText.setFilters(filters);
	}

	public void setMaxInputLines(int maxLines){
		editText.setMaxLines(maxLines);
	}

}
