/*
 * Shows a DividePartBean as a paged grid of icon-and-title cells with a page indicator below.
 * isForPosition claims only beans with a non-empty list. Each bind validates the row and column
 * strings, then builds a new PageGridView and PageIndicator in the holder's parent layout. It then
 * configures the grid with row, columns and a 2px divider drawable. PageGridViewAdapter supplies
 * square cells one column wide, binds image and title, returns a blank DividePartSubBean from
 * getEmptyItem and routes taps through RouterControl. The indicator is shown only when the items
 * need more than one page.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.DividePartBean;
import com.melvitix.iap.bean.DividePartSubBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.view.PageGridView;
import com.melvitix.iap.view.PageIndicator;
import com.melvitix.iap.viewholder.DividePartViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 分割版块
 */
public class DividePartComponent implements ItemDelegate {
    /**
     * @return 所属类型
     */
    @Override
    public boolean isForPosition(List<Object> items, int position) {
        // Needs a non-null, non-empty list as well as the type, so a DividePartBean without cells
        // is not claimed by this delegate.
        return items.get(position) instanceof DividePartBean && ((DividePartBean) items.get(position)).getList() != null && ((DividePartBean) items.get(position)).getList().size() != 0;
    }

    /**
     * 返回一个ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_dividepart, parent, false);
        return new DividePartViewHolder(view);
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    /**
     * 当View不可见时回调
     */
    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> items, int fixedPosition) {
        return false;
    }

    /**
     * 绑定数据到ViewHolder
     *
     * @param context      上下文
     * @param view         数据列表
     * @param position     ViewHolder布局的位置
     * @param viewHolder   ViewHolder
     */
    @Override
    public void onBindViewHolder(final Context context, List<Object> view, int position, RecyclerView.ViewHolder viewHolder) {
        final DividePartViewHolder dividePartViewHolder = (DividePartViewHolder) viewHolder;
        // The grid and indicator are created anew on each bind, so old children are removed first;
        // every early return below leaves the parent layout empty.
        dividePartViewHolder.getParentLayout().removeAllViews();

        DividePartBean dividePartBean = (DividePartBean) view.get(position);
        ArrayList<DividePartSubBean> temple = dividePartBean.getList();
        // A shallow copy: the adapter gets its own list object, while the sub-bean instances are
        // still shared with the bean.
        ArrayList<DividePartSubBean> dividePartSubBeans = new ArrayList<>();
        for (int i = 0; i < temple.size(); i++) {
            dividePartSubBeans.add((temple.get(i)));
        }
        // An empty list logs a message and leaves the row blank.
        if (dividePartSubBeans == null || dividePartSubBeans.size() == 0) {
            com.orhanobut.logger.Logger.d("列表菜单楼层:List数据为空");
            return;
        }
        // Row and columns arrive as strings; each must be non-empty and pass
        // CardNoValidator.isNumeric before Integer.parseInt is called on it.
        if (TextUtils.isEmpty(dividePartBean.getRow()) || !CardNoValidator.isNumeric(dividePartBean.getRow())) {
            com.orhanobut.logger.Logger.d("列表菜单楼层:行字段为空");
            return;
        }
        if (TextUtils.isEmpty(dividePartBean.getColumns()) || !CardNoValidator.isNumeric(dividePartBean.getColumns())) {
            com.orhanobut.logger.Logger.d("列表菜单楼层:列字段为空");
            return;
        }
        int row = Integer.parseInt(dividePartBean.getRow());
        int columns = Integer.parseInt(dividePartBean.getColumns());
        // A negative value or a zero product leaves the row blank; the zero check also keeps the
        // per-page division below from dividing by zero, e.g. row 2 and columns 0 give 0 and
        // return here.
        if (row < 0 || columns < 0) {
            com.orhanobut.logger.Logger.d("列表菜单楼层:行或者列字段值小于0");
            return;
        } else if (row * columns == 0) {
            com.orhanobut.logger.Logger.d("列表菜单楼层:行或者列字段值为0");
            return;
        }
        //加载数据填充gridview即可
        final PageGridView productGridView = new PageGridView(context);
        productGridView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        dividePartViewHolder.getParentLayout().addView(productGridView);

        final PageIndicator pageIndicator = new PageIndicator(context);
        // The indicator is 15dp high, converted to pixels with the display metrics, e.g. 45px at a
        // density of 3.
        pageIndicator.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                15, context.getResources().getDisplayMetrics())));
        pageIndicator.setGravity(Gravity.CENTER);
        dividePartViewHolder.getParentLayout().addView(pageIndicator);

        // Ceiling division for the page count: 10 items at 2 rows by 4 columns is 8 per page, 10 %
        // 8 = 2, so 10 / 8 + 1 = 2 pages; 16 items give exactly 2.
        int mItemCountPerPage = row * columns;
        int pageSize = 0;
        if (dividePartSubBeans.size() % mItemCountPerPage == 0) {
            pageSize = dividePartSubBeans.size() / mItemCountPerPage;
        } else {
            pageSize = dividePartSubBeans.size() / mItemCountPerPage + 1;
        }
        PageGridViewAdapter pageGridViewAdapter = new PageGridViewAdapter(context, columns, dividePartSubBeans);
        // A background string that passes CardNoValidator.isColorValue is parsed with
        // Color.parseColor for the divider; otherwise the common_bg_color resource is used. Both
        // branches build the same 2px rectangle and set a transparent indicator background.
        if (!TextUtils.isEmpty(dividePartBean.getBackground()) && CardNoValidator.isColorValue(dividePartBean.getBackground())) {
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(Color.parseColor(dividePartBean.getBackground()));
            // With COMPLEX_UNIT_PX applyDimension returns the value unchanged, so the divider is 2
            // pixels at any density.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, context.getResources().getDisplayMetrics());
            gd.setSize(size, size);
            pageIndicator.setBackgroundColor(Color.TRANSPARENT);
            productGridView.setGridConfig(row, columns, gd);
        } else {
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(context.getResources().getColor(R.color.common_bg_color));
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, context.getResources().getDisplayMetrics());
            gd.setSize(size, size);
            pageIndicator.setBackgroundColor(Color.TRANSPARENT);
            productGridView.setGridConfig(row, columns, gd);
        }
        productGridView.setAdapter(pageGridViewAdapter);
        // The adapter is also the item click listener, so onItemClick reads the same items list
        // that bindHolder binds from.
        productGridView.setOnItemClickListener(pageGridViewAdapter);
        // With one page the indicator is set GONE and takes no space; only with two or more pages
        // is it given to the grid.
        if (pageSize > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            productGridView.setPageIndicator(pageIndicator);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the title, icon and parent views of one layout_item cell; being static it keeps no
     * reference to the outer component.
     */
    public static class PageGridViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;
        public LinearLayout parent;

        public PageGridViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            parent = (LinearLayout) itemView.findViewById(R.id.ll_parent);
        }
    }

    /**
     * A new adapter is built on each bind; as an inner class it keeps a reference to its
     * DividePartComponent.
     */
    public class PageGridViewAdapter extends PageGridView.PagingAdapter implements PageGridView.OnItemClickListener {
        private Context context;
        /**
         * The bind's copy of the sub-beans; getItemCount, getData, bindHolder and onItemClick all
         * index into this one list.
         */
        private ArrayList<DividePartSubBean> items;
        private int columns;

        public PageGridViewAdapter(Context context, int columns, ArrayList<DividePartSubBean> items) {
            this.context = context;
            this.items = items;
            this.columns = columns;
        }

        public PageGridViewHolder createHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item, parent, false);
            // Layout params exist here only because inflate was given the parent; with a null root
            // getLayoutParams would return null.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Cells are square and one column wide across the whole screen, e.g. 1080px and 4
            // columns give 270 by 270; integer division drops any remainder.
            layoutParams.height = DeviceUtils.getScreenWidth(context) / columns;
            layoutParams.width = DeviceUtils.getScreenWidth(context) / columns;
            view.setLayoutParams(layoutParams);
            return new PageGridViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PageGridViewHolder pageGridViewHolder = (PageGridViewHolder) holder;
            bindHolder(pageGridViewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // createHolder does not read its second argument, so every cell is built the same way.
            return createHolder(parent, position);
        }

        @Override
        public List getData() {
            return items;
        }

        /**
         * Holders are reused, so each branch sets visibility explicitly: an empty image URL or
         * title hides that view with INVISIBLE and keeps its space, while a null item hides both
         * with GONE.
         */
        public void bindHolder(PageGridViewHolder holder, int position) {
            //绑定数据
            if (items.get(position) != null) {
                if (TextUtils.isEmpty(items.get(position).getImageUrl())) {
                    holder.icon.setVisibility(View.INVISIBLE);
                } else {
                    Picasso.with(context).load(items.get(position).getImageUrl()).placeholder(R.drawable.home_vp_def).into(holder.icon);
                    holder.icon.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(items.get(position).getTitle())) {
                    holder.title.setText(items.get(position).getTitle());
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(PageGridView adapterView, int position) {
            // A tap that CommonUtils.isFastDoubleClick() reports as a repeat is dropped, and a
            // null entry is never routed.
            if (!CommonUtils.isFastDoubleClick()) {
                if (items.get(position) != null) {
                    RouterControl.getInstance(context).routeObject(context, items.get(position));
                }
            }
        }

        @Override
        public Object getEmptyItem() {
            // Returns a new blank bean on every call, so no two callers share one instance.
            return new DividePartSubBean();
        }
    }


}
