/*
 * Concrete device kinds passed where an IDeviceType is expected.
 */
package cn.allenex.device

import cn.allenex.device.api.IDeviceType

enum class DeviceType : IDeviceType {
    DEVICE_TYPE_BRAIN_TAG
}
