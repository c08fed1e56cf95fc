/*
 * Builds its layout in code: a back button, a stamp button only when stamps were passed, and a
 * scrolling column of page images. renderPages draws each page of pdfPath into a bitmap kept in
 * pages. When StampActivity returns a stamp image, it is drawn onto a copy of the last bitmap and
 * all bitmaps are written into a new PDF. That file then becomes pdfPath, is rendered again and is
 * set as the result.
 */
package ak.signature

import ak.im.ui.activity.SlideBaseActivity
import ak.im.utils.FileUtil
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.res.StringIds
import java.io.File
import java.io.FileOutputStream

/**
 * Shows the pages of the PDF in "pdf_file_key". With stamps ("stamp_file_key", as StampActivity
 * takes them) one can be chosen and is put at the foot of the last page; the stamped copy is
 * written next to the cache files and handed back as the "pdf_file_key" result.
 */
class PDFPreviewActivity : SlideBaseActivity() {
    private val pages = ArrayList<Bitmap>()
    private lateinit var pageList: LinearLayout
    private var pdfPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pdfPath = intent.getStringExtra("pdf_file_key")
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val back = TextView(this)
        back.text = getString(StringIds.back)
        back.setOnClickListener { finish() }
        root.addView(back)
        val stamps = intent.getStringExtra("stamp_file_key")
        if (!stamps.isNullOrEmpty()) {
            val stamp = TextView(this)
            stamp.text = getString(StringIds.stamp)
            stamp.setOnClickListener {
                // The stamp list is passed on unchanged; the chosen stamp comes back in
                // onActivityResult under "path".
                startActivityForResult(Intent(this, StampActivity::class.java).putExtra("stamp_file_key", stamps), REQUEST_STAMP)
            }
            root.addView(stamp)
        }
        pageList = LinearLayout(this)
        pageList.orientation = LinearLayout.VERTICAL
        val scroll = ScrollView(this)
        scroll.addView(pageList)
        root.addView(scroll)
        setContentView(root)
        renderPages()
    }

    private fun renderPages() {
        val path = pdfPath
        // A missing or empty path returns before the views are touched, so the page list stays as
        // it was.
        if (path.isNullOrEmpty() || !File(path).exists()) {
            Log.w(TAG, "no pdf at $path")
            return
        }
        try {
            ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                PdfRenderer(fd).use { renderer ->
                    val width = resources.displayMetrics.widthPixels
                    for (i in 0 until renderer.pageCount) {
                        // Each page fills the screen width and keeps its aspect ratio: a 600 by
                        // 800 page on a 1080-pixel screen gives a 1080 by 1440 bitmap.
                        renderer.openPage(i).use { page ->
                            val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                            // The page draws onto a white background instead of onto transparent
                            // pixels.
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            pages.add(bitmap)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Pages rendered before a failure stay in pages and are still shown below.
            Log.w(TAG, "cannot show $path: ${e.message}")
        }
        pageList.removeAllViews()
        for (bitmap in pages) {
            val iv = ImageView(this)
            iv.adjustViewBounds = true
            iv.setImageBitmap(bitmap)
            pageList.addView(iv)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val stampPath = data?.getStringExtra("path")
        // Only a successful stamp pick that has a path, for a document that has pages, goes on.
        // pages is non-empty only after pdfPath was set and rendered, which the !! below relies
        // on.
        if (requestCode != REQUEST_STAMP || resultCode != Activity.RESULT_OK || stampPath.isNullOrEmpty() || pages.isEmpty()) return
        val stamp = BitmapFactory.decodeFile(stampPath) ?: return
        val last = pages[pages.size - 1].copy(Bitmap.Config.ARGB_8888, true)
        // The stamp is a square a quarter of the page width, inset a quarter of its side from the
        // right and bottom edges. On a 1080-wide page the side is 270 and the inset 67, so left is
        // 743.
        val side = last.width / 4
        val left = last.width - side - side / 4
        val top = last.height - side - side / 4
        // A null source rect draws the whole stamp scaled into the square, whatever its own
        // proportions.
        Canvas(last).drawBitmap(stamp, null, Rect(left, top, left + side, top + side), null)
        pages[pages.size - 1] = last
        // The name comes from the current file, so stamping a second time gives stamped_stamped_
        // plus the name.
        val out = File(FileUtil.getGlobalCachePath(), "stamped_" + File(pdfPath!!).name)
        val doc = PdfDocument()
        try {
            // Each PDF page takes the bitmap's pixel size, and pages are numbered from 1.
            pages.forEachIndexed { i, bitmap ->
                val page = doc.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, i + 1).create())
                page.canvas.drawBitmap(bitmap, 0f, 0f, null)
                doc.finishPage(page)
            }
            FileOutputStream(out).use { doc.writeTo(it) }
        } finally {
            doc.close()
        }
        pdfPath = out.absolutePath
        // pages is cleared first so that renderPages doesn't append the new file's pages after the
        // old ones.
        pages.clear()
        renderPages()
        setResult(Activity.RESULT_OK, Intent().putExtra("pdf_file_key", pdfPath))
    }

    companion object {
        private const val TAG = "PDFPreviewActivity"
        private const val REQUEST_STAMP = 1
    }
}
