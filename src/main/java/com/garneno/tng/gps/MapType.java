package com.garneno.tng.gps;

public enum MapType {
    BAIDU,  // 百度GPS
    GAODE,
    GOOGLE,  // 谷歌GPS
    TianDi;  // 天地图

    private MapType() {

    }
}
