package com.garneno.tng.imple;

/**
 * 设备指令
 */

public class DeviceCmdImple {
}
