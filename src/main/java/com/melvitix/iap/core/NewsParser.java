/*
 * Turns server JSON text into the app's model beans: a guide response into a Navigator, an update
 * object into UpdateInfo, and a feed page into a PagerPacket with optional side buttons and parsed
 * content items. A link value that does not contain "://" is treated as relative and prefixed with
 * the response's BaseUrl, through fillUrls for the shared BaseBean links and inline for image
 * links. Feed content entries go one at a time to a LayerParserRegistry, together with a BaseInfo
 * that carries the page's BaseUrl. Malformed JSON is logged rather than thrown.
 */
package com.melvitix.iap.core;

import android.text.TextUtils;

import com.melvitix.iap.core.bean.BaseBean;
import com.melvitix.iap.core.bean.BaseInfo;
import com.melvitix.iap.core.bean.LeftMenuBean;
import com.melvitix.iap.core.bean.MenuItemBean;
import com.melvitix.iap.core.bean.Navigator;
import com.melvitix.iap.core.bean.PagerPacket;
import com.melvitix.iap.core.bean.RightMenuBean;
import com.melvitix.iap.core.bean.Tabs;
import com.melvitix.iap.core.bean.UpdateInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息流解析Parser
 *
 * @see PagerPacket
 */
public class NewsParser {

    /**
     * Returns null only when response is null or empty. Otherwise it returns a Navigator filled up
     * to the point where a JSONException stopped parsing, so text that is not JSON at all gives a
     * Navigator with nothing set.
     */
    public static Navigator parseNavigator(String response) {
        Navigator newsGuide = null;
        if (!TextUtils.isEmpty(response)) {
            newsGuide = new Navigator();
            try {
                JSONObject obj = new JSONObject(response);
                newsGuide.setAppName(obj.optString("AppName"));
                // BaseUrl must be stored before the image and tab links below, because each
                // relative link is built from newsGuide.getBaseUrl(). optString gives "" for a
                // missing key, so relative links then stay unprefixed.
                newsGuide.setBaseUrl(obj.optString("BaseUrl"));
                // 启动图
                if (obj.has("SplashImgUrl")) {
                    // A value counts as absolute when it contains "://" anywhere. Otherwise it is
                    // joined to BaseUrl by plain concatenation with no separator added, e.g.
                    // BaseUrl "a/" and "s.png" give "a/s.png", but BaseUrl "a" gives "as.png".
                    if (obj.optString("SplashImgUrl").contains("://")) {
                        newsGuide.setSplashImgUrl(obj.optString("SplashImgUrl"));
                    } else {
                        newsGuide.setSplashImgUrl(newsGuide.getBaseUrl()
                                + obj.optString("SplashImgUrl"));
                    }
                }
                //登录页
                if (obj.has("LoginBgImg")) {
                    if (obj.optString("LoginBgImg").contains("://")) {
                        newsGuide.setLoginBgImg(obj.optString("LoginBgImg"));
                    } else {
                        newsGuide.setLoginBgImg(newsGuide.getBaseUrl()
                                + obj.optString("LoginBgImg"));
                    }

                }
                //tab
                if (obj.has("Tabs")) {
                    ArrayList<Tabs> tabslist = new ArrayList<>();
                    JSONArray array = obj.optJSONArray("Tabs");
                    // The null check in the loop condition makes a Tabs value that is not an array
                    // yield an empty list. Entries that are not objects are skipped, so the list
                    // can be shorter than the array.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject tabsobj = array.optJSONObject(i);
                        if (tabsobj != null) {
                            Tabs tabs = new Tabs();
                            // Feed and image links are set only when their key is present and stay
                            // null otherwise, while Title, LayoutTitle and Tag below always get a
                            // value, "" when missing.
                            if (tabsobj.has("FeedUrl")) {
                                if (tabsobj.optString("FeedUrl").contains("://")) {
                                    tabs.setFeedUrl(tabsobj.optString("FeedUrl"));
                                } else {
                                    tabs.setFeedUrl(newsGuide.getBaseUrl()
                                            + tabsobj.optString("FeedUrl"));
                                }
                            }
                            if (tabsobj.has("ImageUrl")) {
                                if (tabsobj.optString("ImageUrl").contains("://")) {
                                    tabs.setImageUrl(tabsobj.optString("ImageUrl"));
                                } else {
                                    tabs.setImageUrl(newsGuide.getBaseUrl()
                                            + tabsobj.optString("ImageUrl"));
                                }
                            }

                            if (tabsobj.has("SelectedImageUrl")) {
                                if (tabsobj.optString("SelectedImageUrl").contains(
                                        "://")) {
                                    tabs.setSelectedImageUrl(tabsobj
                                            .optString("SelectedImageUrl"));
                                } else {
                                    tabs.setSelectedImageUrl(newsGuide.getBaseUrl()
                                            + tabsobj.optString("SelectedImageUrl"));
                                }

                            }
                            tabs.setTitle(tabsobj.optString("Title"));
                            tabs.setLayoutTitle(tabsobj.optString("LayoutTitle"));
                            tabs.setTag(tabsobj.optString("Tag"));
                            tabslist.add(tabs);
                        }
                    }
                    // The list is stored whenever the Tabs key exists, even when empty, so
                    // Navigator.hasTabs is false both for a missing and for an empty tab array.
                    newsGuide.setTabs(tabslist);
                }

            } catch (JSONException e) {
                com.orhanobut.logger.Logger.e("报文解析失败", e);
            }
        }
        return newsGuide;
    }

    /**
     * Returns null for a null object. Otherwise each field is copied only when its key exists, so
     * absent keys leave the field null rather than "". Values are copied as raw strings, without
     * BaseUrl prefixing.
     */
    public static UpdateInfo parseUpdateInfo(JSONObject updateJson) {

        UpdateInfo updateInfo = null;
        if (updateJson != null) {
            updateInfo = new UpdateInfo();

            if (updateJson.has("ClientVersionId")) {
                updateInfo.setVersionId(updateJson.optString("ClientVersionId"));
            }

            if (updateJson.has("ClientVersionName")) {
                updateInfo.setVersionName(updateJson.optString("ClientVersionName"));

            }
            if (updateJson.has("ClientVersionURL")) {
                updateInfo.setVersionUrl(updateJson.optString("ClientVersionURL"));
            }

            if (updateJson.has("ForceUpdate")) {
                updateInfo.setForceUpdate(updateJson.optString("ForceUpdate"));
            }

            if (updateJson.has("HintMessage")) {
                updateInfo.setHintMessage(updateJson.optString("HintMessage"));
            }

            if (updateJson.has("ClientUpdate")) {
                updateInfo.setClientUpdate(updateJson.optString("ClientUpdate"));
            }
        }
        return updateInfo;
    }

    /**
     * Url is copied as given, while FeedUrl, AppUrl and ExtUrl are resolved against base with the
     * same "://" rule as above. obj and base must be non-null. A link whose key is absent keeps
     * whatever value model already had.
     */
    public static void fillUrls(BaseBean model, JSONObject obj, BaseInfo base) {
        if (obj.has("Url"))
            model.setUrl(obj.optString("Url"));
        if (obj.has("FeedUrl")) {
            if (obj.optString("FeedUrl").contains("://")) {
                model.setFeedUrl(obj.optString("FeedUrl"));
            } else {
                model.setFeedUrl(base.getBaseUrl() + obj.optString("FeedUrl"));
            }
        }
        if (obj.has("AppUrl")) {
            if (obj.optString("AppUrl").contains("://")) {
                model.setAppUrl(obj.optString("AppUrl"));
            } else {
                model.setAppUrl(base.getBaseUrl() + obj.optString("AppUrl"));
            }
        }
        if (obj.has("ExtUrl")) {
            if (obj.optString("ExtUrl").contains("://")) {
                model.setExtUrl(obj.optString("ExtUrl"));
            } else {
                model.setExtUrl(base.getBaseUrl() + obj.optString("ExtUrl"));
            }
        }
    }

    /**
     * Always returns a PagerPacket, never null. An empty response gives one with every field null,
     * and an exception during parsing is logged and leaves only the fields set before it.
     */
    public static PagerPacket parsePagerPacket(String response) {
        PagerPacket packet = new PagerPacket();
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject packetobj = new JSONObject(response);
                packet.setBaseUrl(packetobj.optString("BaseUrl"));
                packet.setNextPageUrl(packetobj.optString("NextPageUrl"));
                // base carries the page BaseUrl to fillUrls and to each content parser, so it is
                // created after BaseUrl has been read.
                BaseInfo base = new BaseInfo();
                base.setBaseUrl(packet.getBaseUrl());
                if (packetobj.has("LeftButton")) {
                    LeftMenuBean leftButton = new LeftMenuBean();
                    // If LeftButton is not a JSON object, leftobj is null and fillUrls throws. The
                    // outer catch logs this, and neither a left button nor contents are set.
                    JSONObject leftobj = packetobj.optJSONObject("LeftButton");
                    fillUrls(leftButton, leftobj, base);
                    // ImageUrl is resolved even when absent: optString gives "", which lacks
                    // "://", so the image becomes BaseUrl itself, e.g. BaseUrl "a/" yields
                    // imageUrl "a/".
                    if (leftobj.optString("ImageUrl").contains("://")) {
                        leftButton.setImageUrl(leftobj.optString("ImageUrl"));
                    } else {
                        leftButton.setImageUrl(packet.getBaseUrl()
                                + leftobj.optString("ImageUrl"));
                    }
                    // Title is set only when present, so MenuBean.hasTitle stays false for a
                    // button without one.
                    if (leftobj.has("Title")) {
                        leftButton.setTitle(leftobj.optString("Title"));
                    }
                    // With a List the button holds MenuItemBean entries. Without one, the else
                    // branch sets a single Url for the button itself.
                    if (leftobj.has("List")) {
                        ArrayList<MenuItemBean> list = new ArrayList<>();
                        JSONArray leftlistarray = leftobj.optJSONArray("List");
                        for (int i = 0; leftlistarray != null && i < leftlistarray.length(); i++) {
                            JSONObject listobj = leftlistarray.optJSONObject(i);
                            if (listobj != null) {
                                MenuItemBean bean = new MenuItemBean();
                                fillUrls(bean, listobj, base);
                                bean.setTitle(listobj.optString("Title"));
                                if (listobj.optString("ImageUrl").contains("://")) {
                                    bean.setImageUrl(listobj.optString("ImageUrl"));
                                } else {
                                    bean.setImageUrl(packet.getBaseUrl()
                                            + listobj.optString("ImageUrl"));
                                }
                                // This replaces the Url that fillUrls may have set, so an item
                                // without a Url key ends up with "" rather than null.
                                bean.setUrl(listobj.optString("Url"));
                                list.add(bean);
                            }
                        }
                        // An empty or unusable List array still stores an empty list, which
                        // MenuBean.hasItems reports as false.
                        leftButton.setItems(list);
                    } else {
                        if (leftobj.optString("ImageUrl").contains("://")) {
                            leftButton.setImageUrl(leftobj.optString("ImageUrl"));
                        } else {
                            leftButton.setImageUrl(packet.getBaseUrl()
                                    + leftobj.optString("ImageUrl"));
                        }
                        // Like the item Url, this replaces the value from fillUrls and turns a
                        // missing Url into "".
                        leftButton.setUrl(leftobj.optString("Url"));
                        if (leftobj.has("Title"))
                            leftButton.setTitle(leftobj.optString("Title"));
                    }
                    packet.setLeftButton(leftButton);
                }
                if (packetobj.has("RightButton")) {
                    RightMenuBean rightMenu = new RightMenuBean();
                    JSONObject rightobj = packetobj.optJSONObject("RightButton");
                    // The right button follows the same rules as the left one. Here ImageUrl is
                    // resolved inside each branch, which gives the same result.
                    fillUrls(rightMenu, rightobj, base);
                    if (rightobj.has("Title")) {
                        rightMenu.setTitle(rightobj.optString("Title"));
                    }

                    if (rightobj.has("List")) {
                        if (rightobj.optString("ImageUrl").contains("://")) {
                            rightMenu.setImageUrl(rightobj.optString("ImageUrl"));
                        } else {
                            rightMenu.setImageUrl(packet.getBaseUrl()
                                    + rightobj.optString("ImageUrl"));
                        }
                        ArrayList<MenuItemBean> list = new ArrayList<>();
                        JSONArray rightlistarray = rightobj.optJSONArray("List");
                        for (int i = 0; rightlistarray != null && i < rightlistarray.length(); i++) {
                            JSONObject listobj = rightlistarray.optJSONObject(i);
                            if (listobj != null) {
                                MenuItemBean bean = new MenuItemBean();
                                fillUrls(bean, listobj, base);
                                bean.setTitle(listobj.optString("Title"));
                                if (listobj.optString("ImageUrl").contains("://")) {
                                    bean.setImageUrl(listobj.optString("ImageUrl"));
                                } else {
                                    bean.setImageUrl(packet.getBaseUrl()
                                            + listobj.optString("ImageUrl"));
                                }
                                bean.setUrl(listobj.optString("Url"));
                                list.add(bean);
                            }
                        }
                        rightMenu.setItems(list);
                    } else {
                        if (rightobj.optString("ImageUrl").contains("://")) {
                            rightMenu.setImageUrl(rightobj.optString("ImageUrl"));
                        } else {
                            rightMenu.setImageUrl(packet.getBaseUrl()
                                    + rightobj.optString("ImageUrl"));
                        }
                        rightMenu.setUrl(rightobj.optString("Url"));
                        if (rightobj.has("Title")) {
                            rightMenu.setTitle(rightobj.optString("Title"));
                        }
                    }
                    packet.setRightButton(rightMenu);
                }
                // Contents takes precedence. PublisherSearchResult is read only when Contents is
                // missing or is not an array, so a page that has both uses Contents.
                JSONArray contentarray = null;
                if (packetobj.has("Contents")) {
                    contentarray = packetobj.optJSONArray("Contents");
                }
                if (contentarray == null && packetobj.has("PublisherSearchResult")) {
                    contentarray = packetobj.optJSONArray("PublisherSearchResult");
                }
                // With neither array, contents stays null. This differs from an array that exists
                // but yields no items, which leaves an empty list.
                if (contentarray == null) {
                    com.orhanobut.logger.Logger.d("报文缺少信息流必要字段Contents或者PublisherSearchResult",
                            new Object[0]);
                } else {
                    ArrayList<Object> list = new ArrayList<>();
                    // A new registry is built on each call. Each object entry goes to
                    // registry.parse with base. Non-object entries and null results are dropped,
                    // so three entries where one is a number and one parses to null give a list of
                    // one.
                    LayerParserRegistry registry = new LayerParserRegistry();
                    for (int i = 0; i < contentarray.length(); i++) {
                        JSONObject contentobj = contentarray.optJSONObject(i);
                        if (contentobj != null) {
                            Object content = registry.parse(contentobj, base);
                            if (content != null) {
                                list.add(content);
                            }
                        }
                    }
                    packet.setContents(list);
                }
            } catch (Exception e) {
                // Unlike parseNavigator, this catches any Exception, so a runtime failure inside a
                // content parser also ends parsing, and the packet is returned as filled so far.
                com.orhanobut.logger.Logger.e("报文解析失败", e);
            }
        }
        return packet;
    }

}
