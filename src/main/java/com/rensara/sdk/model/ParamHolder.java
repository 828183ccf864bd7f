/*
 * Wraps a map from channel key to account that starts empty. getParams returns the live map, so
 * callers such as saveBoundAccount write into it directly; type starts at 2.
 */
package com.rensara.sdk.model;

import java.util.HashMap;
import java.util.Map;

/*
 * ParamHolder — 绑定信息持有者
 * params: 渠道类型（"0"/"2"/"4"）→ 对应账号
 */
public class ParamHolder {

    private int type = 2;
    private Map<String, String> params = new HashMap<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
