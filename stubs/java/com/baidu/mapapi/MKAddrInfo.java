/* Stand-in for the Baidu map SDK's MKAddrInfo: a search result type, empty here. Not the real SDK. */
package com.baidu.mapapi;

public class MKAddrInfo {
}
