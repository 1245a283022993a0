/*
 * Owns the one process-wide ComponentManager and fills it with the row delegates that the lists
 * use. The private constructor runs once, through getInstance. It first registers the empty and
 * footer delegates at their fixed negative view types and then adds the rest with sequential view
 * types. Adapters reach the manager through getManager. Because of this, the order of the
 * addComponent calls below sets both the view type number of each delegate and the order in which
 * delegates are tried when a row's type is resolved.
 */
package com.melvitix.iap.core;

import com.melvitix.iap.component.AdvertisementComponent;
import com.melvitix.iap.component.ArticlesComponent;
import com.melvitix.iap.component.EmptyComponent;
import com.melvitix.iap.component.FooterComponent;
import com.melvitix.iap.component.HomeSeparatorDelegate;
import com.melvitix.iap.component.HotProductComponent;
import com.melvitix.iap.component.LeftIconComponent;
import com.melvitix.iap.component.LineChartDelegate;
import com.melvitix.iap.component.LoginDelegate;
import com.melvitix.iap.component.LogoutComponent;
import com.melvitix.iap.component.MenuIconComponent;
import com.melvitix.iap.component.MoreIconComponent;
import com.melvitix.iap.component.NewsComponent;
import com.melvitix.iap.component.NowordsMenuComponent;
import com.melvitix.iap.component.RichTextDelegate;
import com.melvitix.iap.component.RightIconDelegate;
import com.melvitix.iap.component.SettingStyleComponent;

import java.io.Serializable;

public final class ComponentControl implements Serializable {

    private static ComponentControl instance = null;
    private ComponentManager manager = null;

    private ComponentControl() {
        manager = new ComponentManager();
        // Registration runs only inside the constructor, so it happens once. Once Empty(-2) and
        // Footer(-1) are in place the manager holds two entries, so the first addComponent
        // receives view type 2, the next 3, and so on.
        registerComponents();
    }

    /**
     * 获取组件管理单例
     *
     * @return 返回组件管理控制类单例
     */
    public static ComponentControl getInstance() {
        // Double-checked creation. The outer check skips the lock once the instance exists, and
        // the inner check stops two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (ComponentControl.class) {
                if (instance == null) {
                    instance = new ComponentControl();
                }
            }
        }
        return instance;
    }

    /**
     * 注册常用的组件
     */
    private void registerComponents() {
        // 注册用于Loading效果的页脚组件
        manager.addComponentAt(ComponentManager.InComponent.Footer.getValue(), new FooterComponent());

        // 注册默认空视图组件，这个组件显示默认的空视图
        manager.addComponentAt(ComponentManager.InComponent.Empty.getValue(), new EmptyComponent());

        // 注册Send Article组件
        manager.addComponent(new ArticlesComponent());

        // 注册广告组件
        manager.addComponent(new AdvertisementComponent());

        // Receives view type 4, the third sequential slot after ArticlesComponent (2) and
        // AdvertisementComponent (3).
        manager.addComponent(new com.melvitix.iap.component.ImageComponent());

        // 注册内嵌HTML的组件
        manager.addComponent(new RichTextDelegate());

        manager.addComponent(new MenuIconComponent());

        manager.addComponent(new LogoutComponent());

        // 用于首页的新闻列表组件
        manager.addComponent(new NewsComponent());

        // 首页分割线
        manager.addComponent(new HomeSeparatorDelegate());

        manager.addComponent(new RightIconDelegate());

        // 注册Setting Style组件
        manager.addComponent(new SettingStyleComponent());

        // [Hot Product, 热门产品]
        manager.addComponent(new HotProductComponent());

        // 注册Divide Part组件
        manager.addComponent(new com.melvitix.iap.component.DividePartComponent());

        // 注册曲线图的组件
        manager.addComponent(new LineChartDelegate());

        manager.addComponent(new NowordsMenuComponent());

        manager.addComponent(new MoreIconComponent());

        // 带标题的左图组件
        manager.addComponent(new LeftIconComponent());

        manager.addComponent(new LoginDelegate());

        // 注册List Menu组件
        manager.addComponent(new com.melvitix.iap.component.ListMenuDelegate());
    }

    /**
     * 获取组件管理器的对象
     *
     * @return 返回组件管理器的对象
     */
    public ComponentManager getManager() {
        // Returns the shared manager itself, so delegates added through it later are seen by every
        // adapter.
        return manager;
    }
}
