/*
 * Hosts three child activities as swipeable pages under a three-button segmented control and keeps
 * the two in step. onCreate replaces the content container with a ViewFlow page layout. The flow's
 * adapter builds each page by starting an embedded activity through the LocalActivityManager: the
 * category view, the recommended list and the route list. Swiping calls onSwitched, which moves
 * the segment selection to that page; tapping a segment calls onSegmentedSwitch, which snaps the
 * flow to that page.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.viewflow.CircleFlowIndicator;
import com.welsafen.viewflow.ViewFlow;
import com.welsafen.views.SegmentedControl;

import java.util.ArrayList;

public class DOHomeActivity extends WTBaseActivityGroup implements ViewFlow.ViewSwitchListener,
        SegmentedControl.OnSegmentedSwitched {

    private ViewFlow viewFlow;
    AlbumViewAdapter adapter = null;
    LinearLayout bodyView;
    SegmentedControl segmentedControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_layout);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        findViewById(R.id.rightBtn).setVisibility(View.INVISIBLE);

        segmentedControl = (SegmentedControl) findViewById(R.id.segmented);
        ArrayList<String> names = new ArrayList<String>();
        names.add("按分类");
        names.add("按推荐");
        names.add("按路线");

        // The three titles match the three pages in order, so a segment index is also a page
        // index.
        segmentedControl.setButtonTitles(names);
        segmentedControl.setVisibility(View.VISIBLE);
        segmentedControl.setOnSegmentedSwitchedListener(this);

        findViewById(R.id.TitleText).setVisibility(View.INVISIBLE);

        bodyView = (LinearLayout) findViewById(R.id.contentContainer);
        // Cleared so that the page layout inflated next is the container's only content.
        bodyView.removeAllViews();

        // Inflating with a root attaches the layout and returns the root, so the lookups below
        // search the container.
        View v = inflater.inflate(R.layout.page_circle_layout, bodyView);

        viewFlow = (ViewFlow) v.findViewById(R.id.viewflow);
        adapter = new AlbumViewAdapter();

        viewFlow.setAdapter(adapter);

        CircleFlowIndicator indic = (CircleFlowIndicator) v.findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        viewFlow.setOnViewSwitchListener(this);
    }

    // ViewSwitchListener
    public void onSwitched(View view, int page) {
        // Page numbers and segment indices match one to one, so the page is passed straight
        // through.
        segmentedControl.notifyChange(page, false);
    }

    public void onSegmentedSwitch(int page) {
        viewFlow.snap2Screen(page);
    }

    /**
     * Each position has its own view type, so a page's view is never recycled to show a different
     * page; the count of 3 matches the segment titles.
     */
    public class AlbumViewAdapter extends WTListBaseAdapter {

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        protected View createItemView(int type) {

            View v;
            if (type == 0) {
                Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("DOCategoryActivity",
                        DOCategoryActivity.class));
                // Every page gets the same "layout" extra; only the started activity class
                // differs.
                intent.putExtra("layout", R.layout.list_layout);
                // Each page's embedded activity gets its own id, DiscountActivity1 to
                // DiscountActivity3, from type + 1, and its window's decor view becomes the page.
                v = DOHomeActivity.this.getLocalActivityManager().startActivity(
                        String.format("DiscountActivity%d", type + 1), intent).getDecorView();
            } else if (1 == type) {
                // 推荐
                Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("DORecommendActivity",
                        DORecommendActivity.class));
                intent.putExtra("layout", R.layout.list_layout);
                v = DOHomeActivity.this.getLocalActivityManager().startActivity(
                        String.format("DiscountActivity%d", type + 1), intent).getDecorView();
            } else {
                // 按路线
                Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("RecommendHomeActivity",
                        RecommendHomeActivity.class));
                intent.putExtra("layout", R.layout.list_layout);
                v = DOHomeActivity.this.getLocalActivityManager().startActivity(
                        String.format("DiscountActivity%d", type + 1), intent).getDecorView();
            }

            return v;
        }

        /**
         * Pages are whole embedded activities, so there are no views to hold or bind here.
         */
        @Override
        protected void initItemViewHolder(View convertView, int type, WTViewHolder viewHolder) {

        }

        @Override
        protected void initItemView(int position, int type, WTViewHolder viewHolder) {

        }
    }

}
