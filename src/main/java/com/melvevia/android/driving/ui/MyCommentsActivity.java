/*
 * Shows the coach's received comments: a summary header with overall score, rater count and
 * per-star percentage bars sits above a pull-to-refresh list of comments. onCreate sizes a page
 * from the screen and a measured sample row. It sets up the image loader and header views, then
 * asks serviceHelper for the summary and for the first page, each through its own callback. The
 * adapter reads the shared comments list and commentSum. Row 0 is always the header and comments
 * start at row 1. getCount records whether the list is empty, and getView relies on that flag when
 * it runs afterwards.
 */
package com.melvevia.android.driving.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.CommentInfo;
import com.melvevia.android.driving.entity.CommentSum;
import com.melvevia.android.driving.util.DisplayUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCommentsActivity extends BaseActivity {

    /**
     * Read only when binding the header row; its isChanged flag decides whether the header texts
     * are rewritten.
     */
    CommentSum commentSum;
    private LinearLayout sumHeader;
    private TextView starScoreText;
    private TextView commentCountText;
    private ProgressBar[] starProgressBars;
    private TextView[] starPercentViews;
    private HashMap<Integer, String> starNames;
    private LinearLayout emptyLayout;

    PullToRefreshListView listView;
    CommentAdapter adapter;
    /**
     * Adapter positions are offset by one from this list because position 0 is the summary header.
     */
    ArrayList<CommentInfo> comments;
    private float itemWidth;
    int pageSize;
    /**
     * Sent as-is with pageSize on each loadComments call, starting from 0.
     */
    int page;

    private Handler handler;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);

        setToolbar(R.drawable.ic_arrow_left, new MyCommentsBackListener(this),
                0, null, R.string.my_comment);

        float displayWidth = DisplayUtils.getScreenWidth(this);
        // The screen width minus a large margin on each side, split into six. For example, 1080 px
        // with 32 px margins gives (1080 - 64) / 6 ≈ 169.3.
        itemWidth = (displayWidth - getResources().getDimension(R.dimen.margin_large) * 2) / 6;

        // The vertical space left for the list once the tab bar and toolbar are taken off.
        int lstHeight = DisplayUtils.getScreenHeight(this) - getResources().getDimensionPixelSize(R.dimen.tab_bar_height) - getResources()
                .getDimensionPixelSize(R.dimen.tool_bar_height);
        View testItemView = LayoutInflater.from(this).inflate(R.layout.comment_item_layout, null);
        // Passing 0 for both specs means an unspecified size of 0, so the sample row reports its
        // natural height.
        testItemView.measure(0, 0);
        int itemHeight = testItemView.getMeasuredHeight();
        // A page holds three screens' worth of rows. For example, a 1500 px list with 200 px rows
        // gives ceil(7.5) = 8 visible rows, so 24 comments per request.
        pageSize = (int) Math.ceil((float) lstHeight / itemHeight) * 3;

        page = 0;

        handler = new Handler();

        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is initialised with default settings, and the display options
        // cache downloaded avatars on disk.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        displayOptions = builder.build();

        // Inflated once and handed back as row 0's view every time, so texts set on it persist
        // between binds.
        sumHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.comment_sum_layout, null);
        starScoreText = (TextView) sumHeader.findViewById(R.id.tv_comment_star);
        commentCountText = (TextView) sumHeader.findViewById(R.id.tv_comment_count);
        // Both arrays are indexed by star count minus one: index 0 is one star and index 4 is five
        // stars.
        starProgressBars = new ProgressBar[5];
        starProgressBars[4] = (ProgressBar) sumHeader.findViewById(R.id.prg_star5);
        starProgressBars[3] = (ProgressBar) sumHeader.findViewById(R.id.prg_star4);
        starProgressBars[2] = (ProgressBar) sumHeader.findViewById(R.id.prg_star3);
        starProgressBars[1] = (ProgressBar) sumHeader.findViewById(R.id.prg_star2);
        starProgressBars[0] = (ProgressBar) sumHeader.findViewById(R.id.prg_star1);
        starPercentViews = new TextView[5];
        starPercentViews[4] = (TextView) sumHeader.findViewById(R.id.tv_star_percent5);
        starPercentViews[3] = (TextView) sumHeader.findViewById(R.id.tv_star_percent4);
        starPercentViews[2] = (TextView) sumHeader.findViewById(R.id.tv_star_percent3);
        starPercentViews[1] = (TextView) sumHeader.findViewById(R.id.tv_star_percent2);
        starPercentViews[0] = (TextView) sumHeader.findViewById(R.id.tv_star_percent1);
        // These labels use the same indices as the arrays and serve as the keys looked up in
        // commentSum.starPercentMap.
        starNames = new HashMap<Integer, String>(5);
        starNames.put(0, "一星");
        starNames.put(1, "二星");
        starNames.put(2, "三星");
        starNames.put(3, "四星");
        starNames.put(4, "五星");

        listView = (PullToRefreshListView) findViewById(R.id.lst_my_comments);
        ListView actualListView = listView.getRefreshableView();
        actualListView.setFooterDividersEnabled(false);
        listView.setOnRefreshListener(new MyCommentsRefreshListener(this));
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);

        emptyLayout = (LinearLayout) findViewById(R.id.lyt_empty);
        setLoadingErrorViews(null, new MyCommentsRetryListener(this));

        int userId = prefs.getInt("user_id", -1);
        // The summary and the first page are requested separately, and each result arrives through
        // its own callback.
        serviceHelper.loadCommentSummary(userId, new CommentSumCallback(this));
        loadComments();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    final void loadComments() {
        // The loading state appears only while nothing is listed yet, so a refresh or a later
        // request keeps the existing rows on screen.
        if (comments == null || comments.size() <= 0) {
            showLoadingState();
        }

        int userId = prefs.getInt("user_id", -1);
        // This method sends the current page without changing it.
        serviceHelper.loadComments(userId, pageSize, page, new CommentListCallback(this));
    }

    final class CommentAdapter extends BaseAdapter {

        /**
         * Set by getCount and read by getView: 1 means there are no comments, 0 means there are
         * some.
         */
        private int emptyState;

        @Override
        public final Object getItem(int itemIndex) {
            return getComment(itemIndex);
        }

        @Override
        public final int getCount() {
            // The base count of 1 is the header row, or the single placeholder row when empty. For
            // example, 10 comments give 11 rows.
            int count = 1;
            if (comments == null || comments.isEmpty()) {
                emptyState = 1;
            } else {
                emptyState = 0;
                count += comments.size();
            }
            return count;
        }

        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        @Override
        public final int getItemViewType(int itemIndex) {
            // Two view types keep the ListView from recycling the header into a comment row or the
            // reverse.
            return itemIndex == 0 ? 0 : 1;
        }

        private CommentInfo getComment(int itemIndex) {
            // Shifts past the header: row 3 maps to comments.get(2). Row 0, or any row when the
            // list is empty, yields null.
            return comments != null && !comments.isEmpty() && itemIndex != 0 ? comments.get(itemIndex - 1) : null;
        }

        @Override
        public final long getItemId(int itemIndex) {
            return itemIndex;
        }

        @Override
        public final View getView(int itemIndex, View convertView, ViewGroup parent) {
            View view = convertView;
            // With no comments, the single row is a blank TextView and the separate emptyLayout is
            // shown instead.
            if (emptyState == 1) {
                view = new TextView(MyCommentsActivity.this);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                if (getItemViewType(itemIndex) == 0) {
                    view = sumHeader;
                    view.setTag("type_sum");
                    // Clearing isChanged before binding means later redraws of row 0 skip the
                    // rebinding. The header keeps its texts because it is the same view each time.
                    if (commentSum != null && commentSum.isChanged) {
                        commentSum.isChanged = false;
                        starScoreText.setText("" + commentSum.synthesisScore);
                        commentCountText.setText(commentSum.synthesisNum + "人评价");
                        if (commentSum.starPercentMap != null) {
                            int percent;
                            for (int i = 0; i < 5; i++) {
                                percent = commentSum.starPercentMap.get(starNames.get(i));
                                // A negative percentage is shown as 0 in both the bar and the
                                // label.
                                percent = percent < 0 ? 0 : percent;
                                starProgressBars[i].setProgress(percent);
                                starPercentViews[i].setText(percent + "%");
                            }
                        }
                    }
                } else {
                    // A recycled view is reused only if it was tagged as a comment row; anything
                    // else is replaced by a freshly inflated row.
                    if (view == null || !"type_comment".contentEquals(view.getTag().toString())) {
                        view = View.inflate(MyCommentsActivity.this, R.layout.comment_item_layout, null);
                        view.setTag("type_comment");
                    }

                    CommentInfo comment = getComment(itemIndex);
                    ImageView avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
                    // The avatar loads asynchronously into the row's ImageView using the
                    // disk-cached options.
                    imageLoader.displayImage(comment.stuAvatarPath, avatarView, displayOptions);
                    ((TextView) view.findViewById(R.id.tv_name)).setText(comment.stuName + "  " + comment.subjectFor);
                    ((TextView) view.findViewById(R.id.tv_time)).setText(comment.timeStr);
                    ((TextView) view.findViewById(R.id.tv_star)).setText(comment.sumScores + "");
                    ((TextView) view.findViewById(R.id.tv_content)).setText(comment.content);
                }
            }
            return view;
        }
    }
}
