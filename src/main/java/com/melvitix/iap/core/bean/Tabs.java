/*
 * One tab from the guide response: normal and selected icons, titles, tag and the FeedUrl it
 * opens, all filled by parseNavigator.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;

public class Tabs extends BaseBean implements Serializable {


    private static final long serialVersionUID = -5599254410891775627L;
    /**
     * Both image links are null when their key is missing, while title, layoutTitle and tag are ""
     * in that case.
     */
    private String imageUrl; //正常状态的图片地址
    private String selectedImageUrl;//选中后图片地址
    private String layoutTitle; //切换页标题
    private String tag;  //标签
    private String title;//tab中显示的标题

    public String getLayoutTitle() {
        return layoutTitle;
    }

    public void setLayoutTitle(String layoutTitle) {
        this.layoutTitle = layoutTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setSelectedImageUrl(String selectedImageUrl) {
        this.selectedImageUrl = selectedImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
