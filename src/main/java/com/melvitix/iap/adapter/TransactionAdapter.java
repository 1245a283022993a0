/*
 * Lists payment transactions, one row each, showing the payment time, the amount and a fixed
 * label. Rows are recycled through a ViewHolder kept in the row's tag. The list is read directly
 * on every call, so getCount and getView reflect its current contents.
 */
package com.melvitix.iap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.gieseckedevrient.android.hceclient.CPSPaymentTransaction;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionAdapter extends BaseAdapter {

	/**
	 * Holds the row's three TextViews so recycled rows skip findViewById.
	 */
	protected class ViewHolder {
		private TextView dateView;
		private TextView nameView;
		private TextView priceView;

		public TextView getDateView() {
			return dateView;
		}

		public void setDateView(TextView dateView) {
			this.dateView = dateView;
		}

		public TextView getNameView() {
			return nameView;
		}

		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}

		public TextView getPriceView() {
			return priceView;
		}

		public void setPriceView(TextView priceView) {
			this.priceView = priceView;
		}

	}

	/**
	 * The list is held by reference, so changes made by the caller show up after
	 * notifyDataSetChanged.
	 */
	private List<CPSPaymentTransaction> transactions;
	private Context context;

	public TransactionAdapter(Context context,
			List<CPSPaymentTransaction> transactions) {
		this.transactions = transactions;
		this.context = context;
	}

	@Override
	public int getCount() {
		return transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return transactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_transaction_history, null);
			holder.setDateView((TextView) convertView
					.findViewById(R.id.date_tv));
			holder.setNameView((TextView) convertView
					.findViewById(R.id.name_tv));
			holder.setPriceView((TextView) convertView
					.findViewById(R.id.price_tv));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CPSPaymentTransaction bean = transactions.get(position);
		Date date = bean.getPaymentDateTime();
		// When there is no date, the date view is cleared.
		if (date != null) {
			// A new formatter is created for each bind because SimpleDateFormat is not
			// thread-safe. The pattern has minute precision and uses the device's default time
			// zone.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			holder.getDateView().setText(formatter.format(date));
		} else {
			holder.getDateView().setText("");
		}

		BigDecimal amount = bean.getPaymentAmount();
		// The amount must not be null. BigDecimal.toString keeps the value's scale, so 12.50 is
		// shown as 12.50.
		holder.getPriceView().setText(amount.toString());
		// Every row gets the same fixed label, whatever the transaction.
		holder.getNameView().setText("消费");

		return convertView;
	}

}
