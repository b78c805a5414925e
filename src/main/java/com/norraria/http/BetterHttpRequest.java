package com.norraria.http;

import java.net.ConnectException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * @ClassName:	BetterHttpRequest
 * @Description:	HttpRequest 接口
 */
public interface BetterHttpRequest
{
	// 返回请求的 URL
    public abstract String getRequestUrl();
   // 返回底层的 HttpUriRequest.
    public abstract HttpUriRequest unwrap();

    // 设置期望的状态码 
    public abstract BetterHttpRequest expecting(Integer... statusCodes);

    // 设置超时时间 
	public abstract BetterHttpRequest withTimeout(int timeoutMilliseconds);
    
    // 设置发送请求失败的尝试次数.
	public abstract BetterHttpRequest retries(int maxTries
    );

    // 发送请求
	public abstract BetterHttpResponse send() throws ConnectException;
}
