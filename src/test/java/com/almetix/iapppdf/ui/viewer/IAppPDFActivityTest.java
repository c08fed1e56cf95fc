package com.almetix.iapppdf.ui.viewer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.pdfservice.Annotation;
import app.stamp.AnnotationManager;
import app.talrarel.TextAnnotView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class IAppPDFActivityTest {

    private IAppPDFActivity activity;
    private Uri uri;

    /** A two-page PDF whose second page says "Hello PDF", opened in the viewer. */
    @Before
    public void openDocument() throws Exception {
        File file = File.createTempFile("doc", ".pdf");
        java.nio.file.Files.write(file.toPath(), ak.im.ui.activity.PdfFileTest.twoPages());
        uri = Uri.fromFile(file);
        activity = Robolectric.buildActivity(IAppPDFActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        activity.reopenDocument(activity, uri, "");
    }

    /** The document opens with its pages, and a search jumps to the page holding the text. */
    @Test
    public void opensAndSearchesTheDocument() {
        assertEquals(2, activity.getPageCount());
        activity.searchText("Hello");
        assertEquals(1, activity.getCurrentPageNo());
    }

    /** A text note added on a page is listed with its author and content. */
    @Test
    public void textNoteIsListed() {
        PDFEditManager manager = new PDFEditManager(activity.getIntent(), activity, activity.getController());
        assertEquals(0, manager.insertAnnotByPos("alice", "check this", 1, 50, 60, ""));
        ArrayList<Annotation> notes = activity.getAnnotationNewList("", 2);
        assertEquals(1, notes.size());
        assertEquals("check this", notes.get(0).getAnnoContent());
        assertEquals("2", notes.get(0).getPageNo());
    }

    /** A note typed in the text-note editor is saved on the current page under its author. */
    @Test
    public void editorSavesTextNote() {
        new AnnotationManager(activity, "bob").addTextAnnot(40, 50);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        TextAnnotView editor = (TextAnnotView) content.getChildAt(0);
        ((EditText) editor.getChildAt(0)).setText("seen");
        ((ViewGroup) editor.getChildAt(1)).getChildAt(0).performClick();
        ArrayList<Annotation> notes = activity.getAnnotationNewList("bob", 2);
        assertEquals(1, notes.size());
        assertEquals("seen", notes.get(0).getAnnoContent());
    }

    /** Deleting all annotations of one page leaves the other page's notes. */
    @Test
    public void deleteAllAnnotationsKeepsOtherPages() {
        PDFEditManager manager = new PDFEditManager(activity.getIntent(), activity, activity.getController());
        manager.insertAnnotByPos(IAppPDFActivity.userName, "first", 0, 50, 60, "");
        manager.insertAnnotByPos(IAppPDFActivity.userName, "second", 1, 50, 60, "");
        activity.deleteAllAnnotations(2);
        ArrayList<Annotation> notes = activity.getAnnotationNewList("", 2);
        assertEquals(1, notes.size());
        assertEquals("1", notes.get(0).getPageNo());
    }

    /** The characters handed to the viewer as the selection are the text it reads back. */
    @Test
    public void selectedTextIsReadBack() {
        LinkedList<PageText> selection = new LinkedList<>();
        selection.add(new PageText("H", new RectF()));
        selection.add(new PageText("i", new RectF()));
        activity.setSelectText(selection);
        assertEquals("Hi", activity.getSelectText());
    }

    /** Each strip of a side seal ends at its page's right edge. */
    @Test
    public void sideSealStripEndsAtPageEdge() throws Exception {
        IAppPDFActivity.signaturePath = java.nio.file.Files.createTempDirectory("seal") + "/";
        activity.initPDFView(new android.widget.FrameLayout(activity));
        activity.view.getView().layout(0, 0, 1190, 1600);
        activity.doSavePerforationSideSeal(android.graphics.Bitmap.createBitmap(400, 100, android.graphics.Bitmap.Config.ARGB_8888), 10);
        PDFEditManager manager = new PDFEditManager(activity.getIntent(), activity, activity.getController());
        long[] strips = MuPdfDocument.getAllAnnotationsBySubType(manager.getPageHandle(0), "Stamp");
        assertEquals(manager.getPageBounds(0).width(), MuPdfDocument.getAnnotRect(strips[0])[2], 0.01f);
    }

    /** Scrolling the thumbnail strip before its first pages are rendered does not crash. */
    @Test
    public void thumbnailStripScrolledBeforeFirstRender() throws Exception {
        activity.initPDFView(new android.widget.FrameLayout(activity));
        java.lang.reflect.Field f = MyHorizontalScrollView.class.getDeclaredField("onCurrentItemChangeListener");
        f.setAccessible(true);
        synchronized (((DecodeServiceBase) activity.getController().getDecodeService()).document) {
            activity.showThumnailsView(200, new View(activity), new View(activity), 10, 1, false);
            ((MyHorizontalScrollView.OnCurrentItemChangeListener) f.get(activity.thumnailView)).onCurrentItemChanged(true);
        }
    }
}
