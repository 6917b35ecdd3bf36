/*
 * Has no setters; its values come from Retrofit response bodies in CampaignManager and
 * RecommendAppManager.
 */
package com.jalnoren.bean;

/**
 * 服务端通用返回：status 为 "1" 表示成功，data 为内容
 */
public class BaseRespBean<T> {

    private String status;

    private T data;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
