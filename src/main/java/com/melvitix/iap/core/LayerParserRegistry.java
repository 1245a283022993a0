/*
 * Picks the first registered ContentParser that accepts a JSON floor item together with its
 * BaseInfo, and returns that parser's result. The constructor registers a fixed list of parsers
 * under keys 1, 2, 3 and so on in insertion order, and parse scans them in key order, so earlier
 * registrations win when several match. Empty JSON, null info or no matching parser all give null
 * with a log line.
 */
package com.melvitix.iap.core;

import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.melvitix.iap.core.bean.BaseInfo;
import com.melvitix.iap.parser.ButtonLayerParser;
import com.melvitix.iap.parser.DividerLayerParser;
import com.melvitix.iap.parser.FooterLayerParser;
import com.melvitix.iap.parser.HeaderLayerParser;
import com.melvitix.iap.parser.ImageLayerParser;
import com.melvitix.iap.parser.InputLayerParser;
import com.melvitix.iap.parser.LinkLayerParser;
import com.melvitix.iap.parser.ListLayerParser;
import com.melvitix.iap.parser.RichTextParser;
import com.melvitix.iap.parser.RightIconParser;
import com.melvitix.iap.parser.SeparatorParser;
import com.melvitix.iap.parser.SettingStyleParser;
import com.melvitix.iap.parser.SwitchLayerParser;
import com.melvitix.iap.parser.TabLayerParser;
import com.melvitix.iap.parser.TableLayerParser;
import com.melvitix.iap.parser.TextLayerParser;
import com.melvitix.iap.parser.VideoLayerParser;
import com.melvitix.iap.parser.WebLayerParser;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class LayerParserRegistry {
    /**
     * Keys are sequential integers starting at 1; SparseArrayCompat keeps keys sorted, so valueAt
     * index order equals registration order.
     */
    protected SparseArrayCompat<ContentParser> parsers;

    public LayerParserRegistry() {
        parsers = new SparseArrayCompat<>();
        //注册默认解析器
        registerDefaultParsers();
    }

    /**
     * 注册默认解析器
     */
    private void registerDefaultParsers() {
        // Order matters, because parse stops at the first parser whose matches returns true; a
        // broad matcher placed above a narrower one would hide it.
        addParser(new TextLayerParser());
        addParser(new ImageLayerParser());
        addParser(new ButtonLayerParser());
        addParser(new InputLayerParser());
        addParser(new ListLayerParser());
        addParser(new SwitchLayerParser());
        addParser(new WebLayerParser());
        addParser(new VideoLayerParser());
        addParser(new TableLayerParser());
        addParser(new RightIconParser());
        addParser(new SeparatorParser());
        addParser(new SettingStyleParser());
        addParser(new LinkLayerParser());
        addParser(new RichTextParser());
        addParser(new TabLayerParser());
        addParser(new HeaderLayerParser());
        addParser(new FooterLayerParser());
        addParser(new DividerLayerParser());
    }

    /**
     * 添加楼层解析器
     */
    private void addParser(ContentParser parser) {
        if (parser == null) {
            Logger.d("新加的楼层实体解析器不能为空");
        } else {
            // The key is size plus one; for example, the third parser added goes under 3. Keys
            // stay unique only because entries are never removed.
            this.parsers.put(parsers.size() + 1, parser);
        }
    }

    public Object parse(JSONObject json, BaseInfo info) {
        //根据json是否满足某种解析器要求，然后进行调用解析器解析，返回Object对象
        Object object = null;
        // An empty JSONObject, with length 0, is rejected before any parser is asked.
        if (json != null && json.length() != 0 && !TextUtils.isEmpty(json.toString())) {
            if (info != null) {
                int size = parsers.size();
                for (int i = 0; i < size; i++) {
                    ContentParser parser = parsers.valueAt(i);
                    // The first match ends the search even if its parse result is null; later
                    // parsers are not tried.
                    if (parser.matches(json, info)) {
                        object = parser.parse(json, info);
                        if (object == null) {
                            Logger.d("楼层实体解析器结果返回为空");
                            object = null;
                        }
                        return object;
                    }
                }
                Logger.d("未能找到符合的楼层实体解析器,结果返回为空");
                object = null;
            } else {
                Logger.d("传递过来的基本信息BaseInfo对象为空");
            }
        } else {
            Logger.d("传递过来的楼层json数据为空");
        }
        return object;
    }
}
