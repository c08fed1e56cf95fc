/*
 * Lets the user pick images or videos from shared storage, grouped into albums, and returns the
 * chosen file paths to the caller as an activity result. onCreate first builds the album list with
 * getAllAlbum on a worker thread, then checkStorageAndLoad pages images from MediaStore into
 * imagePaths. Picking an album in ImageDirPopup either reuses those paths, pages videos through
 * queryVideo, or lists one directory's files, and grid scrolling asks for the next page through
 * ScrollLoadListener. Confirm runs buildResultPaths on an io thread to resize GIFs, make video
 * thumbnails and compress or copy images, then sendResult finishes with the lists. Selection
 * changes arrive from the adapter and the preview screen over EventBus, which is registered in
 * onCreate and unregistered in onDestroy.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.module.ImageFolder
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.UserManager
import im.ui.view.ImageDirPopup
import im.ui.view.ImageSelectAdapter
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.AkeyChatUtils
import ak.im.utils.BitmapHelper
import ak.im.utils.BitmapUtils
import ak.im.utils.DateUtils
import ak.im.utils.FileUtil
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import app.res.AppConstants
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.StyleResources
import app.res.ViewIds
import app.util.gone
import app.util.visible
import ak.im.event.PhotoList
import gif.GifResizer
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import kotlinx.android.synthetic.main.activity_imagegridview.*
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements ImageDirPopup.DirSelectedListener so the album popup reports choices to selected; the
 * MediaStore queries run off the main thread and their results are applied in main-thread
 * subscribers.
 */
class ImageGridViewActivity : SwipeBackActivity(), ImageDirPopup.DirSelectedListener {

    /**
     * Taken from iBaseActivity in onCreate; the album popup is 70% of it tall, e.g. 2000 gives a
     * popup 1400 high.
     */
    private var screenHeight = 0
    private var gridView: GridView? = null
    private var backView: View? = null
    private var titleView: TextView? = null
    private var rightView: TextView? = null
    private var confirmButton: Button? = null
    /**
     * Upper bound on selections handed to the adapter; onCreate replaces the 99 default with the
     * configured multi-image limit, 0 for add_emoticon, or the intent's maxNum (default 8) for the
     * complain purpose.
     */
    private var maxSelectNum = 99

    /**
     * The intent's "purpose" extra; it switches the emoticon, QR and complain branches in
     * onCreate, initView, getAllAlbum, onConfirmClicked and buildResultPaths.
     */
    private var purpose: String? = null
    /**
     * Set in selected before a directory album is listed, because onFolderImagesLoaded reads it
     * with !! to give the adapter the directory path.
     */
    private var currentDir: File? = null

    /**
     * Image paths of the recent-pictures album in load order; each page from queryImages is sorted
     * newest first and then appended.
     */
    private var imagePaths = ArrayList<String>()
    /**
     * Every image row fetched so far, including rows rejected by isImagePath; its size is the
     * offset of the next page, so rejected rows are not fetched again.
     */
    private var allImagePaths = ArrayList<String>()
    /**
     * Video file paths accumulated over queryVideos calls and shown when the videos album is open.
     */
    private var videoPaths = ArrayList<String>()

    /**
     * Albums shown by the popup; this same list object is handed to ImageDirPopup in
     * initFolderPopup.
     */
    private val folders = ArrayList<ImageFolder>()
    private var adapter: ImageSelectAdapter? = null
    private var folderPopup: ImageDirPopup? = null
    /**
     * Name of the album now shown, compared with allPicName and allVideoName to choose how to
     * load; it is also the title when nothing is selected.
     */
    private var currentFolder: String? = null
    /**
     * Set from queryImages' result in onImagesLoaded.
     */
    private var loaded = false
    /**
     * Ensures the recent-pictures album is added to folders only once, on the first page that has
     * any image.
     */
    var isFirst = true
    /**
     * Localized names set in onCreate; they double as keys in map and as the names compared in
     * selected and in the load-more callback.
     */
    var allPicName = ""
    var allVideoName = ""
    /**
     * Page sizes for image and video queries. Images load more only when allImagePaths.size is a
     * multiple of imagePageNum, since a short page means the rows ran out: 1000 or 2000 fetch
     * again, 1437 stops.
     */
    val imagePageNum = 1000
    val videoPageNum = 1000
    /**
     * Albums keyed by directory path, plus the allPicName and allVideoName keys for the two
     * synthetic albums.
     */
    val map = HashMap<String, ImageFolder>()
    /**
     * File path to content Uri, filled only on the API 29+ branch of getAllAlbum; preview and the
     * original-image copy step look paths up here.
     */
    val imageUris = HashMap<String, Uri>()
    /**
     * Counts image rows accepted by queryImages across all pages.
     */
    internal var totalCount = 0
    /**
     * Total image count summed by getAllAlbum; it becomes the recent-pictures album count, so
     * getAllAlbum has to finish before the first queryImages.
     */
    var allImageNum = 0
    /**
     * Video rows skipped by queryVideos (non-positive id or not a video file); added to the video
     * offset so the next page starts after them, and to videoPaths.size in the load-more check
     * against the album count.
     */
    var needDropSize = 0

    /**
     * Videos keyed by file path; its size plus needDropSize is the next video offset, and a hit
     * here marks a selected path as a video in preview and confirm.
     */
    private val videoInfoMap = HashMap<String, VideoInfo>()
    /**
     * Scratch list for one image page in queryImages; cleared at the start of each call.
     */
    private val videoInfoList = ArrayList<VideoInfo>()

    /**
     * Looks up the thumbnail path stored for one video id in the MediaStore thumbnails table,
     * returning the first row's DATA column, or "" when no row matches. Reached only below API 29
     * through getVedioThumbnail, which catches failures.
     */
    private fun queryVideoThumbnail(id: String): String {
        var result = ""
        val cursor: Cursor? = contentResolver.query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Video.Thumbnails.DATA),
                MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id,
                null,
                null
        )

        // moveToFirst returning false means no thumbnail row, so result stays "".
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)
            result = cursor.getString(columnIndex)
            cursor.close()
        }
        return result
    }

    /**
     * Confirm starts disabled; refreshView enables and shows it once something is selected.
     */
    private fun setListeners() {
        backView?.setOnClickListener { onBackClicked(this) }
        rightView?.setOnClickListener { onPreviewClicked(this) }
        confirmButton?.isEnabled = false
        confirmButton?.setOnClickListener { onConfirmClicked(this) }
        imageDirTV.setOnClickListener { onShowFolderPopup(this) }
    }


    private fun onBackClicked(activity: ImageGridViewActivity) = activity.finish()

    /**
     * Opens ImageSelectPreviewActivity with request code 0x11 for the current selection, or shows
     * a toast when nothing is selected; onActivityResult handles the reply.
     */
    private fun onPreviewClicked(activity: ImageGridViewActivity) {
        val selectedPics = activity.adapter?.selectedImagePathList
        if (selectedPics.isNullOrEmpty())
            activity.iBaseActivity.showToast(StringIds.choose_and_picture_preview)
        else {
            val videoUrls = ArrayList<String>()
            val videoThumbUrls = ArrayList<String>()
            val uriList = ArrayList<Uri>()

            // A selected path found in videoInfoMap is a video: its file path goes to the video
            // list and the selected path itself to the thumb list. Paths found in imageUris add
            // their content Uri, which can only happen on API 29+.
            selectedPics.forEach {
                val videoInfo = activity.videoInfoMap[it]
                if (videoInfo != null) {
                    videoUrls.add(videoInfo.filePath)
                    videoThumbUrls.add(it)
                }

                val uri = activity.imageUris[it]
                if (uri != null) uriList.add(uri)
            }

            activity.startActivityForResult(Intent(activity, ImageSelectPreviewActivity::class.java).apply {
                putExtra("purpose", activity.purpose)
                putStringArrayListExtra("photodata", selectedPics)
                if (uriList.isNotEmpty()) {
                    putParcelableArrayListExtra("photodata_uri", uriList)
                }
                if (videoUrls.size > 0) {
                    putStringArrayListExtra("videodata", videoUrls)
                    putStringArrayListExtra("videothumbdata", videoThumbUrls)
                }

                // The preview gets the original-image switch state; onEventMainThread(PhotoList)
                // later copies the preview's choice back.
                putExtra("is_original", activity.originalBtn.isChecked)
            }, 0x11)
        }
    }

    /**
     * For add_emoticon with exactly one existing file it returns that path at once, or shows a
     * toast when the file is longer than AppConstants.EMOTICON_MB bytes. Otherwise the general
     * flow builds the paths on an io thread and sendResult returns them on the main thread.
     */
    private fun onConfirmClicked(activity: ImageGridViewActivity) {
        if ("add_emoticon" == activity.purpose) {
            val els = activity.adapter?.selectedImagePathList
            if (els?.size == 1) {
                val path = activity.adapter?.selectedImagePathList?.get(0)
                val fpath = File(path)
                if (fpath.exists()) {
                    if (fpath.length() > AppConstants.EMOTICON_MB.toLong()) {
                        activity.iBaseActivity.showToast(LocalizedStringUtil.getString(
                                activity.context, StringIds.emoticon_choose_out))
                    } else {
                        val intent = Intent().apply {
                            putExtra("add_emoticon", fpath.absolutePath)
                        }
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                    }
                    // Reached only when the file exists; a missing file or a selection of any
                    // other size continues into the general flow below.
                    return
                }

            }
        }

        // QR scanning takes a single image, so more than one selected stops here with a toast.
        if ("select_a_qr_code_img" == activity.purpose) {
            if (activity.adapter!!.selectedImagePathList.size > 1) {
                activity.iBaseActivity.dismissPGDialog()
                activity.iBaseActivity.showToast(LocalizedStringUtil.getString(activity.context, StringIds.only_a_qr_img_for_scan))
                return
            }
        }

        activity.iBaseActivity.showPGDialog(StringIds.please_wait)

        // Filled by buildResultPaths on the io thread and read by sendResult on the main thread;
        // the stream emits the map result only after it returns, so both lists are complete when
        // read.
        val videos = ArrayList<String>()
        val videosThumb = ArrayList<String>()

        Flowable.just("load")
                .map { buildResultPaths(activity, videos, videosThumb, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(activity.bindAutoDispose())
                .subscribe {
                    sendResult(videos, videosThumb, activity, it)
                }
    }

    /**
     * Turns the selection into result paths in two passes. First, GIFs are copied or resized into
     * the cache, videos get a JPEG thumbnail and go to videos and videosThumb, and other paths go
     * to the result as they are. Second, without the original switch and outside QR selection,
     * non-GIF images are compressed into the user's image folder; otherwise, on API 30+, images
     * with a content Uri are copied into the cache. A failure is logged per item; in the first
     * pass the item is left out if it fails before being added.
     */
    private fun buildResultPaths(activity: ImageGridViewActivity, videos: ArrayList<String>, videosThumb: ArrayList<String>, it: String): ArrayList<String> {
        val paths = ArrayList<String>()
        val compressPath = ArrayList<String>()
        activity.adapter?.selectedImagePathList?.forEach { it ->
            Log.i("lwxpath", it)
            // A fresh retriever per item, released in the finally block however the item ends.
            val retriever = MediaMetadataRetriever()
            val f = File(it)
            try {
                if (BitmapHelper.isGifImage(f.absolutePath)) {
                    // The cache name joins "gif_", a time value from DateUtils.getRightTime and
                    // the file name, so repeated sends of the same GIF get separate files.
                    val tempPath = FileUtil.getGlobalCachePath() + "gif_" + DateUtils.getRightTime() + "_" + f.name
                    val bitmapSize = BitmapHelper.readBitmapSize(f.absolutePath)
                    // Only GIFs whose longer side exceeds 150 are resized to fit 150 by 150; e.g.
                    // 400x300 is resized, while 150x90 skips this and is copied unchanged below.
                    if (Math.max(bitmapSize[0], bitmapSize[1]) > 150) {
                        val begin = DateUtils.getRightTime()
                        try {
                            GifResizer.resizeGif(FileInputStream(f), FileOutputStream(File(tempPath)),
                                    150, 150)
                        } catch (ex: Throwable) {
                            Log.i("ImageGridViewActivity", "resizeGif failed ," + f.path + ",reason is " + ex.message)
                            File(tempPath).delete()
                            ex.printStackTrace()
                        }
                        Log.i("EmoticonManager", "cost time is " + (DateUtils.getRightTime() - begin) + ",for resize gif")
                    }
                    // Also covers a resize that threw, whose partial output is deleted above, so
                    // the GIF is still sent at its original size.
                    if (!FileUtil.isFileExist(tempPath)) {
                        Log.i("ImageGridViewActivity", "copy file for gif")
                        FileUtil.copyFile(f, tempPath)
                    }
                    // GIF outputs are also recorded in compressPath so the compression pass leaves
                    // them alone.
                    paths.add(tempPath)
                    compressPath.add(tempPath)
                } else {
                    val vi = activity.videoInfoMap[it]
                    if (vi != null) {
                        // FileUtil.getVideoThumbById gives the thumbnail path; a frame is
                        // extracted only when that file does not exist yet.
                        val thumbPath = FileUtil.getVideoThumbById(vi.thumbPath, vi.filePath)
                        if (!FileUtil.isFileExist(thumbPath)) {
                            retriever.setDataSource(vi.filePath)
                            // From API 27 the retriever scales the nearest sync frame itself;
                            // older versions take the frame at 1 microsecond and scale it with
                            // BitmapHelper.zoomBitmap. Both ask for 480 by 640 and save as JPEG.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                BitmapUtils.saveBitmapFile(
                                        retriever.getScaledFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 480, 640),
                                        thumbPath, Bitmap.CompressFormat.JPEG)
                            } else {
                                BitmapUtils.saveBitmapFile(
                                        BitmapHelper.zoomBitmap(retriever.getFrameAtTime(1), 480, 640),
                                        thumbPath, Bitmap.CompressFormat.JPEG)

                            }
                        }
                        videos.add(vi.filePath)
                        videosThumb.add(thumbPath)
                    } else {
                        paths.add(it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
        }

        // Compression runs only when the original switch is off and the purpose is not QR
        // selection; otherwise the copy branch below may apply.
        if (!activity.originalBtn.isChecked && "select_a_qr_code_img" != activity.purpose) {
            val finalPathList = ArrayList<String>()
            paths.forEach {
                var finalPath = it
                try {
                    // Paths in compressPath (processed GIFs) are kept as they are.
                    if (!compressPath.contains(finalPath)) {
                        //原图不选的时候压缩原图
                        //1.原始图片,压缩为timestamp_imgName
                        val tmpFile = FileUtil.getImagePathByWith(UserManager.getInstance().userMe.name) + DateUtils.getRightTime() + '_' + File(it).name
                        File(FileUtil.getImagePathByWith(UserManager.getInstance().userMe.name)).mkdirs()
                        // Scale factors of 1.0 are passed to BitmapUtils.compress; the output is a
                        // time value plus the original name inside the user's image directory,
                        // created by mkdirs just before.
                        BitmapUtils.compress(it, 1.0, 1.0, tmpFile)
                        if (FileUtil.isFileExist(tmpFile)) {
                            finalPath = tmpFile
                        } else {
                            //2.不压缩，直接发送
                            throw NullPointerException("file not exist")
                        }
                    }
                } catch (e: Throwable) {
                    // Any compression failure, including the missing-output case thrown above,
                    // keeps finalPath at the original file, so the image is still sent
                    // uncompressed.
                    e.printStackTrace()
                    Log.i("ImageGridViewActivity", "compress img failed,reason is " + e.message + ",file is " + finalPath)
                }

                // A missing file is only logged; its path is still returned.
                if (!FileUtil.isFileExist(finalPath)) {
                    Log.i("ImageGridViewActivity", "send img is not exist,uri is " + finalPath)
                }
                finalPathList.add(finalPath)
            }
            paths.clear()
            paths.addAll(finalPathList)
        } else {
            // Applies from API 30 only: each image with a content Uri is copied through the
            // content resolver into the cache and the copy replaces the original path. A failed
            // copy or an image without a Uri keeps the original path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val finalPathList = ArrayList<String>()
                paths.forEach {
                    if (activity.imageUris.containsKey(it)) {
                        try {
                            val uri = activity.imageUris[it]
                            // The list position is used as a prefix, so same-named files from
                            // different folders get separate cache files. The delete below replaces
                            // a copy left from an earlier send.
                            val tmpFile = FileUtil.getGlobalCachePath() + finalPathList.size + "_" + File(it).name
                            Log.i("ImageGridViewActivity", "tempPath is " + tmpFile)
                            val file = File(tmpFile)
                            val parentFile = file.parentFile
                            parentFile?.mkdirs()
                            if (file.exists()) {
                                Log.i("ImageGridViewActivity", "tempPath delete ")
                                file.delete()
                            }
                            // uri is non-null here because containsKey passed and getAllAlbum only
                            // stores non-null Uris.
                            FileUtil.copyFile(activity.contentResolver.openInputStream(uri!!), tmpFile)
                            finalPathList.add(tmpFile)
                        } catch (e: Throwable) {
                            finalPathList.add(it)
                            Log.i("ImageGridViewActivity", "copyFile failed,path is " + it + " , reason is " + e.message)
                        }
                    } else {
                        finalPathList.add(it)
                    }
                }
                paths.clear()
                paths.addAll(finalPathList)
            }
        }

        return paths
    }

    /**
     * Puts the imageUrl, videoUrl and videoThumbUrl string lists into the result intent, sets
     * RESULT_OK and finishes.
     */
    private fun sendResult(videos: ArrayList<String>, videosThumb: ArrayList<String>, activity: ImageGridViewActivity, it: ArrayList<String>) {
        val intent = Intent()
        intent.putStringArrayListExtra("imageUrl", it)
        if (videos.size >= 0) {
            intent.putStringArrayListExtra("videoUrl", videos)
            intent.putStringArrayListExtra("videoThumbUrl", videosThumb)
        }

        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    /**
     * folderPopup is created by initFolderPopup only after an image page has loaded; the popup
     * drops down from bottomLayout.
     */
    private fun onShowFolderPopup(activity: ImageGridViewActivity) {
        activity.folderPopup!!.animationStyle = StyleResources.anim_popup_dir
        activity.folderPopup!!.showAsDropDown(activity.bottomLayout, 0, 0)
    }

    /**
     * The popup spans full width and 70% of screenHeight, shows the shared folders list and
     * reports choices to selected.
     */
    private fun initFolderPopup() {
        folderPopup = ImageDirPopup(WindowManager.LayoutParams.MATCH_PARENT, (screenHeight * 0.7).toInt(),
                folders, LayoutInflater.from(applicationContext).inflate(LayoutRes2.popupwindow_list_layout, null))
        folderPopup!!.setOnImageDirSelected(this)
    }


    /**
     * Decides by the lowercased ending alone: "IMG.JPG" passes, while "clip.mp4" and null do not.
     */
    private fun isImagePath(p: String?): Boolean {
        if (p == null) return false
        val path = p.lowercase()
        return path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".gif") || path.endsWith(".jpeg") || path.endsWith("webp")
    }

    /**
     * Security mode and a not-logged-in app both use the sec title colours; otherwise the unsec
     * set is used. onCreate registers this as the security-changed listener.
     */
    private fun updateTheme(activity: ImageGridViewActivity) {
        if (AKeyManager.isSecurity() || !AKApplication.isAppHadLogin()) {//安全模式下
            activity.findViewById<View>(ViewIds.main_head)?.setBackgroundColor(ContextCompat.getColor(activity, ColorRes2.sec_title_unpress))
            activity.backView?.setBackgroundResource(DrawableRes2.sec_title_selector)
            activity.rightView?.setBackgroundResource(DrawableRes2.sec_title_selector)
            activity.titleView?.setTextColor(ContextCompat.getColor(activity, ColorRes2.sec_title_txt_color))
            activity.rightView?.setTextColor(ContextCompat.getColor(activity, ColorRes2.sec_title_txt_color))
        } else {//非安全模式下
            activity.findViewById<View>(ViewIds.main_head)?.setBackgroundColor(ContextCompat.getColor(activity, ColorRes2.unsec_title_unpress))
            activity.backView?.setBackgroundResource(DrawableRes2.unsec_title_selector)
            activity.rightView?.setBackgroundResource(DrawableRes2.unsec_title_selector)
            activity.titleView?.setTextColor(ContextCompat.getColor(activity, ColorRes2.unsec_title_txt_color))
            activity.rightView?.setTextColor(ContextCompat.getColor(activity, ColorRes2.unsec_title_txt_color))
        }
    }

    /**
     * Shows the loading dialog and fetches one image page on an io thread; success goes to
     * onImagesLoaded and failure to onLoadImagesError, and both dismiss the dialog.
     */
    private fun loadImages() {
        iBaseActivity.dismissAlertDialog()
        iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.loading_image))

        val activity = this
        Flowable.just("query")
                .map { queryImages(activity, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ onImagesLoaded(activity, it) }, { onLoadImagesError(activity, it) })
    }

    /**
     * Fetches the next page of image rows newest first, with offset allImagePaths.size and limit
     * imagePageNum. Every row goes into allImagePaths, but only paths passing isImagePath reach
     * imagePaths. The first page with images also creates the recent-pictures album from
     * allPicName and allImageNum. Always returns true; a query error is logged and ends the page
     * early.
     */
    private fun queryImages(activity: ImageGridViewActivity, it: String): Boolean {
        val start = System.currentTimeMillis()
        activity.videoInfoList.clear()

        // API 29+ passes LIMIT, OFFSET and sort order through query-argument Bundle keys; older
        // versions append "LIMIT offset,count" to the sort order. With 2000 rows loaded, either
        // form returns rows 2001 to 3000.
        val cursor = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            val contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val b = Bundle()
            b.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Images.Media.MIME_TYPE + " like ? ")
            b.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("image/%"))
            b.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    arrayOf(MediaStore.Images.Media.DATE_ADDED))
            b.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
            b.putInt(ContentResolver.QUERY_ARG_LIMIT, activity.imagePageNum)
            b.putInt(ContentResolver.QUERY_ARG_OFFSET, activity.allImagePaths.size)
            activity.contentResolver.query(contentUri, null, b, null)
        } else {
            val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            activity.contentResolver.query(contentUri, null,
                    MediaStore.Images.Media.MIME_TYPE + " like ? ",
                    arrayOf("image/%"), MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT " + activity.allImagePaths.size + "," + activity.imagePageNum)
        }

        Log.i("ImageGridViewActivity", "query consume time:" + (System.currentTimeMillis() - start))
        try {
            while (cursor!!.moveToNext()) {
                val long = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                Log.i("ImageGridViewActivity", "lwxsort long is $long,path is $path")
                val vi = VideoInfo()
                // Added before the type check, so rejected rows still advance the paging offset.
                activity.allImagePaths.add(path)
                if (!activity.isImagePath(path)) {
                    Log.i("ImageGridViewActivity", "unSupport type ,ignore")
                    continue
                }
                vi.thumbPath = path
                // DATE_ADDED is kept as text; the sort below compares these strings in descending
                // order within this page.
                vi.add = long.toString()
                activity.videoInfoList.add(vi)
                activity.totalCount++
            }
            cursor.close()
        } catch (e: Throwable) {
            Log.d("ImageGridViewActivity", e.message)
            e.printStackTrace()
        }
        //按日期排序
        if (activity.videoInfoList.size > 1) {
            activity.videoInfoList.sortWith(Comparator { o1, o2 -> compareValues(o2.add, o1.add) })
        }
        activity.videoInfoList.forEach {
            activity.imagePaths.add(it.thumbPath)
        }

        //添加所有图片目录
        if (activity.isFirst && activity.videoInfoList.size > 0) {
            // The first sorted entry, the newest image of this page, becomes the album cover; the
            // album is appended after the albums getAllAlbum already added.
            activity.isFirst = false
            val vi = activity.videoInfoList[0]
            val allImageAlbum = ImageFolder()
            allImageAlbum.name = activity.allPicName
            allImageAlbum.firstImagePath = vi.thumbPath
            allImageAlbum.count = activity.allImageNum
            activity.folders.add(allImageAlbum)
            activity.map[activity.allPicName] = allImageAlbum
        }
        Log.i("ImageGridViewActivity", "consume time:" + (System.currentTimeMillis() - start))

        return true
    }

    /**
     * Main-thread end of an image page: closes the dialog, creates or notifies the adapter, and
     * assigns a new popup built from the current folders after each page.
     */
    private fun onImagesLoaded(activity: ImageGridViewActivity, it: Boolean) {
        activity.loaded = it
        activity.iBaseActivity.dismissPGDialog()
        activity.updateAdapter()

        //初始化PopupWindow
        activity.initFolderPopup()
    }

    private fun onLoadImagesError(activity: ImageGridViewActivity, it: Throwable) {
        it.printStackTrace()
        activity.iBaseActivity.dismissPGDialog()
    }


    /**
     * Fetches the next video page newest first, with offset videoInfoMap.size + needDropSize and
     * limit videoPageNum. Each accepted row becomes a VideoInfo stored in videoInfoMap and
     * videoInfos, and this page's videos are then appended to videoPaths. Always returns true;
     * errors are logged.
     */
    private fun queryVideos(activity: ImageGridViewActivity, videoInfos: MutableList<VideoInfo>, now: Long, it: String): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                val contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                val b = Bundle()
                b.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Video.Media.MIME_TYPE + " like ? ")
                b.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("video/%"))
                b.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        arrayOf(MediaStore.Video.Media.DATE_ADDED))
                b.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                        ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                b.putInt(ContentResolver.QUERY_ARG_LIMIT, activity.videoPageNum)
                // The offset counts kept and dropped rows alike, e.g. 997 kept and 3 dropped gives
                // 1000, so the next page starts right after the previous one.
                b.putInt(ContentResolver.QUERY_ARG_OFFSET, activity.videoInfoMap.size + activity.needDropSize)
                activity.contentResolver.query(contentUri, null, b, null)
            } else {
                val contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                activity.contentResolver.query(contentUri, null,
                        MediaStore.Video.Media.MIME_TYPE + " like ? ",
                        arrayOf("video/%"), MediaStore.Video.Media.DATE_ADDED + " DESC LIMIT " + (activity.videoInfoMap.size + activity.needDropSize) + "," + activity.videoPageNum)
            }

            if (cursor != null) {
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                val mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
                val titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            val videoInfo = VideoInfo()
                            videoInfo.filePath = cursor.getString(dataColumn)
                            videoInfo.mimeType = cursor.getString(mimeColumn)
                            videoInfo.title = cursor.getString(titleColumn)

                            // The "datetaken" column is read by name; a cursor without it leaves
                            // add as "".
                            videoInfo.add = try {
                                cursor.getString(cursor.getColumnIndexOrThrow("datetaken"))
                            } catch (e: Throwable) {
                                ""
                            }

                            // A null duration becomes "", which formatDuration also turns into ""
                            // because it does not parse as a number.
                            videoInfo.duration = cursor.getString(
                                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) ?: ""
                            videoInfo.duration = activity.formatDuration(videoInfo.duration)
                            val id = cursor.getLong(idColumn)
                            Log.d("lwx", "id is $id")
                            val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                            videoInfo.uri = uri
                            // Below API 29 the thumbnail path comes from the thumbnails table;
                            // from API 29 on, thumbPath stays "".
                            var path = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) activity.getVedioThumbnail(id.toString()) else ""
                            videoInfo.id = id
                            videoInfo.thumbPath = path

                            // Rows with a non-positive id or a non-video file type are dropped and
                            // counted in needDropSize. Inside this do-while, continue jumps to the
                            // moveToNext check, so the loop still advances.
                            if (videoInfo.id > 0) {
                                //去掉非视频文件
                                if ("video" != FileUtil.getFileType(videoInfo.filePath, false)) {
                                    activity.needDropSize++
                                    continue
                                }
                                activity.videoInfoMap[videoInfo.filePath] = videoInfo
                                videoInfos.add(videoInfo)
                                Log.d("ImageGridViewActivity", videoInfo.toString())
                            } else {
                                activity.needDropSize++
                            }

                        } catch (ex: Throwable) {
                            // A row that throws is logged and skipped without being counted in
                            // needDropSize.
                            ex.printStackTrace()
                        }

                    } while (cursor.moveToNext())
                    cursor.close()
                }
                Log.i("ImageGridViewActivity", "queryVideo cost time is " + (System.currentTimeMillis() - now))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.d("ImageGridViewActivity", e.message)
        } finally {
            // Also closes the cursor when an exception skipped the close above.
            cursor?.close()
        }
        Log.d("ImageGridViewActivity", "query video size is ${videoInfos.size}")

        for (vi in videoInfos) {
            activity.videoPaths.add(vi.filePath)
        }
        return true
    }

    /**
     * Creates the adapter from videoPaths and videoInfoMap on first use; otherwise hands the same
     * lists to refreshData.
     */
    private fun onVideosLoaded(activity: ImageGridViewActivity, it: Boolean) {
        activity.iBaseActivity.dismissPGDialog()
        if (activity.adapter == null) {
            activity.adapter = ImageSelectAdapter(activity.applicationContext, activity.videoPaths, LayoutRes2.grid_item, null, true, activity.maxSelectNum, activity.videoInfoMap)
            activity.gridView?.adapter = activity.adapter
        } else {
            Log.i("ImageGridViewActivity", "video path size is " + activity.videoPaths.size)
            activity.adapter?.refreshData(null, activity.videoPaths, true, activity.videoInfoMap)
        }
    }

    private fun onVideosLoadError(activity: ImageGridViewActivity, it: Throwable) {
        activity.iBaseActivity.dismissPGDialog()
    }


    /**
     * Runs on the io thread for a directory album; the names returned are relative to folder.dir.
     */
    private fun listFolderImages(activity: ImageGridViewActivity, it: ImageFolder): List<String> {
        return activity.listImageNames(it.dir)
    }

    /**
     * Main-thread result of a directory listing: closes the popup, shows the file names under
     * currentDir and puts the album name in the label.
     */
    private fun onFolderImagesLoaded(activity: ImageGridViewActivity, folder: ImageFolder, imgNames: List<String>) {
        activity.folderPopup?.dismiss()
        if (activity.adapter == null) {
            activity.adapter = ImageSelectAdapter(activity.applicationContext, imgNames, LayoutRes2.grid_item, activity.currentDir!!.absolutePath, false, activity.maxSelectNum)
            activity.gridView?.adapter = activity.adapter
        } else {
            activity.adapter?.refreshData(activity.currentDir!!.absolutePath, imgNames, false, activity.videoInfoMap)
        }

        activity.imageDirTV?.text = folder.name
    }

    private fun onFolderImagesError(activity: ImageGridViewActivity, it: Throwable) {
        activity.folderPopup?.dismiss()
    }

    /**
     * Binds the title bar and grid, wires the load-more listener and hides controls the purpose
     * does not use: preview for QR selection and the original switch for complaints.
     */
    private fun initView() {
        backView = findViewById(ViewIds.tv_title_back)
        titleView = findViewById<View>(ViewIds.image_tv_title_lh) as TextView
        rightView = findViewById<View>(ViewIds.image_btn_right_lh) as TextView
        confirmButton = findViewById<View>(ViewIds.button_confirm) as Button
        val grid = findViewById<View>(ViewIds.image_grid_view) as GridView
        gridView = grid
        grid.setOnScrollListener(ScrollLoadListener(object : ScrollLoadListener.LoadMoreCallback {
            override fun execute() {
                // Videos album: query more while loaded plus dropped rows stay below the album
                // count, e.g. 1000 + 0 < 2400. Recent pictures: only after a full page. For any
                // other album the callback does nothing.
                val folder = map[currentFolder]
                Log.i("ImageGridViewActivity", "lwx load more " + allImagePaths.size + '_' + videoPaths.size +
                        "\uff0csize is " + folder?.count + ",needDropSize is " + needDropSize)
                if (currentFolder == allVideoName && videoPaths.size + needDropSize < folder!!.count) {
                    queryVideo()
                    return
                }
                if (currentFolder == allPicName && allImagePaths.size % imagePageNum == 0) {
                    checkStorageAndLoad()
                }
            }
        }))
        // Four columns once iBaseActivity.screenWidth reaches 720, otherwise three.
        if (iBaseActivity.screenWidth >= 720) {
            gridView?.numColumns = 4
        } else {
            gridView?.numColumns = 3
        }
        if ("select_a_qr_code_img" == purpose) {
            rightView.gone()
        }
        if (AppConstants.complainPurposeKey == purpose) {
            originalBtn.gone()
        }
    }

    /**
     * Syncs the title and confirm button with the adapter's selection: with nothing selected the
     * title is the album name and confirm is hidden; otherwise both show the selected count.
     */
    private fun refreshView() {
        if (adapter == null) {
            Log.w("ImageGridViewActivity", "adapter is null")
            return
        }
        val selectedImagePathList = adapter!!.selectedImagePathList
        if (selectedImagePathList == null) {
            Log.w("ImageGridViewActivity", "ic_user_selected is null")
            return
        }
        val size = selectedImagePathList.size
        if (selectedImagePathList.size == 0) {
            titleView!!.text = currentFolder
            confirmButton!!.isEnabled = false
            confirmButton.gone()
        } else {
            titleView!!.text = LocalizedStringUtil.getString(context, StringIds.choose_picture_x, size)
            confirmButton.visible()
            confirmButton!!.isEnabled = true
            confirmButton!!.text = LocalizedStringUtil.getString(context, StringIds.ensure_x_x, adapter!!.selectedImagePathList.size)
        }
    }

    /**
     * Creates the grid adapter over imagePaths on the first page; later pages only call
     * notifyDataSetChanged and pass no new list.
     */
    private fun updateAdapter() {
        if (adapter == null) {
            adapter = ImageSelectAdapter(applicationContext, imagePaths, LayoutRes2.grid_item, null, true, maxSelectNum, null)
            gridView?.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Lists one directory's image files without recursing, sorts them with FileTimeComparator and
     * returns names only; a missing directory gives an empty list.
     */
    private fun listImageNames(path: String): List<String> {
        val result = ArrayList<String>()
        val dir = File(path)
        if (dir.exists()) {
            // The filter receives the directory and an entry name, so the full path is rebuilt to
            // run isImagePath on it.
            val files = dir.listFiles { file, s -> isImagePath(file.absolutePath + File.separator + s) }
            val pList = ArrayList<File>()
            files.forEach {
                pList.add(it)
            }
            //按修改日期排序
            pList.sortWith(FileTimeComparator())

            //根据排好的顺序，取File名存入结果集
            pList.forEach {
                result.add(it.name)
            }


        }
        return result
    }

    /**
     * Counts a directory's image files by extension, without recursing; 0 when the directory is
     * missing. Supplies album counts below API 29.
     */
    private fun countImages(path: String): Int {
        var count = 0
        val dir = File(path)
        if (dir.exists()) {
            val files = dir.list { file, s -> isImagePath(file.absolutePath + File.separator + s) }
            count = files.size
        }
        return count
    }

    @SuppressLint("CheckResult")
    internal fun checkStorageAndLoad() {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            iBaseActivity.showToast(StringIds.no_find_storge)
            iBaseActivity.dismissPGDialog()
            return
        }
        loadImages()
    }

    /**
     * Converts milliseconds to "HH:MM:SS", padding each part to two digits: "3725000" is 3725 s,
     * giving "01:02:05", while 400 hours print as "400:00:00". Text that does not parse as an Int
     * gives "".
     */
    fun formatDuration(duration: String): String {
        return try {
            val i = duration.toInt()
            val d = i / 1000
            val h = d / 3600
            val m = d % 3600 / 60
            val s = d % 3600 % 60
            val builder = StringBuilder()
            builder.run {
                append(if (h.toString().length < 2) "0$h" else "$h").append(':')
                append(if (m.toString().length < 2) "0$m" else "$m").append(':')
                append(if (s.toString().length < 2) "0$s" else "$s")
            }
            builder.toString()
        } catch (e: Throwable) {
            e.stackTrace
            ""
        }
    }

    /**
     * Builds the album list before images load. On API 29+, each image row is grouped by its
     * parent directory from DATA, counted per folder and in total, and its content Uri is
     * recorded; unless the purpose is complain, one videos album with the total video count is
     * added. Older versions read one row per bucket and count each folder's files on disk. Errors
     * are logged and what was built so far is kept.
     */
    fun getAllAlbum() {
        val start = System.currentTimeMillis()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            var cursor: Cursor? = null
            try {
                cursor = contentResolver.run {
                    val contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                    val b = Bundle()
                    b.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Images.Media.MIME_TYPE + " like ? ")
                    b.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("image/%"))
                    query(contentUri, null, b, null)
                }
                if (cursor != null) {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    val bucketColumn: Int
                    bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                    val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                    val filePath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)

                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idColumn)
                        var bucket: String? = cursor.getString(bucketColumn)
                        val name = cursor.getString(nameColumn)
                        val contentUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                        val fp = cursor.getString(filePath)
                        // A null or empty bucket name is shown as "root".
                        val q = if (bucket == null || bucket.isEmpty()) "root" else bucket
                        Log.i("ImageGridViewActivity", "image filePath is $fp")
                        // The folder key is DATA up to the last slash: "/sdcard/DCIM/Camera/a.jpg"
                        // gives "/sdcard/DCIM/Camera".
                        val folderPath = fp.substring(0, fp.lastIndexOf("/"))
                        Log.i("ImageGridViewActivity", "image album is $folderPath")
                        var folder = map[folderPath]
                        if (folder == null) {
                            folder = ImageFolder()
                            folder.firstImagePath = fp
                            folder.dir = folderPath
                            folder.name = q
                            folders.add(folder)
                            map[folderPath] = folder
                        }
                        // Each row adds one to its folder and to allImageNum; the first row seen
                        // for a folder is its cover, and no sort order is requested here.
                        folder.count += 1
                        allImageNum += 1
                        if (fp.isNotEmpty()) {
                            imageUris[fp] = contentUri
                        }
                    }
                    cursor.close()
                }
            } catch (e: Throwable) {
                Log.i("ImageGridViewActivity", "MediaStore query image Album failed,reason is " + e.message)
                e.printStackTrace()
            } finally {
                cursor?.close()
            }

            try {
                if (AppConstants.complainPurposeKey != purpose) {
                    Log.i("ImageGridViewActivity", "query video now")
                    val videoCursor = contentResolver.run {
                        val contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                        val b = Bundle()
                        b.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Video.Media.MIME_TYPE + " like ? ")
                        b.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("video/%"))
                        b.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                                arrayOf(MediaStore.Video.Media.DATE_ADDED))
                        query(contentUri, null, b, null)
                    }
                    // Only the first video row is read, as the album cover; videoCursor.count
                    // supplies the total.
                    if (videoCursor != null && videoCursor.moveToFirst()) {
                        val videoInfo = VideoInfo()
                        val path = videoCursor.getString(videoCursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.DATA))

                        videoInfo.filePath = path
                        Log.d("ImageGridViewActivity", "new thumn url is " + videoInfo.filePath)
                        val allImageAlbum = ImageFolder()
                        allImageAlbum.name = allVideoName
                        allImageAlbum.firstImagePath = videoInfo.filePath
                        // Inserted at index 1 when possible, so the videos album appears second. Its count is
                        // the total number of video rows.
                        folders.add(minOf(1, folders.size), allImageAlbum)
                        map[allVideoName] = allImageAlbum
                        allImageAlbum.count = videoCursor.count
                        videoCursor.close()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else {
            try {
                // The selection string closes the provider's where clause and appends a group by,
                // so one row comes back per bucket_display_name rather than per image.
                val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf("bucket_display_name", MediaStore.Images.Media.DATA),
                        MediaStore.Images.Media.MIME_TYPE + " like ? ) group by (bucket_display_name",
                        arrayOf("image/%"),
                        null)
                while (cursor!!.moveToNext()) {
                    val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    if (!isImagePath(path)) {
                        Log.w("ImageGridViewActivity", "we think it is not image:$path")
                        continue
                    }

                    //取图片路径的父目录名
                    var bucket = cursor.getString(cursor.getColumnIndex("bucket_display_name"))
                    val pathDir = path.substring(0, path.lastIndexOf("/"))
                    Log.i("ImageGridViewActivity", "lwx test $bucket")
                    if (bucket == null || bucket.isEmpty()) {
                        bucket = "root"
                    }
                    // Each directory is added once; its count comes from countImages on disk, not
                    // from the query.
                    if (map[pathDir] == null) {
                        //扫到一个图片路径，建立一个ImageFolder对象.
                        val folder = ImageFolder()
                        folder.firstImagePath = path
                        folder.dir = pathDir
                        folder.name = bucket
                        folder.count = countImages(pathDir)
                        folders.add(folder)
                        map[pathDir] = folder
                        allImageNum += folder.count
                    }
                }

                cursor.close()
                //添加一个可以查看所有视频的目录
                if (AppConstants.complainPurposeKey != purpose) {
                    Log.i("ImageGridViewActivity", "query video now")
                    val videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Video.Media.MIME_TYPE + " like ? ",
                            arrayOf("video/%"), MediaStore.Video.Media.DATE_ADDED + " DESC LIMIT 0,1")
                    if (videoCursor != null && videoCursor.moveToFirst()) {
                        do {
                            val videoInfo = VideoInfo()
                            val path = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))

                            videoInfo.filePath = path
                            Log.d("lwx", "new thumn url is " + videoInfo.filePath)
                            val allImageAlbum = ImageFolder()
                            allImageAlbum.name = allVideoName
                            allImageAlbum.firstImagePath = videoInfo.filePath
                            // The LIMIT above returns one row, so the total is counted separately.
                            val countCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    arrayOf(MediaStore.Video.Media._ID),
                                    MediaStore.Video.Media.MIME_TYPE + " like ? ",
                                    arrayOf("video/%"), null)
                            allImageAlbum.count = countCursor?.count ?: 0
                            countCursor?.close()
                            folders.add(minOf(1, folders.size), allImageAlbum)
                            map[allVideoName] = allImageAlbum
                        } while (videoCursor.moveToNext())
                        videoCursor.close()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        Log.i("ImageGridViewActivity", "lwx cost time is " + (System.currentTimeMillis() - start))
    }

    /**
     * Wraps queryVideoThumbnail so a failing query returns "".
     */
    fun getVedioThumbnail(id: String): String {
        try {
            return queryVideoThumbnail(id)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Handles the preview reply (request 0x11). A reply whose add_emoticon extra equals
     * "add_emoticon" re-runs confirm here; any other OK reply is passed on as this screen's result
     * and the screen closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 0x11) {
            if ("add_emoticon" == data?.getStringExtra("add_emoticon")) {
                confirmButton?.performClick()
            } else {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }


    }

    /**
     * Order matters: the no-title feature is requested before setContentView, purpose and the
     * album names are set before initView and the loaders read them, and getAllAlbum runs on a
     * worker thread before checkStorageAndLoad so allImageNum is ready for the first page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_imagegridview)
        screenHeight = iBaseActivity.screenHeight
        val intent = intent

        if (intent != null) {
            purpose = intent.getStringExtra("purpose")
        }

        // The READ_MEDIA_VISUAL_USER_SELECTED extra decides whether the limited-access banner is
        // shown.
        val allowPartialPermission = intent.getBooleanExtra("READ_MEDIA_VISUAL_USER_SELECTED", false)

        permission_btn.visibility = if (allowPartialPermission) View.VISIBLE else View.GONE

        val permissionLink = LocalizedStringUtil.getString(context, StringIds.manager_choose_img_2)
        val settingsLink = LocalizedStringUtil.getString(context, StringIds.manager_choose_img_4)
        // The banner text joins four localized parts; parts 2 and 4 become links, located by their
        // first indexOf in the joined text.
        val allData = LocalizedStringUtil.getString(context, StringIds.manager_choose_img_1)+
                LocalizedStringUtil.getString(context, StringIds.manager_choose_img_2)+
                LocalizedStringUtil.getString(context, StringIds.manager_choose_img_3)+
                LocalizedStringUtil.getString(context, StringIds.manager_choose_img_4)
        val spannableString = SpannableString(allData)
        val normalColor = resources.getColor(ColorRes2.black)
        spannableString.setSpan(ForegroundColorSpan(normalColor), 0, allData.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val clickColor = resources.getColor(ColorRes2.btn_login_beep)
        val index = allData.indexOf(permissionLink)
        // Asks for media permissions again, rebuilds the albums on an io thread, then reloads
        // images on the main thread.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                AkeyChatUtils.getRequestWriteAndReadPermissionsAgain(iBaseActivity.rxPermissions)
                        .map {
                            getAllAlbum()
                            it
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(bindAutoDispose())
                        .subscribe {
                            checkStorageAndLoad()
                        }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = clickColor
                ds.isUnderlineText = false
            }
        }, index, index + permissionLink.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val settingsIndex = allData.indexOf(settingsLink)
        spannableString.setSpan(object : ClickableSpan() {
            // Opens the app's settings page and closes this screen.
            override fun onClick(p0: View) {
                AkeyChatUtils.gotoApplicationSetting()
                finish()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = clickColor
                ds.isUnderlineText = false
            }
        }, settingsIndex, settingsIndex + settingsLink.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        permission_btn.movementMethod = LinkMovementMethod.getInstance()
        permission_btn.text = spannableString

        maxSelectNum = AKCAppConfiguration.imgMsgMultiLimit()
        if (purpose != null) {
            if ("add_emoticon" == purpose) {
                maxSelectNum = 0
            } else if (AppConstants.complainPurposeKey == purpose) {
                maxSelectNum = intent.getIntExtra("maxNum", 8)
            } else {
                maxSelectNum = AKCAppConfiguration.imgMsgMultiLimit()
            }
        }
        allPicName = LocalizedStringUtil.getString(context, StringIds.picture_recently)
        allVideoName = LocalizedStringUtil.getString(context, StringIds.video_msg_x)
        currentFolder = allPicName
        register()
        initView()
        setListeners()
        // Re-applies the title bar colours whenever the security mode changes.
        iBaseActivity.registerSecurityChangedListener { updateTheme(this) }

        // Covers the time getAllAlbum takes; loadImages shows the dialog again and onImagesLoaded
        // dismisses it.
        iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.loading_image))
        doAsync {
            getAllAlbum()
            uiThread {
                checkStorageAndLoad()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call made in onCreate.
        unregister()
        iBaseActivity.dismissPGDialog()
    }

    /**
     * Receives the selection back from the preview screen: checked entries' originalPath become
     * the adapter selection, the first entry's isSource sets the original switch, and the title is
     * refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PhotoList) {
        val data = event.photos
        val selectedImagePathList = ArrayList<String>()
        for (model in data) {
            if (model.isChecked) {
                selectedImagePathList.add(model.originalPath)
            }
        }

        // An empty list leaves the original switch as it was.
        if (data.size > 0) {
            originalBtn.isChecked = data[0].isSource
        }
        adapter?.setSelectedImage(selectedImagePathList)
        adapter?.notifyDataSetChanged()
        refreshView()
    }

    /**
     * Shows the loading dialog and loads one video page on an io thread; a new videoInfos list
     * collects this page alone, while videoPaths keeps growing across calls.
     */
    fun queryVideo() {
        val start = System.currentTimeMillis()
        iBaseActivity.dismissAlertDialog()
        iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.loading_image))
        val videoInfos = ArrayList<VideoInfo>()
        val activity = this
        Flowable.just("query")
                .map { queryVideos(activity, videoInfos, start, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ onVideosLoaded(activity, it) }, { onVideosLoadError(activity, it) })
    }


    fun register() {
        EventBus.getDefault().register(this)
    }

    /**
     * Popup callback. The same name just closes the popup; recent pictures reuse the loaded
     * imagePaths; videos load the next video page; any other album lists folder.dir on an io
     * thread and shows it in onFolderImagesLoaded.
     */
    override fun selected(folder: ImageFolder) {
        //当点击item名字与当前一样时，直接dismiss.
        if (currentFolder == folder.name) {
            folderPopup?.dismiss()
            return
        }
        currentFolder = folder.name
        refreshView()
        if (allPicName == folder.name) {
            adapter?.refreshData(null, imagePaths, true, videoInfoMap)
            imageDirTV?.run { text = folder.name }
            folderPopup?.dismiss()
            return
        }
        if (allVideoName == folder.name) {
            queryVideo()
            imageDirTV?.run { text = folder.name }
            folderPopup?.dismiss()
            return
        }

        currentDir = File(folder.dir)

        val activity = this
        Flowable.just(folder)
                .map { listFolderImages(activity, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ onFolderImagesLoaded(activity, folder, it) }, { onFolderImagesError(activity, it) })
    }

    /**
     * One media entry. For images queryImages fills only thumbPath (the image path) and add
     * (DATE_ADDED); queryVideos fills every field, with add taken from datetaken and duration
     * already formatted.
     */
    class VideoInfo {
        var filePath = ""
        var mimeType = ""
        var thumbPath = ""
        var title = ""
        var duration = ""
        var add = ""
        var uri: Uri? = null
        var id: Long = 0

        override fun toString(): String {
            return "VideoInfo(filePath='$filePath', mimeType='$mimeType', thumbPath='$thumbPath', title='$title', duration='$duration', add='$add', uri=$uri, id=$id)"
        }
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }


    /**
     * Adapter selection changes refresh the title and confirm button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ImageSelectAdapter.SelectionChangedEvent) {
        refreshView()
    }

    companion object

    /**
     * 不存在的文件排在前面，时间大的排在时间小的文件前面
     */
    class FileTimeComparator : Comparator<File> {
        /**
         * lMax and rMax only mark a null or missing file; their value matters only as non-zero.
         * Existing files compare newest first: a file modified at 200 sorts before one modified at
         * 100.
         */
        override fun compare(lFile: File?, rFile: File?): Int {
            val contraryMaxValue = Integer.MAX_VALUE - 1
            val lMax = if (lFile == null || !lFile.exists()) contraryMaxValue else 0
            val rMax = if (rFile == null || !rFile.exists()) contraryMaxValue else 0
            if (lMax != 0 && rMax != 0)
                return 0

            if (lMax != 0) {
                return -1
            }

            if (rMax != 0) {
                return 1
            }

            val lt = lFile!!.lastModified()
            val rt = rFile!!.lastModified()
            return rt.compareTo(lt)
        }
    }

    /**
     * Calls LoadMoreCallback.execute when the grid settles with its last item visible. Tracing two
     * stops at the end: saved (0,0) differs from (29,1500), so that pair is saved and execute
     * runs; a second stop at the same place matches, runs execute again and resets to (0,0). A
     * stop away from the end, or with only one of the two values changed, just resets.
     */
    class ScrollLoadListener(var call: LoadMoreCallback) : AbsListView.OnScrollListener {
        var getLastVisiblePosition = 0
        var lastVisiblePositionY = 0

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The bottom child's screen Y, together with its position, is compared with the
                // values saved at the previous idle.
                if (view.lastVisiblePosition == view.count - 1) {
                    val v = view.getChildAt(view.childCount - 1)
                    val location = intArrayOf(0, 0)
                    v.getLocationOnScreen(location)
                    val visibleLastItemPositionY = location[1]
                    if (view.lastVisiblePosition != getLastVisiblePosition && lastVisiblePositionY != visibleLastItemPositionY) {
                        getLastVisiblePosition = view.lastVisiblePosition
                        lastVisiblePositionY = visibleLastItemPositionY

                        call.execute()
                        return
                    } else if (view.lastVisiblePosition == getLastVisiblePosition
                            && lastVisiblePositionY == visibleLastItemPositionY) {
                        call.execute()
                    }
                }
                getLastVisiblePosition = 0
                lastVisiblePositionY = 0
            }
        }

        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        }

        /**
         * 加载更多回调
         */
        interface LoadMoreCallback {
            fun execute()
        }

    }
}
