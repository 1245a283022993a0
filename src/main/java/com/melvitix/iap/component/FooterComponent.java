/*
 * A load-more footer whose look is set by the state field. setState stores a state code, and
 * onBindViewHolder turns it into a spinner with a loading prompt, a pull-up-for-more prompt, or a
 * hidden row. The field is read only during a bind, so a new state shows once the footer row is
 * bound again. isForPosition matches only the slot one past the last item in the list.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.viewholder.FooterViewHolder;

import java.util.List;

/**
 * 上拉加载组件
 */
public class FooterComponent implements ItemDelegate {

    // 0:正在加载 1:上拉加载更多 2、3:隐藏底部
    private int state = 2;

    /**
     * state starts at 2, so the footer stays hidden until setState changes it.
     */
    public FooterComponent() {
    }

    /**
     * @return 所属类型
     */
    @Override
    public boolean isForPosition(List<Object> items, int position) {
        // position + 1 == items.size() + 1 reduces to position == items.size(); with 10 items only
        // position 10 matches, an index past the end of the list.
        return position + 1 == items.size() + 1;
    }

    /**
     * 返回一个ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Inflated with a null root, so the layout's root params are dropped; the next line sets
        // match-parent width and wrap-content height by hand.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_footer, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FooterViewHolder(view);
    }

    /**
     * 设置ViewHolder的状态
     */
    public void setState(int state) {
        // No range check: a value outside 0 to 3 matches no case below, so a bind leaves the
        // holder's views as they were.
        this.state = state;
    }

    /**
     * view 不可见时回调
     * 此时的View是View Recycler回收了的View
     * 此时View内部还是残留的原View的数据
     */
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
    public void onBindViewHolder(Context context, List<Object> view, int position, RecyclerView.ViewHolder viewHolder) {

        FooterViewHolder vh = (FooterViewHolder) viewHolder;

        // States 2 and 3 both hide the whole item with GONE; the progress bar and prompt keep
        // their last values until state 0 or 1 is bound.
        switch (state) {
            case 0:
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.loadPrompt.setText("正在加载...");
                vh.itemView.setVisibility(View.VISIBLE);
                break;
            case 1:
                vh.progressBar.setVisibility(View.GONE);
                vh.loadPrompt.setText("上拉加载更多");
                vh.itemView.setVisibility(View.VISIBLE);
                break;
            case 2:
                vh.itemView.setVisibility(View.GONE);
                break;
            case 3:
                vh.itemView.setVisibility(View.GONE);
                break;
        }
    }
}
