package com.melvitix.iap.core;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 组件管理类.
 */
public final class ComponentManager {

    /**
     * Built-in view types are negative, which keeps them apart from the types addComponent gives
     * out.
     */
    protected enum InComponent {
        // 内置组件的ViewType: Footer使用-1, 空视图使用-2
        Empty(-2), Footer(-1);

        private final int value;

        InComponent(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    protected SparseArrayCompat<ItemDelegate> components;

    public ComponentManager() {
        components = new SparseArrayCompat<>();
    }

    /**
     * 获取指定位置的组件ViewType
     *
     * @param items 视图的数据列表
     * @param position 位置
     * @return 组件ViewType
     */
    public int getItemViewType(List<Object> items, int position) {
        // A null list never reaches the delegates. It gets the empty view type.
        if (items == null) {
            com.orhanobut.logger.Logger.d("items is null!", new Object[0]);
            return InComponent.Empty.getValue();
        }
        // Only positions past items.size() are caught here. Position items.size(), the extra row
        // that CoreComponentAdapter.getItemCount adds, is still passed to each delegate's
        // isForPosition.
        if (position > items.size()) {
            return InComponent.Empty.getValue();
        }
        int componentCount = components.size();
        // The first registered delegate that claims the position decides the view type. Two
        // delegates that both claim an item cannot both be used.
        for (int i = 0; i < componentCount; i++) {
            if (components.valueAt(i).isForPosition(items, position)) {
                return components.keyAt(i);
            }
        }
        // Items no delegate claims fall back to the Empty view type rather than failing.
        return InComponent.Empty.getValue(); // 为浏览者显示一个默认空视图
    }

    /**
     * 通过ViewType创建ViewHolder
     *
     * @param context 环境上下文
     * @param parent 父容器
     * @param viewType 视图类型
     * @return ViewHolder RecyclerView.ViewHolder
     */
    public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
        // A view type with no registered component, or a component that builds no holder, ends in
        // a NullPointerException here rather than later in RecyclerView.
        ItemDelegate component = getComponent(viewType);
        if (component == null) {
            throw new NullPointerException("ViewHolder returned from IComponent " +
                    component +
                    " is null!");
        }
        final RecyclerView.ViewHolder holder = component.onCreateViewHolder(context, parent);
        if (holder == null) {
            throw new NullPointerException("ViewHolder returned from IComponent " +
                    component +
                    " for ViewType =" +
                    viewType +
                    " is null!");
        }
        return holder;
    }

    /**
     * 在指定的位置放置一个相应的组件(注意相同的类型会覆盖)
     *
     * @param viewType 组件ViewType
     * @param component 组件
     * @return ComponentManager
     */
    public ComponentManager addComponentAt(final int viewType, ItemDelegate component) {
        return insertComponent(viewType, false, component);
    }

    /**
     * 将组件插入指定位置的方法
     *
     * @param viewType 组件的ViewType
     * @param allowReplacement 是否允许替换(当前未使用)
     * @param component 组件
     * @return ComponentManager 链接该方法的管理器
     */
    public ComponentManager insertComponent(int viewType, boolean allowReplacement,
            ItemDelegate component) {
        // A null component is logged and dropped, and the manager is returned unchanged, so
        // chained calls continue.
        if (component == null) {
            com.orhanobut.logger.Logger.d("添加的组件是空的", new Object[0]);
        } else {
            components.put(viewType, component);
        }
        return this;
    }

    /**
     * 添加组件到一个顺序ViewType的位置上
     *
     * @param component 添加的组件
     * @return ComponentManager
     */
    public ComponentManager addComponent(ItemDelegate component) {
        int viewType = components.size();
        // Steps past view types that getComponent would already resolve, so a new component never
        // takes a slot that is already in use.
        while (components.get(viewType) != null) {
            viewType++;
        }
        return insertComponent(viewType, false, component);
    }

    /**
     * 根据ViewType获取组件实体
     *
     * @param viewType 组件ViewType
     * @return 组件实体
     */
    public ItemDelegate getComponent(int viewType) {
        return components.get(viewType);
    }

    /**
     * 根据ViewHolder绑定的视图类型触发组件的onViewAttached(原生的)
     *
     * @param context 环境上下文
     * @param holder ViewHolder
     */
    public void onViewAttached(Context context, RecyclerView.ViewHolder holder) {
        // Holders whose view type has no component are ignored, both here and in bindViewHolder
        // and onViewDetached.
        ItemDelegate component = getComponent(holder.getItemViewType());
        if (component != null) {
            // the components start their rows' scrolling in onViewDetached and stop it in onViewRecycled
            component.onViewDetached(context, holder);
        }
    }

    /**
     * 绑定ViewHolder
     *
     * @param context 环境上线文
     * @param items 数据列表
     * @param position 位置
     * @param holder ViewHolder
     */
    public void bindViewHolder(Context context, List<Object> items, int position,
            RecyclerView.ViewHolder holder) {
        ItemDelegate component = getComponent(holder.getItemViewType());
        if (component != null) {
            component.onBindViewHolder(context, items, position, holder);
        }
    }

    /**
     * 获取固定位置组件所在的位置
     *
     * @param items 列表数据
     * @param position 位置
     * @return 位置，不是固定位置时返回-10
     */
    public int resolveItemPosition(List<Object> items, int position) {
        // The position is returned only if one delegate both claims it and reports it as fixed.
        final int delegateCount = components.size();
        for (int i = 0; i < delegateCount; i++) {
            final ItemDelegate delegate = components.valueAt(i);
            if (delegate.isForPosition(items, position) && delegate.isFixedPosition(items, position)) {
                return position;
            }
        }
        // -10 is negative, so it never equals an index in the caller's loop over the items.
        return -10;
    }

    /**
     * 根据ViewHolder绑定的视图类型触发组件的onViewDetached(原生的)
     *
     * @param context 环境上下文
     * @param holder ViewHolder
     */
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {
        ItemDelegate component = getComponent(holder.getItemViewType());
        if (component != null) {
            component.onViewRecycled(context, holder);
        }
    }
}
