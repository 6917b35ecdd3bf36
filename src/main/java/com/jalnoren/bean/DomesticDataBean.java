/*
 * Immutable holder: the JSON text is set once in the constructor and only read back.
 */
package com.jalnoren.bean;

/**
 * 宿主从服务器拿到后交给插件的数据：data 为条目的 JSON 列表
 */
public class DomesticDataBean {
    private String data;

    public DomesticDataBean(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
