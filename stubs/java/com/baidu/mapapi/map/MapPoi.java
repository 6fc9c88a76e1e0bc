// Stand-in for the Baidu map SDK's MapPoi: this map shows no points of interest, so none is ever tapped.
package com.baidu.mapapi.map;

public class MapPoi {
}
