/*
 * Shows a popup list of image folders to pick from. Each row shows the folder name, the folder's
 * first image and a photo count. A tap passes the tapped ImageFolder to the registered
 * DirSelectedListener. initEvents sets its click handler on listView, which only initViews
 * assigns, so initViews must run first.
 */
package im.ui.view;

import ak.im.module.ImageFolder;
import ak.im.rx.ValidationUtils;
import ak.im.utils.LocalizedStringUtil;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

public class ImageDirPopup extends BasePopupWindow<ImageFolder> {

    public ImageDirPopup(int w,int h,List<ImageFolder> items,View anchor){
        super(anchor, w,h,true,items);
    }
    private ListView listView;
    private DirSelectedListener dirSelectedListener;

    @Override
    public void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View v, int position, long id) {
                // With no listener set, taps are ignored; the listener is read at tap time, so it
                // can be set after the popup is built.
                if(dirSelectedListener!=null){
                    dirSelectedListener.selected(items.get(position));
                }
            }
        });
    }

    @Override
    public void init() {

    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(ViewIds.id_list_dir);
        listView.setAdapter(new BaseListAdapter<ImageFolder>(context, items, LayoutRes2.popupwindow_list_item) {
            @Override
            public void convert(CommonViewHolder helper, ImageFolder item) {
                // 文件夹名为手机号时，中间部分打码显示
                if (ValidationUtils.INSTANCE.isImagePhoneNumber(item.getName())) {
                    // For an 11-character name, split is 3: the row shows the first three
                    // characters, then "****", then the last two, so the middle six are hidden.
                    int len = item.getName().length();
                    int split = len/3;
                    String phoneMasked = item.getName().substring(0,split)+"****"+item.getName().substring(len-2);
                    helper.setText(ViewIds.id_dir_item_name, phoneMasked);
                } else {
                    helper.setText(ViewIds.id_dir_item_name, item.getName());
                }
                helper.setImageByUrl(ViewIds.id_dir_item_image, item.getFirstImagePath());
                // A count of zero or less shows empty text instead of leaving a reused row's old
                // count.
                if(item.getCount()>0) {
                    helper.setText(ViewIds.id_dir_item_count, LocalizedStringUtil.getString(context, StringIds.x_counts, item.getCount()));
                }else{
                    helper.setText(ViewIds.id_dir_item_count, "");
                }
            }
        });
    }

    public void setOnImageDirSelected(DirSelectedListener mListener) {
        this.dirSelectedListener = mListener;
    }
    public interface DirSelectedListener
    {
        void selected(ImageFolder folder);
    }

    @Override
    protected void setArgs(Object... args) {

    }
}
