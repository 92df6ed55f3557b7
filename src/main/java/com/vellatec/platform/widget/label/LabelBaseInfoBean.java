/*
 * Serializable label record holding a display name, a source number and a numeric code.
 */
package com.vellatec.platform.widget.label;

import java.io.Serializable;

/**
 * 标签基本属性基类
 */
public class LabelBaseInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * FlowListView skips labels whose name is empty.
     */
    public String LabelName;
    public int LabelSource;
    public long LabelCode;
}
