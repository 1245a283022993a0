/*
 * Shows a card with income and expenditure totals and a line chart for one of the user's accounts.
 * On bind it sizes the container to the bounds of a drawable. It then either shows a login prompt
 * or requests the account list, and the accounts of type "PDBC" fill a spinner. Choosing an
 * account requests that account's monthly rows, caches them on the AccountInfo, shows the totals
 * from the last row and feeds the chart. Clicks on the income or expend area redraw the chart from
 * that cache, and every response callback re-checks AppConfig.loggedIn before updating views.
 */
package com.melvitix.iap.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.AccountInfo;
import com.melvitix.iap.bean.IncomeExpendInfo;
import com.melvitix.iap.bean.LineChartBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.DateUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.view.LineChartView;
import com.melvitix.iap.viewholder.LineChartViewHolder;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineChartDelegate implements ItemDelegate {
	/**
	 * Puts the card in its logged-out state: the logout drawable as background, icons in place of
	 * amounts, chart and spinner hidden, and a click anywhere on the container opening
	 * LoginActivity. The context is cast to Activity at click time, so it must be one.
	 */
	private void showLogin(Context context, final LineChartViewHolder holder) {
		holder.getContainer().setBackgroundResource(R.drawable.ic_my_logout);
		holder.getIncomeIcon().setVisibility(View.VISIBLE);
		holder.getIncomeText().setVisibility(View.GONE);
		holder.getExpendIcon().setVisibility(View.VISIBLE);
		holder.getExpendText().setVisibility(View.GONE);
		holder.getLineChart().setVisibility(View.GONE);
		holder.getSpinner().setVisibility(View.GONE);
		holder.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.startActivity((Activity) context, new Intent(context, LoginActivity.class));
			}
		});
	}

	private void loadIncomeExpend(final Context context, final LineChartViewHolder holder, final AccountInfo account) {
		// Clears the chart before the request, so the previously selected account's curve is not
		// shown while this one loads.
		holder.getLineChart().setData(LineChartView.TYPE_INCOME, null);
		Map<String, String> params = new HashMap<>();
		params.put("AccountNo", account.getAcNo());
		// Request type 4 keyed by the account number. Failure logs the response and falls back to
		// showNoData. The root activity's mask dialog is passed along, so the context must be an
		// IAPRootActivity.
		ApiRequest.requestByUrl(context, "http://203.0.113.10:6080/apigate/AcountIncomeExpendSub.do", 4, params, new JsonCallback() {
			@Override
			public void execute(JSONObject response) throws JSONException {
				// Checked again inside the callback because the login state can change while the
				// request is in flight; a logged-out result ends in showLogin.
				if (AppConfig.loggedIn) {
					if (response != null && response.has("List")) {
						List<IncomeExpendInfo> list = new ArrayList<>();
						JSONArray array = response.getJSONArray("List");
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								if (obj != null) {
									IncomeExpendInfo info = new IncomeExpendInfo();
									// The label is the month number from DateUtils.getMonth plus
									// "月", so a SubDate in March gives "3月" and an empty SubDate
									// gives just "月". getString throws JSONException when the key
									// is absent, unlike the optString calls below.
									info.setMonth(TextUtils.isEmpty(obj.getString("SubDate")) ? "月" : String.valueOf(DateUtils.getMonth(obj.optString("SubDate"))) + "月");
									// Missing amounts default to "0".
									info.setExpend(obj.optString("ExPand", "0"));
									info.setIncome(obj.optString("InCome", "0"));
									list.add(info);
									// Caching the list on the account lets the income and expend
									// toggles redraw the chart later without another request.
									account.setIncomeExpendlist(list);
								}
							}
						}
						// The amounts shown come from the last row: with rows for 1月, 2月 and 3月
						// the labels show the 3月 income and expend.
						if (account.getIncomeExpendlist() != null && account.getIncomeExpendlist().size() != 0) {
							IncomeExpendInfo info = account.getIncomeExpendlist().get(account.getIncomeExpendlist().size() - 1);
							holder.getIncomeText().setText("¥ " + info.getIncome());
							holder.getExpendText().setText("¥ " + info.getExpend());
						} else {
							holder.getIncomeText().setText("¥ --");
							holder.getExpendText().setText("¥ --");
						}
						holder.getIncomeIcon().setVisibility(View.GONE);
						holder.getIncomeText().setVisibility(View.VISIBLE);
						holder.getExpendIcon().setVisibility(View.GONE);
						holder.getExpendText().setVisibility(View.VISIBLE);
						// After a load the chart always starts on the income curve, which the
						// income toggle below relies on to skip redundant redraws.
						holder.getLineChart().setData(LineChartView.TYPE_INCOME, account.getIncomeExpendlist());
						holder.getLineChart().setVisibility(View.VISIBLE);
					} else {
						showNoData(holder);
					}
				} else {
					showLogin(context, holder);
				}
			}
		}, new JsonCallback() {
			@Override
			public void execute(JSONObject response) {
				Logger.e(response.toString());
				showNoData(holder);
			}
		}, ((IAPRootActivity) context).getMaskDialog());

	}

	/**
	 * Shared fallback for empty, missing or failed data: "¥ --" placeholders, spinner hidden and
	 * chart left visible with whatever data it last received.
	 */
	private void showNoData(LineChartViewHolder holder) {
		holder.getSpinner().setVisibility(View.GONE);
		holder.getIncomeIcon().setVisibility(View.GONE);
		holder.getIncomeText().setText("¥ --");
		holder.getIncomeText().setVisibility(View.VISIBLE);
		holder.getExpendIcon().setVisibility(View.GONE);
		holder.getExpendText().setText("¥ --");
		holder.getExpendText().setVisibility(View.VISIBLE);
		holder.getLineChart().setVisibility(View.VISIBLE);
	}

	/**
	 * Requests the user's accounts (type 2, empty body, no mask dialog) and turns them into the
	 * spinner that drives loadIncomeExpend.
	 */
	private void loadAccounts(final Context context, final LineChartViewHolder holder) {
		HashMap<String, String> body = new HashMap<>();
		ApiRequest.requestByUrl(context, AppConfig.serverUrl, 2, body, new JsonCallback() {
			@Override
			public void execute(JSONObject response) throws JSONException {
				if (AppConfig.loggedIn) {
					if (response != null && response.has("List")) {
						JSONArray array = response.getJSONArray("List");
						if (array == null || array.length() == 0) {
							showNoData(holder);
						} else {
							// Adapter that centres the text of both the closed view and the
							// drop-down rows; each row layout must contain android.R.id.text1.
							ArrayAdapter<AccountInfo> spinnerAdapter = new ArrayAdapter<AccountInfo>(context, R.layout.spinner_item) {
								private View centerText(View view) {
									((TextView) view.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
									return view;
								}

								@Override
								public View getDropDownView(int position, View convertView, ViewGroup parent) {
									return centerText(super.getDropDownView(position, convertView, parent));
								}

								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									return centerText(super.getView(position, convertView, parent));
								}
							};
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// Only accounts whose BankAcType is "PDBC" are offered. If none
								// match, the spinner is shown empty, nothing gets selected and no
								// income request runs.
								if ("PDBC".equals(obj.getString("BankAcType"))) {
									AccountInfo accountInfo = new AccountInfo();
									accountInfo.setAcNo(obj.getString("AccountNo"));
									accountInfo.setBankACType(obj.getString("BankAcType"));
									spinnerAdapter.add(accountInfo);
								}
							}
							spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
							holder.getSpinner().setAdapter(spinnerAdapter);
							// The Spinner reports its initial selection of the first item through
							// this listener after the adapter is set, which is what starts the
							// first income load.
							holder.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									AccountInfo selectedAccount = (AccountInfo) parent.getAdapter().getItem(position);
									((IAPRootActivity) context).getMaskDialog().show();
									loadIncomeExpend(context, holder, selectedAccount);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
							holder.getSpinner().setVisibility(View.VISIBLE);
						}
					} else {
						showNoData(holder);
					}
				} else {
					showLogin(context, holder);
				}
			}
		}, new JsonCallback() {
			@Override
			public void execute(JSONObject response) {
				// The error view is shown only while still logged in; otherwise the card is left
				// as it is.
				if (AppConfig.loggedIn) {
					showNoData(holder);
				}
				Logger.e(response.toString());
			}
		}, null);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
		// Inflated with the parent but not attached; the RecyclerView attaches it.
		View view = LayoutInflater.from(context).inflate(R.layout.item_view_line_chart, parent, false);
		return new LineChartViewHolder(view);
	}

	@Override
	public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

	}

	@Override
	public void onBindViewHolder(final Context context, List<Object> items, int position, RecyclerView.ViewHolder h) {
		LineChartBean item = (LineChartBean) items.get(position);
		final LineChartViewHolder holder = (LineChartViewHolder) h;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the drawable's bounds are decoded, so no bitmap is allocated; its pixel size fixes
		// the container so the card keeps the same size logged in and out.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_my_logout, options);
		LinearLayout.LayoutParams layParas = new LinearLayout.LayoutParams(options.outWidth, options.outHeight);
		holder.getContainer().setLayoutParams(layParas);
		if (AppConfig.loggedIn) {
			// Undoes the background and click handler that showLogin may have left on a reused
			// holder.
			holder.getContainer().setBackgroundDrawable(null);
			holder.getContainer().setOnClickListener(null);
			holder.getLineChart().setVisibility(View.GONE);
			holder.getSpinner().setVisibility(View.GONE);
			loadAccounts(context, holder);
		} else {
			showLogin(context, holder);
		}
		holder.getIncomeLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppConfig.loggedIn) {
					// Toggles act only after accounts have loaded, that is while the spinner is
					// visible. They return early if income is already shown or no account is
					// selected.
					if (holder.getSpinner().getVisibility() == View.VISIBLE) {
						if (holder.getLineChart().getType() == LineChartView.TYPE_INCOME || holder.getSpinner().getSelectedItem() == null) {
							return;
						}
						AccountInfo incomeExpenseCurrentAccountInfo = (AccountInfo) holder.getSpinner().getSelectedItem();
						// Redraws from the list cached on the selected account by
						// loadIncomeExpend; no network request is made.
						holder.getLineChart().setData(LineChartView.TYPE_INCOME, incomeExpenseCurrentAccountInfo.getIncomeExpendlist());
					}
				} else {
					ActivityUtils.startActivity((Activity) context, new Intent(context, LoginActivity.class));
				}
			}
		});
		holder.getExpendLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppConfig.loggedIn) {
					if (holder.getSpinner().getVisibility() == View.VISIBLE) {
						// Mirror of the income toggle: it skips when the expend curve is already
						// shown and otherwise redraws from the same cached list.
						if (holder.getLineChart().getType() == LineChartView.TYPE_EXPEND || holder.getSpinner().getSelectedItem() == null) {
							return;
						}
						AccountInfo incomeExpenseCurrentAccountInfo = (AccountInfo) holder.getSpinner().getSelectedItem();
						holder.getLineChart().setData(LineChartView.TYPE_EXPEND, incomeExpenseCurrentAccountInfo.getIncomeExpendlist());
					}
				} else {
					ActivityUtils.startActivity((Activity) context, new Intent(context, LoginActivity.class));
				}
			}
		});
	}

	@Override
	public boolean isForPosition(List<Object> items, int position) {
		return items.get(position) instanceof LineChartBean;
	}

	@Override
	public void onViewDetached(Context context, RecyclerView.ViewHolder h) {

	}

	@Override
	public boolean isFixedPosition(List<Object> items, int position) {
		return true;
	}
}
