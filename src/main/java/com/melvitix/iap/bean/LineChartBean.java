package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

/**
 * 收支折线图楼层，只有BaseBean的内容
 */
public class LineChartBean extends BaseBean {
}
