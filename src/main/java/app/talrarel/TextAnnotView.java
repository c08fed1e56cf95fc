/*
 * Builds the editor view in code, puts it in a dialog and shows it from the constructor. Listeners
 * are read only when a button is tapped, so setting them after construction works. Both buttons
 * close the dialog first and then call their listener if one is set. Saving edits the given
 * annotation in place; with none, the text field is rendered into a bitmap for a stamp.
 */
package app.talrarel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.almetix.pdfservice.Annotation;
import app.res.StringIds;

/**
 * The PDF viewer's text-note editor, shown in a dialog as soon as it is made: the note's text, Save and
 * Delete. Save hands the annotation back with the typed text; with no annotation (a text stamp), it hands
 * back the text drawn as a picture, and the text.
 */
public class TextAnnotView extends LinearLayout {

    public interface SaveAnnotListener {
        void onAnnotSave(Annotation annotation);

        void onAnnotSave(Bitmap stampBitmap, String content);
    }

    public interface DeleteAnnotListener {
        void onAnnotDelete();
    }

    private final Annotation annotation;
    private final EditText text;
    private final Button delete;
    private final Dialog dialog;
    private SaveAnnotListener saveAnnotListener;
    private DeleteAnnotListener deleteAnnotListener;

    public TextAnnotView(Activity activity, Annotation annotation) {
        super(activity);
        this.annotation = annotation;
        setOrientation(VERTICAL);
        text = new EditText(activity);
        text.setMinLines(3);
        // A null annotation or content leaves the field empty, as for a new stamp.
        if (annotation != null && annotation.getAnnoContent() != null) {
            text.setText(annotation.getAnnoContent());
        }
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(activity);
        Button save = new Button(activity);
        save.setText(StringIds.save);
        save.setOnClickListener(v -> save());
        delete = new Button(activity);
        delete.setText(StringIds.delete);
        delete.setOnClickListener(v -> delete());
        buttons.addView(save);
        buttons.addView(delete);
        addView(buttons);
        dialog = new Dialog(activity);
        dialog.setContentView(this);
        dialog.show();
    }

    private void save() {
        dialog.dismiss();
        // The dialog is already dismissed, so with no listener the typed text is dropped.
        if (saveAnnotListener == null) {
            return;
        }
        String content = text.getText().toString();
        if (annotation != null) {
            // The same annotation object is changed and passed back; no copy is made.
            annotation.setAnnoContent(content);
            saveAnnotListener.onAnnotSave(annotation);
        } else {
            // Hides the cursor so it is not drawn into the stamp image.
            text.setCursorVisible(false);
            // Sizes are clamped to at least 1 because createBitmap rejects zero. A field not yet
            // laid out, with width 0, becomes a 1 by 1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, text.getWidth()), Math.max(1, text.getHeight()), Bitmap.Config.ARGB_8888);
            // Clears the new bitmap to transparent before the field is drawn over it.
            bitmap.eraseColor(Color.TRANSPARENT);
            text.draw(new Canvas(bitmap));
            saveAnnotListener.onAnnotSave(bitmap, content);
        }
    }

    private void delete() {
        dialog.dismiss();
        if (deleteAnnotListener != null) {
            deleteAnnotListener.onAnnotDelete();
        }
    }

    public void setDeleteBtnGone() {
        delete.setVisibility(GONE);
    }

    public void setSaveAnnotListener(SaveAnnotListener listener) {
        this.saveAnnotListener = listener;
    }

    public void setDeleteAnnotListener(DeleteAnnotListener listener) {
        this.deleteAnnotListener = listener;
    }
}
