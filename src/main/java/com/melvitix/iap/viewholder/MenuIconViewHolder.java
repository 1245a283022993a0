/*
 * Row holder caching the menu_gridview NOScrollGridView in the public field menuGrid, looked up
 * once at construction.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zyt.mobile.R;

import com.melvitix.iap.view.NOScrollGridView;

/**
 * 菜单图标网格布局
 *
 */
public class MenuIconViewHolder extends RecyclerView.ViewHolder {

	public NOScrollGridView menuGrid;

	public MenuIconViewHolder(View view) {
		super(view);
		menuGrid = (NOScrollGridView) view.findViewById(R.id.menu_gridview);

	}
}
