/*
 * Shows the images passed in by the launching Intent in a swipeable full-screen pager with a
 * horizontal thumbnail strip. The user can check or uncheck each image and choose whether to send
 * originals, and the chosen file paths come back as the activity result. The activity and its
 * SelectedPhotoAdapter share one photos list, so a check toggled in either place is seen by both.
 * The pager's page index (current) and the adapter's selectedPosition are kept in step by
 * onPageSelected and the strip's click listener. onCreate wires the views, snapshots the window's
 * system UI state, then calls initData, which fills photos and attaches both adapters. On send,
 * checked images are copied, compressed or resolved from content URIs on an IO thread, and the
 * resulting paths plus any pass-through video lists are returned.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.im.module.PhotoModel
import ak.im.sdk.manager.GlideImageManager
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import im.ui.view.LanCheckBox
import im.ui.view.PhotoPreview
import im.ui.view.RoundImageView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.AppUtils
import ak.im.utils.AutoSizeUtils2
import ak.im.utils.BitmapHelper
import ak.im.utils.BitmapUtils
import ak.im.utils.FileUtil
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.im.utils.ScreenUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import top.zibin.luban.Luban
import ak.im.event.PhotoList
import org.greenrobot.eventbus.EventBus
import app.res.AppConstants
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import app.util.gone
import app.util.visible
import java.io.File

/**
 * Implements the page-change, click and check-change listener interfaces itself, so one instance
 * handles events from the pager, the title, the send button and both check boxes.
 */
class ImageSelectPreviewActivity : SwipeBackActivity(), View.OnClickListener, ViewPager.OnPageChangeListener,
    CompoundButton.OnCheckedChangeListener {
    private var viewPager: ViewPager? = null
    private var mainHeadLayout: RelativeLayout? = null
    /**
     * Index of the page shown in the pager, and also the index into photos that the check box and
     * original-size label describe; it is updated in onPageSelected.
     */
    var current = 0

    /**
     * 标题是否已隐藏
     */
    private var titleHidden = false
    private var layoutManager: LinearLayoutManager? = null
    private var selectedAdapter: SelectedPhotoAdapter? = null
    /**
     * Window state snapshotted in onCreate so onPreviewToggle can restore the bars exactly as they
     * were when the header is shown again.
     */
    private var savedUiVisibility = 0
    private var savedNavigationBarColor = 0
    private var savedStatusBarColor = 0

    /**
     * Passed by reference to SelectedPhotoAdapter; the check state lives in each PhotoModel, so
     * the activity and the adapter read the same flags.
     */
    private var photos = ArrayList<PhotoModel>()

    /**
     * Picks the send behaviour: "add_emoticon" returns without image paths, the complaint key
     * hides the original toggle, and both relabel the send button.
     */
    var mPurpose: String? = ""
    /**
     * Video paths and their thumbnail paths taken from the Intent and returned unchanged on send;
     * a photo whose path is in videoThumbs is left out of the image result.
     */
    var videos = ArrayList<String>()
    var videoThumbs = ArrayList<String>()
    /**
     * Content URIs for the images, one per non-video image in list order; on send they are used to
     * copy originals into the cache.
     */
    var uris = ArrayList<Uri>()
    /**
     * 被选择的项目数量
     */
    private val selectedCount: Int
        private get() {
            // Recounts over the whole list on each read; it gives the same number as the adapter's
            // selectedCount because both walk the same list.
            var count = 0
            for (model: PhotoModel in photos) {
                if (model.isChecked()) {
                    count++
                }
            }
            return count
        }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // Missing extras become empty lists, so absent keys simply add no photos or videos.
        val photoPaths: List<String> = getIntent().getStringArrayListExtra("photodata") ?: emptyList()
        uris = getIntent().getParcelableArrayListExtra<Uri>("photodata_uri") ?: ArrayList<Uri>()
        // Thumbnails are read only when the video list itself is present.
        if (getIntent().getStringArrayListExtra("videodata") != null) {
            videos.addAll(getIntent().getStringArrayListExtra("videodata") ?: emptyList())
            videoThumbs.addAll(getIntent().getStringArrayListExtra("videothumbdata") ?: emptyList())
        }

        val isOriginal = getIntent().getBooleanExtra("is_original", false)
        for (path: String in photoPaths) {
            val photo = PhotoModel(path, true)
            val photoFile = File(path)
            photo.setImageName(photoFile.name)
            // Size in whole kilobytes by integer division: a 2,560,000-byte file gives 2500, which
            // the original-size label shows later.
            photo.setImageSize(photoFile.length() / 1024)
            photo.mFile = photoFile
            photos.add(photo)
        }
        mPurpose = getIntent().getStringExtra("purpose")
        findViewById<LanCheckBox>(ViewIds.originalBtn).setChecked(isOriginal)
        findViewById<CheckBox>(ViewIds.selectedIV).setChecked(true)
        // Seeds the page counter for the first page; later pages update it through
        // updateCurrentInfo.
        findViewById<CustomTextView>(ViewIds.tv_title_back).setText("1/" + photos.size)

        // Gets the same list, not a copy, so toggles made through the adapter change photos here
        // too.
        selectedAdapter = SelectedPhotoAdapter(photos)
        // A tapped thumbnail's model is found through the view tag set in onBindViewHolder; the
        // strip highlight moves and the pager jumps to that index, which then runs onPageSelected.
        selectedAdapter!!.setItemClickListener(View.OnClickListener { v: View ->
            val clickedPhotoModel = v.getTag() as PhotoModel
            val idx = photos.indexOf(clickedPhotoModel)
            selectedAdapter?.notifySelectedPositionChanged(idx)
            viewPager?.setCurrentItem(idx)
        })
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.selectedRV).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(ViewIds.selectedRV).setAdapter(selectedAdapter)

        // Requires at least one photo: photos[0] is read with no check, so an empty "photodata"
        // list throws here.
        var showText =
            String.format(
                LocalizedStringUtil.getString(context, StringIds.original_image_size),
                photos[0].getImageSize()
            )
        findViewById<LanCheckBox>(ViewIds.originalBtn)?.setText(
            showText
        )
        // The pager adapter is attached only after photos is filled, so getCount sees the full
        // list.
        viewPager?.let {
            it.setAdapter(pagerAdapter)
        }
        viewPager?.let {
            it.setCurrentItem(current)
        }

        updateSendButton()
        if (AppConstants.complainPurposeKey == mPurpose) {
            gone(findViewById<LanCheckBox>(ViewIds.originalBtn))
        }
    }

    /**
     * In emoticon and complaint modes the button is only relabeled and its enabled state is left
     * as is. Otherwise it is enabled when at least one photo is checked and labeled checked/total;
     * for example, 2 of 3 checked gives "2/3".
     */
    private fun updateSendButton() {
        if ("add_emoticon" == mPurpose || AppConstants.complainPurposeKey == mPurpose) {
            findViewById<LanButton>(ViewIds.sendBtn).setText(LocalizedStringUtil.getString(context, StringIds.ensure))
        } else {
            findViewById<LanButton>(ViewIds.sendBtn).setEnabled(selectedAdapter!!.selectedCount > 0)
            findViewById<LanButton>(ViewIds.sendBtn).setText(
                LocalizedStringUtil.getString(
                    context,
                    StringIds.send_x,
                    selectedAdapter!!.selectedCount.toString() + "/" + photos.size
                )
            )
        }
    }

    /**
     * Refreshes the title counter (one-based, so index 0 of 5 shows 1 and 5), the check box and
     * the size label for the photo at current; it must run after current has been updated.
     */
    private fun updateCurrentInfo() {
        findViewById<CustomTextView>(ViewIds.tv_title_back).setText(
            LocalizedStringUtil.getString(
                context,
                StringIds.image_select_cursor,
                current + 1,
                photos.size
            )
        )
        // When the new page's state differs, setChecked fires the check box listener, which writes
        // the same value to the adapter's highlighted item. onPageSelected has already moved that
        // highlight to current, so the write lands on the right photo.
        findViewById<CheckBox>(ViewIds.selectedIV).setChecked(photos[current].isChecked())
        findViewById<LanCheckBox>(ViewIds.originalBtn).setText(
            String.format(
                LocalizedStringUtil.getString(context, StringIds.original_image_size),
                photos[current].getImageSize()
            )
        )
    }

    /**
     * Branches on the button id. The originalBtn branch copies the toggle into every photo's
     * source flag, so the choice applies to the whole batch, not just the page in view.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.getId() == ViewIds.selectedIV) {
            val photoModel = photos[current]
            photoModel.setChecked(findViewById<CheckBox>(ViewIds.selectedIV).isChecked())
            findViewById<LanButton>(ViewIds.sendBtn)?.setEnabled(selectedCount > 0)
            updateSendButton()
        }

        if (buttonView.getId() == ViewIds.originalBtn) {
            for (photoModel: PhotoModel in photos) {
                photoModel.setSource(findViewById<LanCheckBox>(ViewIds.originalBtn).isChecked())
            }
        }
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            // Publishes the list, check states included, on the default EventBus before closing;
            // onKeyDown does the same for the hardware back key.
            ViewIds.tv_title_back -> {
                //通过EventBus发送当前图片列表
                EventBus.getDefault().post(PhotoList(photos))
                finish()
            }
            ViewIds.sendBtn -> {
                // Emoticon mode returns at once with only the purpose extra; no image paths are
                // built.
                if ("add_emoticon" == mPurpose) {
                    val intent = Intent()
                    intent.putExtra("add_emoticon", mPurpose)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    return
                }
                AutoSizeUtils2.cancelAutoSize(this)
                // The progress dialog shown here is dismissed by both the success and the error
                // callback.
                getIBaseActivity().showPGDialog(StringIds.please_wait)
                // The mapping runs on an IO thread (subscribeOn) and the result is delivered on
                // the main thread; bindAutoDispose ties the subscription to this activity's
                // lifecycle.
                Observable.just(photos).map { photos: ArrayList<PhotoModel> ->
                    val imagePathList: ArrayList<String> = ArrayList()
                    val uriIndexList: ArrayList<Int> = ArrayList()
                    var imageCount = 0
                    for (photoModel: PhotoModel in photos) {
                        // Video thumbnails are skipped before the counter advances, so they take
                        // no slot in the uri numbering.
                        if (videoThumbs.contains(photoModel.getOriginalPath())) {
                            continue
                        }
                        // The uris hold one entry per image, videos excluded, in list order.
                        val uriIndex = imageCount++
                        if (photoModel.isChecked()) {
                            // Original mode keeps the source path and records its uri slot at the
                            // same position, so uriIndexList[i] belongs to imagePathList[i].
                            if (findViewById<LanCheckBox>(ViewIds.originalBtn).isChecked()) {
                                imagePathList.add(photoModel.getOriginalPath())
                                uriIndexList.add(uriIndex)
                                AkeyChatUtils.generateAKImageThumb(photoModel.getOriginalPath())
                            } else {
                                // A GIF is copied byte for byte under a gif_ prefix in the cache;
                                // if the copy fails, the error is printed and that photo is left
                                // out.
                                if (BitmapHelper.isGifImage(photoModel.getOriginalPath())) {
                                    //gif格式，不压缩
                                    try {
                                        val path =
                                            "${FileUtil.getGlobalCachePath()}gif_${photoModel.mFile.name}"
                                        FileUtil.copyFile(
                                            photoModel.mFile,
                                            path
                                        )
                                        imagePathList.add(path)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    continue
                                }
                                // Other images are compressed with Luban and the result is copied
                                // to small_<name> in the cache; on failure that photo is dropped
                                // instead of failing the whole send.
                                try {
                                    val path =
                                        "${FileUtil.getGlobalCachePath()}small_${photoModel.mFile.name}"
                                    FileUtil.copyFile(
                                        Luban.with(this)
                                            .get(photoModel.mFile.absolutePath), path
                                    )
                                    imagePathList.add(path)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
                    //不发送原图或版本高于Android Q时，把图片放入缓存目录
                    if (!findViewById<LanCheckBox>(ViewIds.originalBtn).isChecked() || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        val tempPathList: ArrayList<String> = ArrayList()
                        imagePathList.forEachIndexed { index, s ->
                            val file = File(s)
                            // The target is the cache prefix plus the file's own name. For a file
                            // the first pass already wrote as <cache>small_<name>, this is the
                            // same path, so it is found below and reused as is.
                            var outPutFilePath = FileUtil.getGlobalCachePath() + file.name
                            Log.i(
                                "ImageSelectPreviewActivity",
                                "file path is" + outPutFilePath + ",is " + FileUtil.isFileExist(
                                    outPutFilePath
                                )
                            )
                            if (FileUtil.isFileExist(outPutFilePath)) {
                                tempPathList.add(outPutFilePath)
                            } else {
                                // Reached in compressed mode only when the first-pass file is not
                                // already at the target path.
                                if (!findViewById<LanCheckBox>(ViewIds.originalBtn).isChecked()) {
                                    //压缩图片
                                    BitmapUtils.compress(
                                        s, 1.0, 1.0,
                                        outPutFilePath
                                    )
                                } else {
                                    //原图：有对应的uri时从uri复制到缓存，否则直接使用原路径
                                    val uriIndex = uriIndexList.getOrElse(index) { uris.size }
                                    // Example: photos [A, video thumb, B], both images checked,
                                    // two uris; A gets slot 0 and B slot 1, so each is copied from
                                    // its own uri.
                                    if (uris.size == 0 || uris.size <= uriIndex) {
                                        tempPathList.add(s)
                                        // Leaves only this lambda call; the loop goes on with the
                                        // next path.
                                        return@forEachIndexed
                                    } else {
                                        FileUtil.copyFile(
                                            contentResolver.openInputStream(
                                                uris.get(
                                                    uriIndex
                                                )
                                            ), outPutFilePath
                                        )
                                    }
                                }
                                Log.i(
                                    "ImageSelectPreviewActivity",
                                    "file is " + FileUtil.isFileExist(outPutFilePath)
                                )
                                tempPathList.add(outPutFilePath)
                            }
                        }
                        // Swaps in the new paths in the same order, so the result holds the paths
                        // this pass settled on.
                        imagePathList.clear()
                        imagePathList.addAll(tempPathList)
                    }
                    imagePathList
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .`as`(this.bindAutoDispose())
                    .subscribe({ imagePathList: ArrayList<String> ->
                        getIBaseActivity().dismissPGDialog()
                        val intent = Intent()
                        intent.putStringArrayListExtra("imageUrl", imagePathList)
                        // The video lists are attached only when the Intent carried videos.
                        if (videos.size > 0) {
                            intent.putStringArrayListExtra("videoUrl", videos)
                            intent.putStringArrayListExtra("videoThumbUrl", videoThumbs)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }, { throwable: Throwable ->
                        getIBaseActivity().dismissPGDialog()
                        // On failure the dialog is closed and the error logged; no result is set
                        // and the activity stays open.
                        Log.i(
                            "ImageSelectPreviewActivity", "send image failed,reason is "
                                    + throwable.message
                        )
                        throwable.printStackTrace()
                    })
            }
            else -> {
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Window feature and full-screen requests come before setContentView, as Android requires
        // for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getIBaseActivity().requestFullScreenAndLayoutStable(true)
        doNotRefreshTitle = true
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_image_selected_preview)
        // Sizes the spacer view to the status bar height so the header sits below the bar in the
        // full-screen layout.
        findViewById<View>(ViewIds.fakeBar)
            .getLayoutParams()
            .height = ScreenUtils.getStatusBarHeight(this)
        mainHeadLayout = findViewById<View>(ViewIds.main_head) as RelativeLayout
        viewPager = findViewById<View>(ViewIds.viewpager_image_seleted) as ViewPager
        findViewById<CustomTextView>(ViewIds.tv_title_back).setOnClickListener(this)
        findViewById<LanButton>(ViewIds.sendBtn)?.setOnClickListener(this)
        viewPager!!.addOnPageChangeListener(this)
        findViewById<CheckBox>(ViewIds.selectedIV)?.setOnCheckedChangeListener(this)
        findViewById<LanCheckBox>(ViewIds.originalBtn)?.setOnCheckedChangeListener(this)
        // Replaces the listener set on selectedIV two lines above, since a CompoundButton holds
        // one listener. Toggles go to the adapter's highlighted item, show or hide the strip
        // depending on whether any photo stays checked, and refresh the send button.
        findViewById<CheckBox>(ViewIds.selectedIV).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->

            selectedAdapter?.let { adapter ->
                adapter.notifyCurrentItemSelectedStatusIsChanged(isChecked)
                if (adapter.selectedCount > 0) {
                    visible(findViewById<RecyclerView>(ViewIds.selectedRV))
                } else {
                    gone(findViewById<RecyclerView>(ViewIds.selectedRV))
                }
                updateSendButton()
            }
        }

        // Taken before initData runs and before any tap can hide the bars, so these are the values
        // to restore later.
        savedUiVisibility = window
            .decorView
            .systemUiVisibility
        savedNavigationBarColor = window.navigationBarColor
        savedStatusBarColor = window.statusBarColor
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the progress dialog in case the activity is torn down while a send is still
        // running.
        getIBaseActivity().dismissPGDialog()
    }

    /**
     * android实体按键返回
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Hardware back publishes the list the same way the title back does, then lets the base
        // class handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(PhotoList(photos))
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each page's view doubles as its key, which is why isViewFromObject compares identity and
     * destroyItem removes the object directly.
     */
    private val pagerAdapter: PagerAdapter = object : PagerAdapter() {
        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }

        override fun getCount(): Int {
            return photos!!.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoFile = photos!![position]
            val filePath = photoFile.mFile.getAbsolutePath()
            // GIFs go to a PhotoView loaded through GlideImageManager; other images choose between
            // PhotoPreview and a subsampling view by aspect ratio.
            if (BitmapHelper.isGifImage(filePath)) {
                var photoView = PhotoView(container.getContext())
                container.addView(photoView)

                GlideImageManager.getInstance().displayImage(
                    photoFile.mFile.absolutePath, ColorRes2.image_loading,
                    photoView
                )

                return photoView
            } else {
                try {
                    val options = BitmapFactory.Options()
                    // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
                    // and returns no bitmap, so a null here does not mean the read failed.
                    options.inJustDecodeBounds = true
                    val bitmap = BitmapFactory.decodeFile(filePath, options)
                    if (bitmap == null) {
                        Log.e("xg", "通过options获取到的bitmap为空 ===")
                    }
                    val height = options.outHeight
                    val width = options.outWidth

                    val screenPixelRatio = AppUtils.getRatioPixel(AKApplication.getTopActivity())

                    // Images whose width/height falls below the getRatioPixel value use
                    // PhotoPreview; a 1000x4000 image gives 0.25. A width of 0 skips this branch,
                    // and a height of 0 gives an infinite ratio, so both go to the subsampling
                    // view.
                    if (width != 0 && width / height.toDouble() < screenPixelRatio) {
                        val layout = PhotoPreview(container.context)
                        container.addView(layout)
                        layout.displayImageByPath(filePath)
                        layout.setOnClickListener(thumbClickListener)
                        return layout
                    }
                } catch (t: Throwable) {
                    // Any error while measuring is logged, and the page falls through to the
                    // subsampling view.
                    t.printStackTrace()
                    Log.e(
                        "ImageSelectPreviewActivity",
                        "get img width failed,error is ${t.message}"
                    )
                }

                // Default view for non-GIF images not routed to PhotoPreview; it loads large
                // images in tiles instead of decoding them whole.
                var photoView = SubsamplingScaleImageView(container.getContext())
                container.addView(photoView)
                Log.i("ImageSelectPreviewActivity", "instantiate item,file:$filePath")
                photoView.setImage(ImageSource.uri(filePath))
                photoView.setOnClickListener(thumbClickListener)
                BitmapHelper.configScaledImageView(photoView)
                return photoView
            }

        }

        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            `object`: Any
        ) {
            container.removeView(`object` as View)
        }
    }
    /**
     * Read by pages only when they are instantiated, which happens after construction, so
     * declaring it after pagerAdapter is fine.
     */
    private val thumbClickListener =
        View.OnClickListener { view ->
            ImageSelectPreviewActivity.onPreviewToggle(
                this,
                view
            )
        }

    override fun onPageScrollStateChanged(arg0: Int) {}
    override fun onPageScrolled(
        arg0: Int, arg1: Float,
        arg2: Int
    ) {
    }

    /**
     * Order matters: current is set first, and the adapter highlight moves before
     * updateCurrentInfo sets the check box, so the box's listener writes to the new page's photo.
     */
    override fun onPageSelected(arg0: Int) {
        current = arg0
        updateSendButton()
        selectedAdapter?.let {
            it.notifySelectedPositionChanged(current)
        }
        updateCurrentInfo()
        val layout = layoutManager
        if (layout != null) {
            val firstPos: Int = layout.findFirstCompletelyVisibleItemPosition()
            val lastPos: Int = layout.findLastCompletelyVisibleItemPosition()
            Log.i("ImageSelectPreviewActivity", "check fp:$firstPos,lp:$lastPos,cp:$arg0")
            // Scrolls the strip only when the page is at or past an edge of the fully visible
            // range. With items 2 to 5 fully shown, pages 2 and 6 scroll and page 4 does not. When
            // nothing is fully visible both values are -1, so any page scrolls.
            if (arg0 <= firstPos) {
                layout.scrollToPosition(arg0)
            } else if (arg0 >= lastPos) {
                layout.scrollToPosition(arg0)
            }
        }
    }

    /**
     * Thumbnail strip over the activity's photo list; selectedPosition marks the highlighted item
     * in view, separate from each photo's checked flag.
     */
    class SelectedPhotoAdapter(private val photoList: ArrayList<PhotoModel>) :
        RecyclerView.Adapter<PhotoViewHolder>() {
        private var itemClickListener: View.OnClickListener? = null
        private var selectedPosition = 0

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PhotoViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(LayoutRes2.rv_selected_img_item, parent, false)
            return PhotoViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return photoList!!.size
        }

        override fun onBindViewHolder(
            holder: PhotoViewHolder,
            position: Int
        ) {
            // The listener is set on each bind and the model is stored as the tag, which is how
            // the activity's click handler finds the tapped photo.
            holder.itemView.setOnClickListener(itemClickListener)
            val photoModel = photoList!![position]
            val isCurrentSelectedItem = selectedPosition == position
            // The border marks the page in view; alpha 0.3 dims photos that are unchecked.
            holder.img.mBorderExist = isCurrentSelectedItem
            holder.img.contentAlpha = if (photoModel.isChecked()) 1f else 0.3f
            holder.itemView.setTag(photoModel)

            GlideImageManager.getInstance()
                .displayImageWithSign(
                    photoModel.mFile.absolutePath,
                    ColorRes2.image_loading,
                    holder.img
                )
        }

        /**
         * 通知当前被选中的状态更改了
         */
        fun notifyCurrentItemSelectedStatusIsChanged(isChecked: Boolean) {
            // Writes to the highlighted item, so it relies on selectedPosition already matching
            // the pager's page.
            photoList!![selectedPosition].setChecked(isChecked)
            notifyItemRangeChanged(selectedPosition, 1)
        }

        /**
         * 取消其他项的选中，只选中指定项
         */
        fun notifyItemChanged(info: PhotoModel) {
            // Unchecks each checked item that comes before info in list order. If info is met
            // already checked, the walk stops there and later items are untouched; otherwise info
            // is checked at the end.
            var idx = 0
            for (p: PhotoModel in photoList!!) {
                if (p.isChecked()) {
                    if (p != info) {
                        p.setChecked(false)
                        notifyItemRangeChanged(idx, 1)
                    } else {
                        return
                    }
                }
                idx++
            }
            info.setChecked(true)
            notifyItemRangeChanged(photoList.indexOf(info), 1)
        }

        fun notifySelectedPositionChanged(newPosition: Int) {
            // Both the old and the new row are rebound so the border moves; the same position
            // again does nothing.
            if (newPosition != selectedPosition) {
                val lastPosition = selectedPosition
                selectedPosition = newPosition
                notifyItemRangeChanged(lastPosition, 1)
                notifyItemRangeChanged(selectedPosition, 1)
            }
        }

        val selectedCount: Int
            get() {
                var count = 0
                for (model_: PhotoModel in photoList!!) {
                    if (model_.isChecked()) {
                        count++
                    }
                }
                return count
            }


        fun getItemClickListener(): View.OnClickListener? {
            return itemClickListener
        }

        fun setItemClickListener(itemClickListener: View.OnClickListener?) {
            this.itemClickListener = itemClickListener
        }

    }

    /**
     * tv is nullable because findViewById returns null when the item layout has no view with that
     * id.
     */
    class PhotoViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val img: RoundImageView

        val tv: TextView?

        init {
            img=item.findViewById(ViewIds.iv)
            tv=item.findViewById(ViewIds.tv)
        }
    }

    companion object {
        /**
         * 切换标题栏和底栏的显示
         */
        private fun onPreviewToggle(active: ImageSelectPreviewActivity, view: View?) {
            // Hides or shows the header and bottom bar depending on titleHidden, then flips the
            // flag; the show path passes in the UI flags and bar colors saved in onCreate.
            if (!active.titleHidden) {
                AkeyChatUtils.hideTitleAfterImageClick(
                    active.mainHeadLayout!!,
                    active.findViewById<LinearLayout>(ViewIds.bottomLayout),
                    active
                )
            } else {
                AkeyChatUtils.displayTitleAfterImageClick(
                    active.mainHeadLayout!!,
                    active.findViewById<LinearLayout>(ViewIds.bottomLayout),
                    active, active.savedUiVisibility,
                    active.savedNavigationBarColor, active.savedStatusBarColor
                )
            }
            active.titleHidden = !active.titleHidden
        }
    }
}
