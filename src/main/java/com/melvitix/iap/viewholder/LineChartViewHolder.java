/*
 * Row holder for a chart row: the constructor looks up a container, an income group, an expend
 * group, a LineChartView and a Spinner once, keeping them private behind getters so binding code
 * reuses the same references on each rebind.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.view.LineChartView;

/**
 * 折线图布局
 * 
 */
public class LineChartViewHolder extends RecyclerView.ViewHolder {

	private LinearLayout container;

	/**
	 * Income and expend each pair a layout, an icon and a text, found by matching ll_, iv_ and tv_
	 * ids.
	 */
	private LinearLayout incomeLayout;
	private ImageView incomeIcon;
	private TextView incomeText;
	private LinearLayout expendLayout;
	private ImageView expendIcon;
	private TextView expendText;

	private LineChartView lineChart;

	private Spinner spinner;

	/**
	 * The view passed in must hold every id used here; a missing id leaves its field null, and a
	 * view of another type fails its cast.
	 */
	public LineChartViewHolder(View view) {
		super(view);
		container = (LinearLayout) view.findViewById(R.id.ll_container);
		incomeLayout = (LinearLayout) view.findViewById(R.id.ll_income);
		expendLayout = (LinearLayout) view.findViewById(R.id.ll_expend);
		incomeIcon = (ImageView) view.findViewById(R.id.iv_income);
		expendIcon = (ImageView) view.findViewById(R.id.iv_expend);
		incomeText = (TextView) view.findViewById(R.id.tv_income);
		expendText = (TextView) view.findViewById(R.id.tv_expend);
		lineChart = (LineChartView) view.findViewById(R.id.linechart);
		spinner = (Spinner) view.findViewById(R.id.spinner);

	}

	/**
	 * Each getter returns the reference cached at construction.
	 */
	public LinearLayout getContainer() {
		return container;
	}

	public LinearLayout getIncomeLayout() {
		return incomeLayout;
	}

	public ImageView getIncomeIcon() {
		return incomeIcon;
	}

	public TextView getIncomeText() {
		return incomeText;
	}

	public LinearLayout getExpendLayout() {
		return expendLayout;
	}

	public ImageView getExpendIcon() {
		return expendIcon;
	}

	public TextView getExpendText() {
		return expendText;
	}

	public Spinner getSpinner() {
		return spinner;
	}

	public LineChartView getLineChart() {
		return lineChart;
	}
}
