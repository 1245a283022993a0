/*
 * Backs a single-choice list of cards: each row shows a checkbox and a title built from the card's
 * mode and the last four characters of its number. Checked state is kept in checkedMap, keyed by
 * position, and is applied to the row's checkbox on every bind. Tapping a row only reports its
 * position to the listener. Check marks change only when selectItem is called, which also redraws
 * the list.
 */
package com.melvitix.iap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.Card;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CardAdapter extends BaseAdapter {

	/**
	 * Holds the row's title, checkbox and click area in the row's tag, so a recycled row skips
	 * findViewById.
	 */
	protected class ViewHolder {
		private TextView titleView;
		private CheckBox checkBox;
		private RelativeLayout container;

		public RelativeLayout getContainer() {
			return container;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public void setContainer(RelativeLayout container) {
			this.container = container;
		}

		public void setTitleView(TextView titleView) {
			this.titleView = titleView;
		}

		public TextView getTitleView() {
			return titleView;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

	}

	private List<Card> cards;
	private Context context;
	private OnCardClickListener listener;
	private int selectedPosition = -1;

	/**
	 * Keys are positions written as decimal strings, and true marks the checked row. getView adds
	 * a false entry for each position it draws that has none, so the map grows as rows are shown.
	 */
	HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();

	public CardAdapter(Context context, List<Card> cards,
			OnCardClickListener listener) {
		this.cards = cards;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Every existing entry is set to false before the given position is marked, so at most one
	 * entry is true. For example, with entries "0" and "1", selectItem(2) leaves "0"=false,
	 * "1"=false and "2"=true.
	 */
	public void selectItem(int position) {
		Set<String> keys = checkedMap.keySet();
		for (String key : keys) {
			checkedMap.put(key, false);
		}

		checkedMap.put(String.valueOf(position), true);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.single_choice_checkbox_item, null);
			holder.setTitleView((TextView) convertView
					.findViewById(R.id.tv_acno));
			holder.setContainer((RelativeLayout) convertView
					.findViewById(R.id.rl_choice));
			holder.setCheckBox((CheckBox) convertView
					.findViewById(R.id.checkbox));
			holder.getCheckBox().setChecked(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set again on every bind because a recycled row must report its new
		// position, not the one it was first built for.
		holder.getContainer().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCardSelected(position);
			}
		});

		// The checkbox is set in both cases because a recycled row may still show the previous
		// row's state. A position with no map entry counts as unchecked.
		boolean bChecked = false;
		if (checkedMap.get(String.valueOf(position)) != null) {
			bChecked = checkedMap.get(String.valueOf(position));
		} else {
			checkedMap.put(String.valueOf(position), false);
		}
		if(bChecked) {
			holder.getCheckBox().setChecked(true);
		} else {
			holder.getCheckBox().setChecked(false);
		}

		Card bean = cards.get(position);
		StringBuilder builder = new StringBuilder();
		// Card mode "0" picks the first label and any other mode picks the second. The last four
		// characters of the card number follow in parentheses. This needs a non-null mode and a
		// card number of at least four characters, or the call throws.
		builder.append(bean.getCardMode().equals("0") ? "惠付虚拟卡" : "惠付卡")
				.append("(")
				.append(bean.getCardNo().substring(bean.getCardNo().length() - 4, bean.getCardNo().length()))
				.append(")");
		holder.getTitleView().setText(builder.toString());
		return convertView;
	}

	public interface OnCardClickListener {
		void onCardSelected(int position);
	}

}
