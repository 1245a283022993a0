/*
 * Shows the signed-in user's cards in two lists, physical and virtual, and lets the user act on
 * each card. loadCardList posts request "1012" and sorts the returned QuickList by card type into
 * the two list fields. It then calls renderCardViews, which clears both containers and inflates
 * one item per card, with buttons for report loss, unhang, unbind, remove or raise limit. Unbind
 * asks for the payment password and posts "1034"; remove posts "1023"; each reloads the list on
 * success. initData must run first because it assigns the layouts and lists that every later step
 * uses.
 */
package com.melvitix.iap.ui.cardmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.plugins.CPJump;
import com.melvitix.iap.bean.Card;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.auth.AuthAdvancedLevelActivity;
import com.melvitix.iap.ui.cardservice.CardGuaShiActivity;
import com.melvitix.iap.ui.cardservice.CardJieGuaActivity;
import com.melvitix.iap.ui.cardservice.CardXuniApplyActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PinDialog;
import com.melvitix.iap.util.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡管家
 */
public class CardManagerActivity extends IAPRootActivity implements View.OnClickListener
{

    /**
     * Containers that renderCardViews empties and refills with one inflated item per card;
     * physical cards go in the first, virtual cards in the second.
     */
    private LinearLayout physicalCardsLayout;
    private LinearLayout virtualCardsLayout;
    /**
     * Filled by loadCardList from the server response and read by renderCardViews and by the apply
     * check in onClick; cleared before each refill so a reload never duplicates entries.
     */
    private ArrayList<Card> physicalCards;
    private ArrayList<Card> virtualCards;
    /**
     * Kept in a field so the unbind success and failure callbacks and onDestroy can dismiss it; it
     * is set to null after dismissal so a second dismiss is skipped.
     */
    private PinDialog pinDialog;
    private LinearLayout applyLayout;
    private LinearLayout bindLayout;
    /**
     * Created along with the activity, so runnables posted here run on that thread's looper. It
     * moves rendering onto that thread and schedules the post-unbind auto-reload, and its queue is
     * cleared in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected boolean skipEnterAnimation()
    {
        return false;
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_cardmanager;
    }

    @Override
    protected void initTitleBar()
    {
        getTitleBar().initDefault();
        // Routes the title bar's left icon clicks to this class's onClick.
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("卡管家");
    }

    @Override
    protected void initData()
    {
        // Views must be looked up and the lists created before loadCardList, because its callback
        // and renderCardViews use the layouts without null checks.
        physicalCardsLayout = (LinearLayout) findViewById(R.id.ll_shiti);
        virtualCardsLayout = (LinearLayout) findViewById(R.id.ll_xuni);
        applyLayout = (LinearLayout) findViewById(R.id.apply_ll);
        bindLayout = (LinearLayout) findViewById(R.id.bind_ll);
        applyLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        physicalCards = new ArrayList<Card>();
        virtualCards = new ArrayList<Card>();
        // onResume also calls loadCardList, and it runs after this and again on each return to the
        // screen.
        loadCardList();
    }

    @Override
    public void onClick(View v)
    {
        // Handles the apply and bind rows, the title-bar back icon, and taps on any card's rl_card
        // area; for a card tap the Card comes from the view tag set in renderCardViews.
        switch (v.getId())
        {
        case R.id.apply_ll:
            // Only one virtual card is allowed: if the last loaded list holds any virtual card, a
            // message is shown instead of the apply screen. With an empty list, or before the
            // first response arrives, the apply screen opens.
            if (virtualCards != null && virtualCards.size() > 0)
            {
                DialogUtils.showMessage(getRootActivity(), "您只能申领一张中银通虚拟卡");
            }
            else
            {
                Intent applyIntent = new Intent(this, CardXuniApplyActivity.class);
                startPageActivity(applyIntent);
            }
            break;
        case R.id.bind_ll:

            // isFastDoubleClick keeps a rapid double tap from opening the binding web app twice.
            if (!CommonUtils.isFastDoubleClick())
            {
                CPJump.askWebAppInfo(this, "CardBinding");
            }

            break;
        case R.id.iv_left:
            finishWithAnimation();
            break;
        case R.id.rl_card:
            // Both physical and virtual items tag their rl_card with their Card, so this cast
            // receives the tapped card.
            Card card = (Card) v.getTag();
            openCardDetail(card);
            break;
        }

    }

    /**
     * Passes the card as a Gson JSON string under the "card" key, which the receiving screen must
     * parse with the same key; openCardDetail and openReportLossActivity use the same pattern.
     */
    private void openUnhangActivity(Card card)
    {
        Gson gson = new Gson();
        Intent intent = new Intent(getRootActivity(), CardJieGuaActivity.class);
        intent.putExtra("card", gson.toJson(card));
        ActivityUtils.startActivity(getRootActivity(), intent);
    }

    // 解绑卡
    private void unbindCard(final Card card)
    {
        // The request is sent only from confirm, after the user enters the payment password, and
        // it carries the user ID, the card number and that PIN. cancel leaves all state unchanged.
        pinDialog = new PinDialog(this, new PinDialog.PasswordCallback()
        {

            @Override
            public void confirm(String password)
            {
                Map<String, String> paraMap = new HashMap<String, String>();
                paraMap.put("UserId", UserManager.getInstance().getUser().getUserId());
                paraMap.put("CardNo", card.getCardNo());
                paraMap.put("PayPin", password);
                maskDialog.show();
                ApiRequest.postRequest(CardManagerActivity.this, "1034", 0, paraMap, new JsonCallback()
                {

                    @Override
                    public void execute(JSONObject response)
                    {
                        // On success a one-button alert reports the unbind. The list is reloaded
                        // either when the user taps OK or after 3000 ms, whichever comes first.
                        final AlertView mAlertView = new AlertView("提示", "解绑成功", null, new String[] { "确定" }, null, CardManagerActivity.this, AlertView.Style.Alert,
                                new OnItemClickListener()
                                {

                                    @Override
                                    public void onItemClick(Object o, int position)
                                    {
                                        if (handler != null)
                                        {
                                            // Removing pending callbacks cancels the 3-second
                                            // auto-reload, so tapping OK leads to a single reload.
                                            // Passing null clears every pending runnable on this
                                            // handler, including a queued render.
                                            handler.removeCallbacksAndMessages(null);
                                        }
                                        loadCardList();
                                    }
                                });
                        mAlertView.show();

                        if (handler != null)
                        {
                            // Example: the user ignores the alert, so after 3000 ms this runnable
                            // dismisses it and reloads. If OK was tapped first, this runnable was
                            // already removed and never runs.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (mAlertView != null)
                                    {
                                        mAlertView.dismiss();
                                    }
                                    loadCardList();
                                }
                            }, 3000);
                        }

                        // Success and failure both dismiss and clear the PIN dialog, so a later
                        // unbind builds a fresh one.
                        if (pinDialog != null)
                        {
                            pinDialog.dismiss();
                            pinDialog = null;
                        }
                    }
                }, new JsonCallback()
                {

                    @Override
                    public void execute(JSONObject response)
                    {
                        // On failure the server's message under ApiRequest.respMsgKey is shown,
                        // and the list is not reloaded.
                        String respMsg = JsonUtils.getString(response, ApiRequest.respMsgKey);
                        DialogUtils.showMessage(CardManagerActivity.this, respMsg);
                        if (pinDialog != null)
                        {
                            pinDialog.dismiss();
                            pinDialog = null;
                        }
                    }
                }, maskDialog);
            }

            @Override
            public void cancel()
            {

            }
        });
        pinDialog.setTitle("确认解绑");
        pinDialog.setMessage(Html.fromHtml("请输入<b><tt>支付密码</b></tt>"));
        pinDialog.setPasswordType(1);
        pinDialog.show();
    }

    private void removeCard(final Card card)
    {
        // Posts request "1023" with the user ID and card number and no PIN. On success the list is
        // reloaded; no failure callback is passed. Reached from the "二维码支付卡" button on a card.
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("UserId", UserManager.getInstance().getUser().getUserId());
        paraMap.put("CardNo", card.getCardNo());
        maskDialog.show();
        ApiRequest.postRequest(this, "1023", 0, paraMap, new JsonCallback()
        {

            @Override
            public void execute(JSONObject response)
            {
                loadCardList();
            }
        }, null, maskDialog);
    }

    private void loadCardList()
    {
        // Asks for the user's cards with an empty Entrance value; the QuickList array in the
        // response is turned into Card objects by Gson.
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("UserId", UserManager.getInstance().getUser().getUserId());
        paraMap.put("Entrance", "");
        maskDialog.show();
        ApiRequest.postRequest(this, "1012", 0, paraMap, new JsonCallback()
        {

            @Override
            public void execute(JSONObject response)
            {
                JSONArray array = JsonUtils.getJsonArray(response, "QuickList");
                // The anonymous TypeToken subclass keeps the List<Card> element type at runtime so
                // that Gson builds Card objects.
                List<Card> cardList = new Gson().fromJson(array.toString(), new TypeToken<List<Card>>()
                {
                }.getType());
                // Both lists are cleared before refilling, so each reload replaces the previous
                // result instead of appending to it.
                if (CardManagerActivity.this.virtualCards != null)
                {
                    CardManagerActivity.this.virtualCards.clear();
                }
                if (CardManagerActivity.this.physicalCards != null)
                {
                    CardManagerActivity.this.physicalCards.clear();
                }
                // CardType "0" goes to the physical list and "1" to the virtual list; cards whose
                // type is null or any other value appear in neither. PaySequence does not change
                // the target list, since both of its branches add the card to the same list.
                for (final Card card : cardList)
                {

                    // ----------------判断卡的类型（实体卡0，虚拟卡1）--------------------
                    if (card.getCardType() != null)
                    {
                        if (card.getCardType().equals("0"))
                        {
                            if (card.getPaySequence() != null && card.getPaySequence().equals("1"))
                            {
                                physicalCards.add(card);
                            }
                            else
                            {
                                physicalCards.add(card);
                            }
                        }
                        else if (card.getCardType().equals("1"))
                        {
                            if (card.getPaySequence() != null && card.getPaySequence().equals("1"))
                            {
                                virtualCards.add(card);
                            }
                            else
                            {
                                virtualCards.add(card);
                            }
                        }
                    }
                }
                // Runs only after both lists are filled, so the render sees the complete new
                // result.
                renderCardViews();
            }
        }, null, maskDialog);
    }

    private void openCardDetail(Card card)
    {
        Gson gson = new Gson();
        Intent intent = new Intent(getRootActivity(), CardDetailActivity.class);
        intent.putExtra("card", gson.toJson(card));
        ActivityUtils.startActivity(getRootActivity(), intent);
    }

    private void openReportLossActivity(Card card)
    {
        Gson gson = new Gson();
        Intent intent = new Intent(getRootActivity(), CardGuaShiActivity.class);
        intent.putExtra("card", gson.toJson(card));
        ActivityUtils.startActivity(getRootActivity(), intent);
    }

    private void renderCardViews()
    {
        // Posted through the handler so that view work runs on the handler's thread, whichever
        // thread delivers the request callback.
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                // Old items are removed first, so each render rebuilds every row from the current
                // lists.
                physicalCardsLayout.removeAllViews();
                virtualCardsLayout.removeAllViews();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // Card height keeps the blue_bg aspect ratio at screen width minus 10 px. Example:
                // a 1080 px screen gives width 1070, and a 600×380 bitmap gives height
                // 1070*380/600 = 677 with integer division. The default badge is then 338×338.
                int width = wm.getDefaultDisplay().getWidth() - 10;

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_bg);
                int cardWidth = bitmap.getWidth();
                int height = width * bitmap.getHeight() / cardWidth;

                // One LayoutParams instance is shared by every card's rl_card and another by every
                // default icon, so changing either one changes all items. The icon params pin the
                // icon to the top-right corner.
                RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                RelativeLayout.LayoutParams defaultLayoutParams = new RelativeLayout.LayoutParams(height / 2, height / 2);
                defaultLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                defaultLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                for (int i = 0; i < physicalCards.size(); i++)
                {
                    final Card card = physicalCards.get(i);
                    RelativeLayout layout = (RelativeLayout) View.inflate(CardManagerActivity.this, R.layout.item_cardmanager, null);
                    TextView cardName = (TextView) layout.findViewById(R.id.tv_cardname);
                    TextView cardNo = (TextView) layout.findViewById(R.id.tv_cardno);
                    TextView tvLeft = (TextView) layout.findViewById(R.id.tv1);
                    TextView tvMiddle = (TextView) layout.findViewById(R.id.tv2);
                    TextView tvRight = (TextView) layout.findViewById(R.id.tv3);
                    ImageView defaultIcon = (ImageView) layout.findViewById(R.id.iv_default);
                    RelativeLayout rlCard = (RelativeLayout) layout.findViewById(R.id.rl_card);
                    rlCard.setLayoutParams(cardLayoutParams);
                    rlCard.setBackgroundResource(R.drawable.blue_bg);
                    // Physical cards show getEncryptCardNo as received; virtual cards instead mask
                    // and space-format the raw card number.
                    cardNo.setText(card.getEncryptCardNo());
                    cardName.setText("中银通卡");
                    defaultIcon.setLayoutParams(defaultLayoutParams);
                    rlCard.setTag(card);
                    tvLeft.setTag(card);
                    tvMiddle.setTag(card);
                    tvRight.setTag(card);
                    rlCard.setOnClickListener(CardManagerActivity.this);

                    // CardMode "0" gets three actions: report loss or unhang on the left, unbind
                    // in the middle and remove on the right. Any other mode, including null, gets
                    // unbind on the left and remove in the middle, with the right slot invisible.
                    if (card.getCardMode() != null && card.getCardMode().equals("0"))
                    {
                        // Requires a non-null card state. State "1" offers unhang through
                        // CardJieGuaActivity; any other value offers report loss through
                        // CardGuaShiActivity.
                        if (card.getCardState().equals("1"))
                        {
                            tvLeft.setText("解挂");
                            tvLeft.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    openUnhangActivity(card);
                                }
                            });
                        }
                        else
                        {
                            tvLeft.setText("挂失");
                            tvLeft.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    openReportLossActivity(card);
                                }
                            });
                        }
                        tvMiddle.setText("解绑");
                        tvRight.setText("二维码支付卡");
                        tvRight.setVisibility(View.VISIBLE);
                        // For PaySequence "1" the default badge is shown and the remove action is
                        // hidden for this card.
                        if (card.getPaySequence() != null && card.getPaySequence().equals("1"))
                        {
                            defaultIcon.setVisibility(View.VISIBLE);
                            tvRight.setVisibility(View.GONE);
                        }
                        tvMiddle.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                unbindCard(card);
                            }
                        });

                        tvRight.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                removeCard(card);
                            }
                        });
                    }
                    else
                    {
                        // INVISIBLE rather than GONE keeps the right slot's space, so the left and
                        // middle buttons stay in place.
                        tvRight.setVisibility(View.INVISIBLE);
                        tvLeft.setText("解绑");
                        tvMiddle.setText("二维码支付卡");
                        // Same PaySequence rule as above, but here the remove action sits in the
                        // middle slot, so the middle slot is the one hidden.
                        if (card.getPaySequence() != null && card.getPaySequence().equals("1"))
                        {
                            defaultIcon.setVisibility(View.VISIBLE);
                            tvMiddle.setVisibility(View.GONE);
                        }
                        tvLeft.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                unbindCard(card);
                            }
                        });

                        tvMiddle.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                removeCard(card);
                            }
                        });
                    }

                    physicalCardsLayout.addView(layout);
                }
                // Virtual items use the red background and have no unbind action. The middle
                // button removes the card, unless PaySequence rules replace it with raise limit.
                for (int i = 0; i < virtualCards.size(); i++)
                {
                    final Card card = virtualCards.get(i);
                    RelativeLayout layout = (RelativeLayout) View.inflate(CardManagerActivity.this, R.layout.item_cardmanager, null);
                    TextView cardName = (TextView) layout.findViewById(R.id.tv_cardname);
                    TextView cardNo = (TextView) layout.findViewById(R.id.tv_cardno);
                    TextView tvLeft = (TextView) layout.findViewById(R.id.tv1);
                    TextView tvMiddle = (TextView) layout.findViewById(R.id.tv2);
                    TextView tvRight = (TextView) layout.findViewById(R.id.tv3);

                    ImageView defaultIcon = (ImageView) layout.findViewById(R.id.iv_default);
                    RelativeLayout rlCard = (RelativeLayout) layout.findViewById(R.id.rl_card);
                    rlCard.setLayoutParams(cardLayoutParams);
                    rlCard.setBackgroundResource(R.drawable.red_bg);
                    cardName.setText("虚拟卡");
                    defaultIcon.setLayoutParams(defaultLayoutParams);
                    String sourceNo = card.getCardNo();
                    // The raw card number is masked by maskSensitive, then spaced for display.
                    cardNo.setText(CommonUtils.formatWithSpaces(CommonUtils.maskSensitive(sourceNo)));
                    tvLeft.setTag(card);
                    tvMiddle.setTag(card);
                    rlCard.setTag(card);
                    // Same state rule as for physical cards; the state must be non-null.
                    if (card.getCardState().equals("1"))
                    {
                        tvLeft.setText("解挂");
                        tvLeft.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                openUnhangActivity(card);
                            }
                        });
                    }
                    else
                    {
                        tvLeft.setText("挂失");
                        tvLeft.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                openReportLossActivity(card);
                            }
                        });
                    }
                    tvMiddle.setText("二维码支付卡");
                    tvMiddle.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            removeCard(card);
                        }
                    });
                    // For PaySequence "1" the badge is shown. The middle button becomes "提高额度",
                    // opening AuthAdvancedLevelActivity, unless the user type is "2", in which
                    // case it is hidden. Either way this card has no remove action.
                    if (card.getPaySequence() != null && card.getPaySequence().equals("1"))
                    {
                        defaultIcon.setVisibility(View.VISIBLE);
                        if (!"2".equals(UserManager.getInstance().getUser().getUserType()))
                        {
                            tvMiddle.setText("提高额度");
                            tvMiddle.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(CardManagerActivity.this, AuthAdvancedLevelActivity.class);
                                    getRootActivity().startActivity(intent);
                                }
                            });
                        }
                        else
                        {
                            tvMiddle.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // Otherwise the right slot shows raise limit for users whose type is not
                        // "2". For type "2" the right slot keeps the layout's default visibility
                        // and gets no listener.
                        if (!"2".equals(UserManager.getInstance().getUser().getUserType()))
                        {
                            tvRight.setVisibility(View.VISIBLE);
                            tvRight.setText("提高额度");
                            tvRight.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(CardManagerActivity.this, AuthAdvancedLevelActivity.class);
                                    getRootActivity().startActivity(intent);

                                }
                            });
                        }
                    }
                    // A tap on the card area goes to onClick's rl_card case, which opens
                    // CardDetailActivity.
                    rlCard.setOnClickListener(CardManagerActivity.this);
                    virtualCardsLayout.addView(layout);
                }

            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the handler stops a queued render or the 3-second post-unbind reload from
        // touching this activity after destruction. Dismissing the PIN dialog keeps it from
        // outliving the activity.
        handler.removeCallbacksAndMessages(null);
        if (pinDialog != null)
        {
            pinDialog.dismiss();
            pinDialog = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads each time the screen returns to the foreground, for example after the
        // loss-report, unhang, apply or binding screens, so their results show.
        loadCardList();
    }

}
