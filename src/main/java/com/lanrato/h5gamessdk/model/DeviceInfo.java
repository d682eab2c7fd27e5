/*
 * Joins eight UserInformation device fields with "|" in a fixed order. Values are read at call
 * time, so an OAID not yet received leaves an empty segment between two pipes.
 */
package com.lanrato.h5gamessdk.model;

/**
 * 统计用的设备信息串（tj_h5tg、h5_tj_data），各项以"|"连接：
 * 设备码|IMEI|OAID|机型|品牌|系统版本|分辨率|网络类型
 */
public class DeviceInfo {

    public String getDeviceInfo() {
        UserInformation info = UserInformation.getInstance();
        return info.getData_device_code() + "|" + info.getData_imei() + "|" + info.getData_oaid() + "|"
                + info.getData_phone_model() + "|" + info.getData_phone_brand() + "|" + info.getData_os_version() + "|"
                + info.getData_screenresol() + "|" + info.getData_nettype();
    }
}
