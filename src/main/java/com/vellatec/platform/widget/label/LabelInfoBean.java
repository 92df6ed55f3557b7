/*
 * Extends the base label with a recommend flag used for highlighting, a deletable flag that
 * defaults to true, and a time value.
 */
package com.vellatec.platform.widget.label;

import java.io.Serializable;

/**
 * 标签列表属性基类
 */
public class LabelInfoBean extends LabelBaseInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * FlowListView reads this flag only when recommend marking is on.
     */
    public boolean IsRecommend;
    /**
     * 是否可删除
     */
    public boolean isDeleteable = true;
    /**
     * 时间标签
     */
    public long dateTime;
}
