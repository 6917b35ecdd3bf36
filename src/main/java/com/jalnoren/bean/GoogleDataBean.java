package com.jalnoren.bean;

/**
 * 宿主交给插件的 Google 数据（广告插件不使用其内容）
 */
public class GoogleDataBean {
}
