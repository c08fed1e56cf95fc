/*
 * Robolectric test that puts a one-article adapter in a bare activity, lays it out through the
 * local laidOut helper, and checks the row count and the tap path. The click listener records the
 * tag of each clicked view. Because of that, the final check shows that the adapter stores the
 * article object itself as the tag of the first row. SignedIn.start() runs before any adapter is
 * built.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import ak.im.module.IMMessage;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ArticleListAdapterTest {

    /** A channel's articles: each article row shows its title above a footer row, and a tap hands
     *  that article to the screen. */
    @Test
    public void tapHandsTheArticle() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMMessage.ArticleMsgInfo article = new IMMessage.ArticleMsgInfo();
        article.articleId = "1";
        article.articleTitle = "Big news";
        article.channelNick = "News";
        // Wrapping in a new ArrayList hands the adapter a resizable list rather than the
        // fixed-size view that Arrays.asList returns.
        ArticleListAdapter adapter = new ArticleListAdapter(activity, new ArrayList<>(Arrays.asList(article)));
        List<Object> taps = new ArrayList<>();
        // The listener keeps whatever the adapter put in the clicked view's tag, and the assertion
        // below compares that against the article instance.
        adapter.setClickListener(v -> taps.add(v.getTag()));
        RecyclerView list = laidOut(activity, adapter);

        // One article gives two children: the article row and the footer row the test's comment
        // describes. The 1600-pixel height leaves room for both to be laid out.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        assertEquals(article, taps.get(0));
    }

    /**
     * Measures the list at exactly 400 by 1600 pixels and lays it out at that size. This makes the
     * layout manager create and bind its children right away, so getChildAt works as soon as this
     * returns.
     */
    private static RecyclerView laidOut(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        return list;
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView inside the row; an id that
     * is not there gives a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
