/*
 * Shows article messages in a RecyclerView followed by one footer row that reports loading state.
 * The footer is a blank ArticleMsgInfo whose articleId is null, placed in the articles list
 * itself, so getItemCount counts it and the last position always gets footer view type 2.
 * refreshData replaces the content. addData takes the footer off, appends a page and puts the
 * footer back. notifyLoadStatusChanged rebinds only that last row.
 */
package im.ui.view;

import ak.im.module.IMMessage;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

public class ArticleListAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<IMMessage.ArticleMsgInfo> articles;

    private LayoutInflater inflater;

    private View.OnClickListener clickListener;

    /**
     *加载状态，-1 = empty ; 1 = loading ; 2 = load finish
     */
    private int loadStatus = -1;

    public ArticleListAdapter(Context context, ArrayList<IMMessage.ArticleMsgInfo> articles) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        refreshData(articles);
    }

    /**
     * One instance serves as every footer; its articleId stays null, which is how addFooter
     * recognises a footer already at the end.
     */
    private IMMessage.ArticleMsgInfo footerItem;

    /**
     * Appends the footer only to a non-empty list whose last entry is not already a footer, so an
     * empty list keeps a count of zero and repeated calls never stack two footers.
     */
    private void addFooter() {
        if (footerItem == null) {
            footerItem = new IMMessage.ArticleMsgInfo();
        }
        if (articles.size() == 0) {
            Log.w("ArticleListAdapter", "empty do not add footer");
            return;
        }
        // 已经添加了没有更多文章提示
        if (articles.get(articles.size() - 1).articleId == null) {
            Log.w("ArticleListAdapter", "had bottom do not add repeat");
            return;
        }
        articles.add(footerItem);
    }

    /**
     * Null input is ignored, and with no list yet the channels list is adopted by reference.
     * Otherwise the last entry is taken to be the footer and removed, the new items follow, the
     * footer is re-added, and the span from the old footer position to the end is reported as
     * inserted. Example: 10 articles plus footer give footerPos 10; after removal, 5 new items and
     * the footer, the size is 16, so positions 10 to 15 are inserted.
     */
    public void addData(ArrayList<IMMessage.ArticleMsgInfo> channels) {
        if (channels == null) {
            Log.w("ArticleListAdapter", "channel is null cancel update");
            return;
        }
        if (this.articles == null) {
            this.articles = channels;
            addFooter();
            notifyDataSetChanged();
        } else {
            int footerPos = getItemCount() - 1;
            // 移除底部
            if (footerPos >= 0) {
                articles.remove(footerPos);
                notifyItemRemoved(footerPos);
            } else {
                // Only an existing but empty list gets here; it has no footer to remove, so
                // insertion is reported from position 0.
                footerPos = 0;
            }

            articles.addAll(channels);
            // 添加底部原来位置添加就行了
            addFooter();
            notifyItemRangeInserted(footerPos, articles.size() - footerPos);
        }
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is treated as the footer whatever it holds, which relies on addFooter
        // having put the footer there.
        return position == getItemCount() - 1 ? 2 : 1;
    }

    public void notifyLoadStatusChanged(int loadStatus) {
        this.loadStatus = loadStatus;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (1 == getItemViewType(position)) {
            ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
            IMMessage.ArticleMsgInfo article = articles.get(position);
            viewHolder.titleView.setText(article.articleTitle);
            // A non-empty channel nickname takes the place of the time; otherwise the timestamp is
            // passed to DateUtils as its decimal string.
            if (TextUtils.isEmpty(article.channelNick)){
                viewHolder.timeView.setText(DateUtils.getDisplayTime(context, Long.toString(article.timestamp)));
            }else {
                viewHolder.timeView.setText(article.channelNick);
            }
            GlideImageManager.getInstance().displayImage(article.articleImgKey, ColorRes2.image_loading,viewHolder.imageView);
            // The tag lets the one shared click listener tell which article was clicked.
            viewHolder.rootView.setTag(article);
            viewHolder.rootView.setOnClickListener(clickListener);
        } else {
            ArticleFooterHolder footerHolder = (ArticleFooterHolder) holder;
            // A status other than -1, 1 or 2 leaves the label with whatever text the recycled view
            // last showed.
            if (loadStatus == -1) {
                footerHolder.label.setText("");
            } else if (1 == loadStatus) {
                footerHolder.label.setText(LocalizedStringUtil.getString(context, StringIds.loading));
            } else if (2 == loadStatus) {
                footerHolder.label.setText(LocalizedStringUtil.getString(context, StringIds.load_complete));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (1 == viewType) {
    return new ArticleViewHolder(inflater.inflate(LayoutRes2.article_list_item, null));
    } else {
    return new ArticleFooterHolder(inflater.inflate(LayoutRes2.recycler_view_footer, null));
    }
    }

    /**
     * A null list is ignored. The first non-null list is adopted by reference; later different ones
     * are copied into it after clearing. The footer is re-added each time.
     */
    public void refreshData(ArrayList<IMMessage.ArticleMsgInfo> channelInfoList) {
        if (channelInfoList == null) {
            Log.w("ArticleListAdapter", "channel is null cancel update");
            return;
        }
        // Passing the list already held keeps it as is, since clearing it first would empty the
        // source before addAll copies from it. An adopted list is changed in place: the footer and
        // later addData items go into the caller's list.
        if (this.articles == null || this.articles == channelInfoList) {
            this.articles = channelInfoList;
        } else {
            this.articles.clear();
            this.articles.addAll(channelInfoList);
        }
        addFooter();
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView titleView;

        ImageView imageView;

        TextView timeView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(ViewIds.tv_title);
            this.imageView = itemView.findViewById(ViewIds.iv_article_img);
            this.timeView = itemView.findViewById(ViewIds.tv_time);
            this.rootView = itemView;
        }
    }

    public static class ArticleFooterHolder extends RecyclerView.ViewHolder {
        TextView label;

        public ArticleFooterHolder(View itemView) {
            super(itemView);
            this.label = (TextView)itemView.findViewById(ViewIds.tv_footer);
        }
    }
}
